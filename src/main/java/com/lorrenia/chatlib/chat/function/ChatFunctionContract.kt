package com.lorrenia.chatlib.chat.function

import android.app.Activity
import com.lorrenia.framework.fragment.mvp.BasePresenter
import com.lorrenia.framework.fragment.mvp.MvpView
import com.lorrenia.quasato.chatinterfacelib.bean.ChatRecordingBean
import com.lorrenia.quasato.chatinterfacelib.bean.ChatShareBean
import com.lorrenia.quasato.chatinterfacelib.bean.FamilyChatTextBean
import com.lorrenia.quasato.chatinterfacelib.bean.GroupChatButtonBean
import com.lorrenia.quasato.general.view.hashtag.model.AtTag
import io.reactivex.disposables.Disposable

/**
 * Contract pairing the chat page (ChatActivity) with its presenters (ConversationRouter and the
 * imsdk presenters under it).
 */
interface ChatFunctionContract {
    interface View2 : MvpView {
        fun showFunctionCount(count: Int)

        fun showTitle(title: String?)

        fun setLoading(loading: Boolean)

        fun scrollToBottom(smooth: Boolean)

        fun showCount(count: Int)

        fun showError(data: String?)

        fun showStatus(status: Int)

        fun hideAll()

        fun refresh()

        fun showItems(models: List<Any>)

        fun showItem(model: Any?)

        fun showItemState(model: Any?, smooth: Boolean)

        fun showGroupChatButton(model: GroupChatButtonBean?, enableGift: Boolean)

        fun showGuideText(model: FamilyChatTextBean, familyId: String)

        /**
         * The send bar's states, one for each chat mode of the target's profile (ChatTargetProfileBean.chatMode):
         * 0x01 chatting; 0x02 a request to send; 0x03 a request being sent; 0x04 a request sent; 0x05 a request
         * (or a group's invitation) to approve; 0x06 one being approved. They are plain vals rather than const,
         * so they are read through the companion getter at runtime.
         */
        companion object {
            val first = 0x01
            val second = 0x02
            val third = 0x03
            val fourth = 0x04
            val fifth = 0x05
            val sixth = 0x06
        }
    }

    abstract class Presenter : BasePresenter<View2>() {
        // open to the router, which hands its subscriptions on to the presenter that it forwards to
        public override fun addDisposable(disposable: Disposable) {
            super.addDisposable(disposable)
        }

        public override fun disposeAll() {
            super.disposeAll()
        }

        abstract fun reload()

        abstract fun loadMore()

        abstract fun removeTipModels()

        abstract fun onFollowChanged(id: String, followed: Boolean)

        abstract fun sendText(content: String, atList: ArrayList<AtTag>?, clientId: String?)

        abstract fun sendImage(imagePath: String?)

        abstract fun sendVoice(voicePath: String, duration: Int)

        abstract fun sendRecording(chatRecordingBean: ChatRecordingBean)

        abstract fun sendSharePost(chatShareBean: ChatShareBean)

        abstract fun sendCustomShare(chatShareBean: ChatShareBean)

        abstract fun saveDraft(text: String?)

        abstract fun onDetached()

        abstract fun openProfile(sourceActivity: Activity)

        abstract fun refreshChatUser()

        abstract fun onFunctionSelected(functionId: Int)

        open fun release() {
        }

        open fun requestGroupChatButtons2(targetId: String, show: Boolean) {
        }

        open fun markFamilyMessageRead(data: MutableList<Any>, position: Int) {
        }

        open fun restoreMessages(data: MutableList<Any>, position: Int) {
        }
    }
}
