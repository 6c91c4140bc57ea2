/*
 * Shows one family invitation as a short chat-style list and lets the user ignore it, chat with
 * the inviter, or join the family. onCreate reads the FamilyInviteInfoBean from the intent,
 * derives the inviter's IM id, builds the rows, and gives the intent and bean to the presenter
 * before any button listener exists. Ignore and chat clicks go to the presenter; the
 * onIgnoreSuccess and onChatSuccess callbacks then close the screen or open the private chat.
 * Joining goes through FamilyService.joinFamily from the invite row's listener, with the loading
 * dialog shown until the success or failure callback runs.
 */
package com.lorrenia.chatlib.invite

import android.content.Context
import android.content.Intent
import android.graphics.Point
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.quavarex.lego.c_2
import com.lorrenia.chatlib.R
import com.lorrenia.chatlib.bean.ChatTargetProfileBean
import com.lorrenia.chatlib.bean.FamilyInviteInfoBean
import com.lorrenia.chatlib.chat.ChatActivity
import com.lorrenia.chatlib.chat.adapter.cell.TextCallback
import com.lorrenia.chatlib.chat.adapter.cell.TextMessageComponent
import com.lorrenia.chatlib.chat.adapter.cell.TextMessageListener
import com.lorrenia.chatlib.chat.adapter.notification.NotificationComponent
import com.lorrenia.chatlib.inbox.InboxText
import com.lorrenia.common.view.STProgress
import com.lorrenia.framework.fragment.mvp.BaseMvpActivity
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.framework.utils.showToast
import com.lorrenia.quasato.chatinterfacelib.ChatIdUtils
import com.lorrenia.quasato.familyinterface.FamilyService
import com.lorrenia.quasato.familyinterface.bean.PatchJoinFamilyRequest
import com.lorrenia.quasato.familyinterface.data.FamilyNamePair
import com.lorrenia.quasato.user.UserManager
import io.rong.imlib.model.Conversation
import io.rong.imlib.model.Message

/**
 * 家族邀请详情
 *
 */
class FamilyInviteDetailActivity : BaseMvpActivity<FamilyInvitePresenter, FamilyInviteView>(), FamilyInviteView {
    /**
     * The bean travels as a Parcelable extra under dataKey, and onCreate reads it back with
     * getParcelableExtra under the same key.
     */
    companion object Launcher {
        private var dataKey = "key_data";
        fun start(context: Context, model: FamilyInviteInfoBean) {
            context.startActivity(Intent(context, FamilyInviteDetailActivity::class.java).apply { putExtra(dataKey, model) })
        }
    }

    private val toolbar: Toolbar by bindView(R.id.toolbar)
    private val rvList: RecyclerView by bindView(R.id.rv_list)
    private val tvIgnore: TextView by bindView(R.id.tv_ignore)

    private val tvChat: TextView by bindView(R.id.tv_chat)
    private var inviteInfo: FamilyInviteInfoBean? = null
    private var loadingDialog: STProgress? = null

