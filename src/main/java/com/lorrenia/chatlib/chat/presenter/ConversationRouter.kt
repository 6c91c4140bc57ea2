/*
 * Routes a chat screen's presenter calls to one of two concrete presenters, picked from the
 * intent's "chatType" extra. setIntent turns the extra into a conversation type. When that type
 * changes, it drops the old delegate and builds a new one. The new one gets the router's current
 * view and lifecycle state before it receives the intent. Lifecycle calls update the router's own
 * state through super first, so a delegate created later can be brought level. Every other call is
 * passed straight to the delegate and does nothing until the first setIntent.
 */
package com.lorrenia.chatlib.chat.presenter

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.lorrenia.chatlib.chat.function.ChatFunctionContract
import com.lorrenia.chatlib.utils.ConversationConverter
import com.lorrenia.quasato.chatinterfacelib.bean.ChatRecordingBean
import com.lorrenia.quasato.chatinterfacelib.bean.ChatShareBean
import com.lorrenia.quasato.general.view.hashtag.model.AtTag
import io.reactivex.disposables.Disposable
import io.rong.imlib.model.Conversation
import java.util.ArrayList

/**
 * Forwards every presenter call to a private-chat or group-chat presenter,
 * chosen from the "chatType" extra of the current intent.
 */
class ConversationRouter(private val context: Context) : ChatFunctionContract.Presenter() {

    /**
     * Null until the first setIntent, so the first call always builds a delegate, because
     * parseConversationType never returns null.
     */
    private var conversationType: Conversation.ConversationType? = null
    private var delegate: ChatFunctionContract.Presenter? = null

    override fun setIntent(intent: Intent?) {
        val newType = parseConversationType(intent)
        // A repeated intent with the same type keeps the existing delegate and its loaded state,
        // and only forwards the intent.
        if (newType != conversationType) {
            conversationType = newType
            // The outgoing delegate is detached with retainInstance false before the reference is
            // overwritten.
            detachDelegate()
            // Any type other than PRIVATE, including whatever fromTypeCode maps an unknown code
            // to, gets the group presenter.
            delegate = if (conversationType == Conversation.ConversationType.PRIVATE) {
                PrivateChatPresenter2()
            } else {
                SelfGroupChatPresenter(context)
            }
            attachDelegate()
        }
        delegate?.setIntent(intent)
    }

    private fun detachDelegate() {
        delegate?.detachView(false)
    }

    // Brings a freshly created delegate to this presenter's current view and lifecycle state.
    private fun attachDelegate() {
        // This uses super.getView because this class's own getView reads the delegate, which has
        // no view yet at this point.
        delegate?.attachView(super.getView())
        // The super versions give the router's recorded lifecycle state, because the overrides
        // below ask the delegate instead.
        if (super.isResumed()) delegate?.resume() else delegate?.pause()
        if (super.isStarted()) delegate?.start4() else delegate?.stop()
    }

    /**
     * A null intent or a missing extra gives PRIVATE, and a non-numeric extra gives
     * fromTypeCode(0); for example "abc" goes to fromTypeCode(0) and "3" goes to fromTypeCode(3).
     */
    private fun parseConversationType(intent: Intent?): Conversation.ConversationType {
        return if (intent == null) {
            Conversation.ConversationType.PRIVATE
        } else {
            val chatType = intent.getStringExtra("chatType")
            if (chatType != null) {
                val typeCode = try {
                    chatType.toInt()
                } catch (e: NumberFormatException) {
                    // This return leaves the whole function, not just the try expression.
                    return ConversationConverter.fromTypeCode(0)
                } catch (e: Throwable) {
                    return ConversationConverter.fromTypeCode(0)
                }
                ConversationConverter.fromTypeCode(typeCode)
            } else {
                Conversation.ConversationType.PRIVATE
            }
        }
    }

    override fun getViewClass(): Class<ChatFunctionContract.View2> {
        return ChatFunctionContract.View2::class.java
    }

    override fun reload() {
        delegate?.reload()
    }

    override fun loadMore() {
        delegate?.loadMore()
    }

    override fun removeTipModels() {
        delegate?.removeTipModels()
    }

    override fun onFollowChanged(id: String, followed: Boolean) {
        delegate?.onFollowChanged(id, followed)
    }

    override fun sendText(content: String, atList: ArrayList<AtTag>?, clientId: String?) {
        delegate?.sendText(content, atList, clientId)
    }

    override fun sendImage(imagePath: String?) {
        delegate?.sendImage(imagePath)
    }

    override fun sendVoice(voicePath: String, duration: Int) {
        delegate?.sendVoice(voicePath, duration)
    }

    override fun sendRecording(chatRecordingBean: ChatRecordingBean) {
        delegate?.sendRecording(chatRecordingBean)
    }

    override fun sendSharePost(chatShareBean: ChatShareBean) {
        delegate?.sendSharePost(chatShareBean)
    }

    override fun sendCustomShare(chatShareBean: ChatShareBean) {
        delegate?.sendCustomShare(chatShareBean)
    }

    override fun saveDraft(text: String?) {
        delegate?.saveDraft(text)
    }

    override fun onDetached() {
        delegate?.onDetached()
    }

    override fun openProfile(sourceActivity: Activity) {
        delegate?.openProfile(sourceActivity)
    }

    override fun refreshChatUser() {
        delegate?.refreshChatUser()
    }

    override fun onFunctionSelected(functionId: Int) {
        delegate?.onFunctionSelected(functionId)
    }

    override fun release() {
        delegate?.release()
    }

    override fun requestGroupChatButtons2(targetId: String, show: Boolean) {
        delegate?.requestGroupChatButtons2(targetId, show)
    }

    override fun markFamilyMessageRead(data: MutableList<Any>, position: Int) {
        delegate?.markFamilyMessageRead(data, position)
    }

    override fun restoreMessages(data: MutableList<Any>, position: Int) {
        delegate?.restoreMessages(data, position)
    }

    /**
     * This reports the delegate's view, so it is null before the first setIntent even if
     * attachView was already called.
     */
    override fun getView(): ChatFunctionContract.View2? {
        return delegate?.view
    }

    override fun getIntent2(): Intent? {
        return delegate?.intent2
    }

    override fun attachView(view: ChatFunctionContract.View2) {
        // Storing the view in super first lets a delegate created later be attached to the same
        // view by attachDelegate.
        super.attachView(view)
        delegate?.attachView(super.getView())
    }

    override fun detachView(retainInstance: Boolean) {
        // The delegate is released before the router's own view reference is cleared.
        delegate?.detachView(retainInstance)
        super.detachView(retainInstance)
    }

    override fun isViewAttached(): Boolean {
        return delegate?.isViewAttached ?: false
    }

    override fun resume() {
        // Recording the state in super is what lets attachDelegate resume or pause a newly built
        // delegate to match.
        super.resume()
        delegate?.resume()
    }

    override fun pause() {
        super.pause()
        delegate?.pause()
    }

    override fun start4() {
        super.start4()
        delegate?.start4()
    }

    override fun stop() {
        super.stop()
        delegate?.stop()
    }

    /**
     * Both flags come from the delegate and are false without one, which is why attachDelegate
     * reads the super versions.
     */
    override fun isStarted(): Boolean = delegate?.isStarted ?: false

    override fun isResumed(): Boolean = delegate?.isResumed ?: false

    /**
     * The router keeps no disposables of its own and only passes them on.
     */
    override fun addDisposable(disposable: Disposable) {
        delegate?.addDisposable(disposable)
    }

    override fun disposeAll() {
        delegate?.disposeAll()
    }
}
