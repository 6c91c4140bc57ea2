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

    private var conversationType: Conversation.ConversationType? = null
    private var delegate: ChatFunctionContract.Presenter? = null

    override fun setIntent(intent: Intent?) {
        val newType = parseConversationType(intent)
        // conversationType starts null, so the first call always creates a delegate. Later calls
        // with the same type keep it and only pass the new intent on.
        if (newType != conversationType) {
            conversationType = newType
            // The old delegate loses its view with retainInstance false before it is replaced.
            detachDelegate()
            delegate = if (conversationType == Conversation.ConversationType.PRIVATE) {
                PrivateChatPresenter2()
            } else {
                SelfGroupChatPresenter(context)
            }
            attachDelegate()
        }
        delegate?.intent = intent
    }

    override fun updateUserState(id: String, gender: Boolean) {
        delegate?.updateUserState(id, gender)
    }

    private fun detachDelegate() {
        delegate?.detachView(false)
    }

    // Brings a freshly created delegate to this presenter's current view and lifecycle state.
    private fun attachDelegate() {
        // The super calls read this router's own view and lifecycle flags, because the overrides
        // below read the new delegate, which has none yet.
        delegate?.attachView(super.getView())
        if (super.isResumed()) delegate?.resume() else delegate?.pause()
        if (super.isStarted()) delegate?.start() else delegate?.stop()
    }

    private fun parseConversationType(intent: Intent?): Conversation.ConversationType {
        // A missing intent or a missing "chatType" extra means PRIVATE. A value that is not an
        // integer maps through type code 0 instead.
        return if (intent == null) {
            Conversation.ConversationType.PRIVATE
        } else {
            val chatType = intent.getStringExtra("chatType")
            if (chatType != null) {
                val typeCode = try {
                    chatType.toInt()
                } catch (e: NumberFormatException) {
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

    override fun onResume() {
        delegate?.onResume()
    }

    override fun getViewClass(): Class<ChatFunctionContract.View> {
        return ChatFunctionContract.View::class.java
    }

    override fun bindActivity(sourceActivity: Activity) {
        delegate?.bindActivity(sourceActivity)
    }

    override fun sendMessage(message: String, list: ArrayList<AtTag>?, str: String?) {
        delegate?.sendMessage(message, list, str)
    }

    override fun sendText(text: String?) {
        delegate?.sendText(text)
    }

    override fun sendMediaFile(path: String, type: Int) {
        delegate?.sendMediaFile(path, type)
    }

    override fun pauseDelegate() {
        delegate?.pauseDelegate()
    }

    override fun releaseDelegate() {
        delegate?.releaseDelegate()
    }

    override fun onFunctionSelected(function: Int) {
        delegate?.onFunctionSelected(function)
    }

    override fun onDestroyed() {
        delegate?.onDestroyed()
    }

    override fun sendRecording(chatRecordingBean: ChatRecordingBean) {
        delegate?.sendRecording(chatRecordingBean)
    }

    override fun sendShare(chatShareBean: ChatShareBean) {
        delegate?.sendShare(chatShareBean)
    }

    override fun forwardShare(chatShareBean: ChatShareBean) {
        delegate?.forwardShare(chatShareBean)
    }

    override fun setHint(hint: String?) {
        delegate?.setHint(hint)
    }

    override fun refreshDelegate() {
        delegate?.refreshDelegate()
    }

    override fun bindData(data: List<Any?>, stampTime: Int) {
        delegate?.bindData(data, stampTime)
    }

    override fun appendData(data: List<Any?>, stampTime: Int) {
        delegate?.appendData(data, stampTime)
    }

    /**
     * View, intent and the started, resumed and attached flags come from the delegate, so they are
     * null or false until setIntent runs.
     */
    override fun getView(): ChatFunctionContract.View? {
        return delegate?.view
    }

    override fun getIntent(): Intent? {
        return delegate?.intent
    }

    override fun attachView(view: ChatFunctionContract.View) {
        // The router keeps its own view so that a delegate created later can be attached to it.
        super.attachView(view)
        delegate?.attachView(super.getView())
    }

    override fun detachView(retainInstance: Boolean) {
        // Detach runs in reverse order of attach: the delegate first, then the router.
        delegate?.detachView(retainInstance)
        super.detachView(retainInstance)
    }

    override fun isViewAttached(): Boolean {
        return delegate?.isViewAttached ?: false
    }

    override fun resume() {
        super.resume()
        delegate?.resume()
    }

    override fun pause() {
        super.pause()
        delegate?.pause()
    }

    override fun start() {
        super.start()
        delegate?.start()
    }

    override fun stop() {
        super.stop()
        delegate?.stop()
    }

    override fun isStarted(): Boolean = delegate?.isStarted ?: false

    override fun isResumed(): Boolean = delegate?.isResumed ?: false

    override fun addDisposable(disposable: Disposable) {
        // With no delegate yet, the disposable is not kept anywhere.
        delegate?.registerDisposable(disposable)
    }

    override fun disposeAll() {
        delegate?.clearDisposables()
    }
}