    override fun createPresenter(): FamilyInvitePresenter = FamilyInvitePresenter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_family_invite_detail)
        // If the extra is absent, inviteInfo stays null and later uses fall back to an empty
        // title, a notification with null content, and no text or invite rows.
        inviteInfo = intent.getParcelableExtra(dataKey)
        inviteInfo?.apply {
            // This runs before setupAdapter because the text row and the invite row both copy
            // imUserID into senderIMId; a missing userID is normalized from an empty string.
            user?.imUserID = ChatIdUtils.normalizeSmUserId(inviteInfo?.user?.userID ?: "")
        }
        setupAdapter()
        // The presenter must hold the intent and the invite before the ignore and chat listeners
        // below can fire.
        presenter.setIntent(intent)
        presenter.inviteInfo = inviteInfo
        toolbar.setNavigationOnClickListener {
            onBackPressed()
        }
        toolbar.title = inviteInfo?.user?.name ?: ""

        tvIgnore.setOnClickListener {
            presenter.ignoreInvite()
        }
        tvChat.setOnClickListener {
            presenter.acceptInvite()
        }
    }

    override fun onChatSuccess(inboxList: InboxText?) {
        ChatActivity.openUserChat(this, inviteInfo?.user)
    }

    private fun setupAdapter() {
        val mDelegateAdapter = c_2()
        // A family id that is not a number gives an empty familyIds list, since toIntOrNull
        // returns null and listOfNotNull drops it: "12" becomes [12] and "abc" becomes [].
        mDelegateAdapter.a(FamilyInviteInfoAdapter(object : FamilyInviteInfoAdapter.FamilyInviteInfoListener {
            override fun onJoinFamily(model: FamilyInviteInfoBean) {
                showLoading()
                FamilyService.joinFamily(PatchJoinFamilyRequest().apply {
                    familyIds = listOfNotNull(model.family?.id?.toIntOrNull())
                    inviteCode = model.code
                }, true, Runnable {
                    hideLoading()
                    ChatActivity.openGroupChat(this@FamilyInviteDetailActivity,
                            ChatTargetProfileBean(targetId = model.family?.groupId ?: "", familyId = model.family?.id), "", "family_invite", false)
                    finish()
                    ResourceUtils.getString(R.string.chatlib_family_join_success).showToast()
                    RxBus.getInstance().post(FamilyNamePair(UserManager.getCurrentUserId(), model.family?.id))

                }, Runnable {
                    // On failure only the dialog is hidden, so the screen stays open and the user
                    // can try again.
                    hideLoading()
                })
            }

        }))
        mDelegateAdapter.a(TextMessageComponent(MessageActionListener()))
        mDelegateAdapter.a(NotificationComponent(InputTextListener()))
        rvList.adapter = mDelegateAdapter
        // Rows go in a fixed order: first the notification with the invite info, then the
        // inviter's text if it is non-empty, then the invite bean itself.
        val dataList = mutableListOf<Any>()
        dataList.add(NotificationComponent.NotificationModel().apply { this.content = inviteInfo?.info })
        inviteInfo?.text?.let { text->
            if (text.isNotEmpty()) {
                // The text row is built from invite fields as a private message from the inviter
                // to the current user, with messageId 0, SENT status, and time 0 when createTime
                // is missing.
                val data = TextMessageComponent.Model()
                data.text = text
                data.messageId = 0
                data.userAvatar = inviteInfo?.user?.avatar
                data.messageTime = inviteInfo?.createTime ?: 0
                data.senderIMId = inviteInfo?.user?.imUserID ?: ""
                data.status = Message.SentStatus.SENT
                data.targetId = UserManager.getCurrentUser()?.imUserID ?: ""
                data.senderId = inviteInfo?.user?.userID
                data.conversationType = Conversation.ConversationType.PRIVATE
                dataList.add(data)
            }
        }
        // The invite bean carries the same message fields as the text row, so they are filled from
        // the same sources before it is appended as the last row.
        inviteInfo?.apply {
            messageId =0
            userAvatar = inviteInfo?.user?.avatar
            messageTime = inviteInfo?.createTime ?: 0
            senderIMId = inviteInfo?.user?.imUserID ?: ""
            status = Message.SentStatus.SENT
            targetId = UserManager.getCurrentUser()?.imUserID ?: ""
            senderId = inviteInfo?.user?.userID
            conversationType = Conversation.ConversationType.PRIVATE
            dataList.add(this)
        }
        mDelegateAdapter.b(dataList)
    }
    /**
     * This listener and MessageActionListener have empty bodies, so text input, row clicks and
     * long presses do nothing on this screen.
     */
    class InputTextListener() : TextCallback{
        override fun onText(inputText: String) {
        }
    }

    override fun onIgnoreSuccess() {
        finish()
    }

    class MessageActionListener : TextMessageListener {
        override fun onMessageClick(position: Int) {
        }

        override fun onMessageLongPress(model: TextMessageComponent.Model, fingerDownPoint: Point) {
        }

    }

    /**
     * One STProgress is created on first use and reused afterwards; hideLoading does nothing if it
     * was never created.
     */
    override fun showLoading() {
        if (loadingDialog == null) {
            loadingDialog = STProgress(this)
        }
        loadingDialog?.show()
    }

    override fun hideLoading() {
        loadingDialog?.dismiss()
    }
}
