/*
 * Lets the user pick group members and confirm their removal, or a role change when launched in
 * family mode. start puts the group id, family flag and member list into the intent, which
 * onCreate hands to the presenter. The presenter drives the screen through the view methods: it
 * fills the adapter with showMembers and addMember, switches the container between content and
 * empty, toggles the done button and shows the progress overlay. Tapping done goes to the
 * presenter, which may call showRemoveDialog; confirming it calls changeRole or removeMembers
 * depending on the flag, and closePage ends the screen.
 */
package com.lorrenia.chatlib.group.edit

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.quavarex.lego.util.b_2
import com.lorrenia.chatlib.R
import com.lorrenia.chatlib.base.BaseChatActivity
import com.lorrenia.common.view.ContentContainer
import com.lorrenia.common.view.STProgress
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.quasato.chatinterfacelib.bean.ChatUserBean
import com.lorrenia.quasato.general.utils.DialogUtils
import android.widget.TextView
import java.util.ArrayList

/**
 *
 * 删除群成员
 *
 */
class ChatRemoveMemberActivity : BaseChatActivity(), RemoveMemberContract.RemoveMemberView {

    private val mToolbar: Toolbar by lazy { findViewById<Toolbar>(R.id.toolbar) }

    private val mTvDone: TextView by lazy { findViewById<TextView>(R.id.tv_done) }

    private val mContentContainer: ContentContainer by lazy { findViewById<ContentContainer>(R.id.content_container) }

    private val mRvMember by lazy { findViewById<RecyclerView>(R.id.contentcontainer_content) }

    private val mAdapter by lazy { ChatRemoveMemberAdapter() }

    private val mProgressBar by lazy { STProgress(this) }

    private var familyMode = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.chatlib_activity_chat_remove_member)
        initViews()

        // Despite the key, the extra is a boolean set from start's isFamily argument; the confirm
        // dialog reads it at click time to choose the presenter call.
        familyMode = intent.getBooleanExtra("family_id", false)
        presenter().setIntent(intent)
    }

    private fun initViews() {
        mToolbar.setNavigationOnClickListener { onBackPressed() }

        mTvDone.setOnClickListener {
            presenter().onDoneClick()
        }

        val layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        mRvMember.layoutManager = layoutManager
        mRvMember.adapter = mAdapter
        mRvMember.itemAnimator = b_2()
        // Done starts disabled and stays so until the presenter calls setDoneEnabled(true).
        setDoneEnabled(false)

        mContentContainer.setEmptyViewMsg(ResourceUtils.getString(R.string.chatlib_no_friend))
    }

    override fun showMembers(model: List<Any>) {
        mAdapter.setItems(model)
    }

    override fun showRemoveDialog() {
        // When the dialog helper returns null, nothing is shown and no presenter call follows.
        createRemoveDialog()?.show()
    }

    override fun showContent() {
        mContentContainer.showContent()
    }

    override fun showEmpty() {
        mContentContainer.showEmpty()
    }

    override fun showLoading() {
        mProgressBar.show(false, false)
    }

    override fun hideLoading() {
        mProgressBar.hide()
    }

    private fun createRemoveDialog(): AlertDialog? {
        return DialogUtils.createDialog(this, getString(R.string.chatlib_remove_member_title), getString(R.string.chatlib_remove_member_content), getString(R.string.chatlib_YES), DialogInterface.OnClickListener { _, _ ->
            if (familyMode) {
                presenter().changeRole()
            } else {
                presenter().removeMembers()
            }
        }, getString(R.string.chatlib_cancel), DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() })
    }

    override fun onCreateContent() {
    }

    override fun createPresenter(): RemoveMemberContract.RemoveMemberPresenter =
            GroupEditPresenter()

    /**
     * Narrows the base presenter to the removal contract so this screen can call onDoneClick,
     * changeRole and removeMembers; createPresenter supplies a GroupEditPresenter typed as that
     * contract.
     */
    override fun presenter() = super.presenter() as RemoveMemberContract.RemoveMemberPresenter

    override fun setDoneEnabled(enabled: Boolean) {
        mTvDone.isEnabled = enabled
        // The disabled state is also dimmed to half opacity, so the button looks inactive as well
        // as ignoring taps.
        if (enabled) {
            mTvDone.alpha = 1f
        } else {
            mTvDone.alpha = 0.5f
        }
    }

    override fun addMember(model: Any) {
        mAdapter.addItem(model)
    }

    override fun closePage() {
        finish()
    }

    companion object {

        fun start(ctx: Context, groupId: String?, memberList: ArrayList<ChatUserBean>, isFamily: Boolean) {
            // A null or empty group id launches nothing.
            if (groupId.isNullOrEmpty()) {
                return
            }
            val intent = Intent(ctx, ChatRemoveMemberActivity::class.java)
            intent.putExtra("group_id", groupId)
            intent.putExtra("family_id", isFamily)
            // Members travel as a parcelable list, so ChatUserBean must be Parcelable.
            intent.putParcelableArrayListExtra("group_member_list", memberList)
            ctx.startActivity(intent)
        }
    }
}
