/*
 * Shows a guide popup built from a `FamilyTitleGuideBean` passed in through the fragment
 * arguments. `newInstance` stores the bean, and `onCreate` reads it back. `onCreateView` inflates
 * the layout and makes the dialog window untitled, transparent and not cancelable by back press or
 * outside taps. `onViewCreated` records the show time and count in preferences and then binds the
 * text and clicks, and `onStart` sets the window width. The skip button requests login and opens
 * the bean's deep link only on a true login status, and both buttons dismiss.
 */
package com.lorrenia.quasato.familylib.ui

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import com.lorrenia.framework.fragment.BaseFragment
import com.lorrenia.framework.preferences.AppPreferences
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.UrlRouter
import com.lorrenia.quasato.familylib.R
import com.lorrenia.quasato.familylib.bean.FamilyTitleGuideBean
import com.lorrenia.quasato.user.UserLoginConfig
import com.lorrenia.quasato.user.UserPreferences
import com.lorrenia.quasato.user.tourist.LoginStatusHelper

/**
 * 头衔引导弹窗
 */
class TitleGuideDialogFragment : BaseFragment() {

    /**
     * These views are looked up in `onCreateView` and stay null before it runs.
     */
    private var skipView: TextView? = null
    private var descView: TextView? = null
    private var closeView: View? = null
    private var guideBean: FamilyTitleGuideBean? = null

    companion object Factory {
        /**
         * A null bean is stored as well, and the popup then shows no description or link.
         */
        fun newInstance(bean: FamilyTitleGuideBean?): TitleGuideDialogFragment {
            val dialog = TitleGuideDialogFragment()
            val bundle = Bundle()
            bundle.putParcelable("key_privilege_data", bean)
            dialog.arguments = bundle
            return dialog
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        guideBean = arguments?.getParcelable("key_privilege_data")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_family_title_guide, container, false)
        skipView = view.findViewById(R.id.tv_skip)
        descView = view.findViewById(R.id.tv_desc)
        closeView = view.findViewById(R.id.iv_close)
        // A window feature must be requested before the dialog's content is set, so it is done
        // while the view is being created. Each dialog call is skipped when `dialog` is null.
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog?.setCancelable(false)
        dialog?.setCanceledOnTouchOutside(false)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // These run every time the view is created, so a recreated view records a new time and
        // adds 1 to the count again.
        AppPreferences.familyTitleGuideLastShowTime = System.currentTimeMillis()
        UserPreferences.lastFamilyGuideDialogShowTime = System.currentTimeMillis()
        AppPreferences.familyTitleGuideShowCount = AppPreferences.familyTitleGuideShowCount + 1
        bindGuide()
    }

    override fun onStart() {
        super.onStart()
        // The window is set to 280 dp in pixels wide, with its height wrapping the content.
        dialog?.window?.setLayout(ResourceUtils.dpToPx(280), ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    fun guideData(): FamilyTitleGuideBean? {
        return guideBean
    }

    private fun bindGuide() {
        // Without a non-empty `guideButton`, the skip view keeps the text from its layout.
        if (!guideBean?.guideButton.isNullOrEmpty()) {
            skipView?.text = guideBean?.guideButton
        }
        skipView?.setOnClickListener {
            val ctx = context
            // The context is captured at click time, and the deep link opens with it only when the
            // emitted login status is true.
            LoginStatusHelper(ctx).requireLogin(false, UserLoginConfig.defaultTip).subscribe { loginStatus ->
                if (loginStatus) {
                    UrlRouter.openUrl(ctx, guideData()?.guideDeepLink)
                }
            }
            // Dismissal happens right after the login request is subscribed, without waiting for
            // its result.
            dismiss()
        }
        // A null description leaves the text view empty.
        descView?.text = guideBean?.guideDesc
        closeView?.setOnClickListener {
            dismiss()
        }
    }
}
