/*
 * Lets the user fill in a new family and submit it. onViewCreated turns the title bar's right text
 * into the create button and asks the presenter for the confirmation text. A tap on create checks
 * cover, name and slogan in that order, then either creates at once or first shows a two-button
 * dialog with the stored text, whose create button runs the same presenter call.
 */
package com.lorrenia.quasato.familylib.ui

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.lorrenia.framework.preferences.AppPreferences
import com.lorrenia.framework.utils.ActivityHelper
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.framework.utils.showToastResId
import com.lorrenia.quasato.familylib.R
import com.lorrenia.quasato.general.utils.DialogUtils

/**
 * The page that builds a family: cover, name, slogan and announcement are all editable here, and
 * the title bar's button asks the presenter to create the family once the cost is confirmed.
 */
class FamilyBuildFragment : FamilyEditBaseFragment() {

    /**
     * The title bar's right-hand text, made visible in onViewCreated to serve as the create
     * button.
     */
    private val mTxtCreate: TextView by bindView(R.id.right_tv)

    override fun isNameEditable() = true
    override fun isSloganEditable() = true
    override fun isAnnouncementEditable() = true
    override fun isCoverEditable() = true

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_family_build, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mTxtTitle.setText(R.string.family_build_title)
        // Back goes through onExitRequested, which finishes the host activity without saving
        // anything.
        mImgBackward.setOnClickListener { onExitRequested() }
        mTxtCreate.visibility = View.VISIBLE
        mTxtCreate.setText(R.string.family_build_create)
        mTxtCreate.setOnClickListener { confirmCreate() }
        // The confirmation text is requested as the page opens, before any tap on create can need
        // it.
        presenter.loadCreateFamilyConfirm()
    }

    /** Leaves the page; what was entered is dropped. */
    fun onExitRequested() {
        activity?.finish()
    }

    override fun showCreateFamilyDialog(message: String) {
    }

    private fun confirmCreate() {
        val photo = coverPath
        when {
            // Only the first missing field is toasted: with no cover and no name, the user sees
            // just the cover message.
            photo.isNullOrEmpty() -> showToastResId(R.string.family_build_cover_empty)
            name.isNullOrBlank() -> showToastResId(R.string.family_build_name_empty)
            slogan.isNullOrBlank() -> showToastResId(R.string.family_build_slogan_empty)
            else -> {
                // The cost text that the server gave (kept in the preferences) is confirmed first.
                val message = AppPreferences.createFamilyConfirmStr
                val create = DialogInterface.OnClickListener { di, _ ->
                    di.dismiss()
                    presenter.createFamily(name!!, slogan!!, photo, announcement)
                }
                // With no stored text there is nothing to confirm, so the family is created at
                // once; the !! rest on the blank checks above.
                if (message.isEmpty()) {
                    presenter.createFamily(name!!, slogan!!, photo, announcement)
                    return
                }
                // The dialog is shown only while the context is still valid; cancel runs
                // DismissClickListener and creates nothing.
                DialogUtils.showTwoButtonDialog(context, null, message, getString(R.string.family_build_create), create,
                        getString(R.string.cancle), DismissClickListener)
                        ?.takeIf { ActivityHelper.isContextValid(context) }
                        ?.show()
            }
        }
    }
}
