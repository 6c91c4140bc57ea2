/*
 * Shows gift notifications and lets the user reply through a comment input dialog. onCreate titles
 * the toolbar and adds the gift fragment with the inherited play list source. It then builds the
 * dialog and a reply presenter bound to it, and text entered in the dialog goes to the presenter's
 * sendComment. The toolbar arrow hides the keyboard before finishing, and onDestroy stops the
 * presenter.
 */
package com.lorrenia.quasato.message.activity

import android.os.Bundle
import com.lorrenia.framework.utils.keyboard.KeyboardUtils
import com.lorrenia.quasato.R
import com.lorrenia.quasato.detail.ui.comment.CommentInputDialogFragment
import com.lorrenia.quasato.detail.ui.comment.OnInputListener
import com.lorrenia.quasato.message.feed.CommentReplyPresenter
import com.lorrenia.quasato.message.fragment.GiftNotificationFragment
import com.lorrenia.quasato.message.fragment.BaseMessageFragment
import com.lorrenia.quasato.user.UserManager

class MessageGiftActivity : MessageActivity() {
    private var giftPresenter: CommentReplyPresenter? = null
    /**
     * Assigned in initInputDialog, which onCreate calls after the fragment transaction.
     */
    private lateinit var inputDialogCommentFragment: CommentInputDialogFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mToolbar.setTitle(getString(R.string.message_tab_gifts))
        val trans = supportFragmentManager.beginTransaction()
        val fragment = GiftNotificationFragment.newInstance(getCurrentPageName(), getSourceName()) as BaseMessageFragment
        fragment.playDataSource = sourcePlayList
        trans.add(R.id.fl_fragment_container, fragment)
        trans.commit()
        initInputDialog()
        mToolbar.setNavigationOnClickListener {
            KeyboardUtils.hideKeyboard(this)
            finish()

        }
    }

    private fun initInputDialog() {
        // The dialog gets the current user's name, which is null when nobody is signed in.
        inputDialogCommentFragment = CommentInputDialogFragment.newInstance(UserManager.getCurrentUser()?.name, supportFragmentManager)
        // The presenter wraps the dialog and the dialog gets the presenter back. start
        // here is paired with stop in onDestroy.
        giftPresenter = CommentReplyPresenter(inputDialogCommentFragment)
        giftPresenter?.start()
        inputDialogCommentFragment.setPresenter(giftPresenter)
        inputDialogCommentFragment.setOnInputListener(object : OnInputListener {
            override fun onInput(content: String) {
                giftPresenter?.sendComment(content)
            }
        })
    }

    override fun onDestroy() {
        giftPresenter?.stop()
        // Hidden again here to cover exits other than the toolbar arrow, such as system back.
        KeyboardUtils.hideKeyboard(this)
        super.onDestroy()
    }

    override fun getCurrentPageName(): String = "notification_gift"
}
