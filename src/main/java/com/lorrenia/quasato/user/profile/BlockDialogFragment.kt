/*
 * Shows a confirmation to block a user, filled from a UserModel passed in through setUser. Once
 * the view exists, the title is formatted with the user's stage name and the avatar is loaded into
 * a round image. Cancel only dismisses, while the block button dismisses and then hands the user's
 * ID to the OnBlockListener. setUser and listener must be set before the view is created and
 * before a tap, since both are read only at those points. onStart stretches the window to the
 * activity's display size.
 */
package com.lorrenia.quasato.user.profile

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.lorrenia.framework.fragment.BaseFragment
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ext.ActivityUtils
import com.lorrenia.framework.view.CircleImageView
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.quasato.user.R
import com.lorrenia.quasato.user.model.UserModel

class BlockDialogFragment : BaseFragment() {

    private var user: UserModel? = null
    var listener: OnBlockListener? = null
    private var cancelButton: View? = null
    private var blockButton: View? = null
    private  var titleView: TextView? = null
    private var avatarView: CircleImageView? =null


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The transparent window background means only what the inflated layout draws itself shows
        // in the window.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog?.window?.setWindowAnimations(R.style.User_FragmentDialogAlphaAnimation)
        return inflater.inflate(R.layout.layout_block_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        cancelButton = view.findViewById(R.id.btn_cancel)
        blockButton = view.findViewById(R.id.btn_block)
        titleView = view.findViewById(R.id.title)
        avatarView = view.findViewById(R.id.iv_block_logo)
        cancelButton?.setOnClickListener {
            dismissAllowingStateLoss()
        }
        titleView?.text = ResourceUtils.getString(R.string.block_confirm_text, user?.stageName)
        if (ActivityUtils.isValid(context)) {
            // The avatar is loaded only when ActivityUtils.isValid accepts the context, with
            // user_avatar_default as the placeholder.
            avatarView?.let { ImageLoader2.with(this).load(user?.avatar).placeholder(R.drawable.user_avatar_default).into(it) }
        }
        blockButton?.setOnClickListener {
            // Dismisses first, then reports the ID; a null user gives the listener a null ID.
            dismissAllowingStateLoss()
            listener?.onBlock(user?.userID)
        }
    }

    override fun onStart() {
        val displayMatrix = DisplayMetrics()
        activity?.windowManager?.defaultDisplay?.getMetrics(displayMatrix)
        dialog?.window?.setLayout(displayMatrix.widthPixels, displayMatrix.heightPixels)
        super.onStart()
    }

    fun setUser(user: UserModel?) {
        this.user = user
    }

    interface OnBlockListener {
        fun onBlock(userId: String?)
    }

    companion object
}
