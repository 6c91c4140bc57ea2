/*
 * Routes every chat presenter call to a delegate chosen from the intent's chatType extra: a
 * PrivateChatPresenter for private conversations and a GroupChatPresenter for any other type.
 * setIntent must come first, because until a delegate exists every delegated call does nothing and
 * the view, intent and lifecycle queries report null or false. When the type changes, the old
 * delegate is detached and the new one receives the router's own view and its started and resumed
 * state. This lets a switch in the middle of the lifecycle leave the new delegate in the same
 * state. Reads of view, intent, started and resumed state, and disposables all come from the
 * delegate.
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
import io.rong.imlib.model.Conversation.ConversationType

/**
 * 私信和群聊模式切换的分流管理器，负责在私信和群聊模式间派发动作
 */
class ChatRouterPresenter(private val context: Context) : ChatFunctionContract.Presenter() {

    /**
     * Current delegate. It is replaced only when setIntent sees a different conversation type, so
     * repeated intents for the same type reuse it.
     */
    private var presenter: ChatFunctionContract.Presenter? = null

    /**
     * Last parsed type. It is null until the first setIntent, and parseConversationType never
     * returns null, so the first call always builds a delegate.
     */
    private var conversationType: ConversationType? = null

    override fun setIntent(intent: Intent?) {
        val newConversationType = parseConversationType(intent)
        if (newConversationType != conversationType) {
            conversationType = newConversationType
            disableDelegate()
            presenter = when (conversationType) {
                ConversationType.PRIVATE -> PrivateChatPresenter()
                else -> GroupChatPresenter(context)
            }
            attachDelegate()
        }
        // Runs after any switch, so the intent reaches the new delegate, and it still reaches the
        // existing one when the type is unchanged.
        presenter?.setIntent(intent)
    }

    override fun setUserFollowed(targetID: String, isFollow: Boolean) {
        presenter?.setUserFollowed(targetID, isFollow)
    }

    private fun disableDelegate() {
        // Only the outgoing delegate is detached; the router's own view link, held by its base
        // class, is kept for the next delegate.
        presenter?.detachView(false)
    }

    /**
     * 将本分流器自身的视图与生命周期状态同步给新的代理
     */
    private fun attachDelegate() {
        // Uses super for the view and lifecycle reads because this class overrides getView,
        // isResumed and isStarted to answer from the delegate. Those overrides would here query
        // the new, not yet configured delegate itself.
        presenter?.attachView(super.getView())
        if (super.isResumed()) {
            presenter?.resume()
        } else {
            presenter?.pause()
        }

        if (super.isStarted()) {
            presenter?.start4()
        } else {
            presenter?.stop()
        }
    }

    /**
     * A missing extra means PRIVATE. A value that is not an integer, such as "abc", falls back to
     * fromTypeCode(0), while "1" goes to fromTypeCode(1).
     */
    private fun parseConversationType(intent: Intent?): ConversationType {
        val chatType = intent?.getStringExtra("chatType")
        return if (chatType != null) {
            val typeCode = try {
                chatType.toInt()
            } catch (e: NumberFormatException) {
                return ConversationConverter.fromTypeCode(0)
            } catch (e: Throwable) {
                return ConversationConverter.fromTypeCode(0)
            }
            ConversationConverter.fromTypeCode(typeCode)
        } else ConversationType.PRIVATE
    }

    override fun onStart() {
        presenter?.onStart()
    }

    override fun openProfile(sourceActivity: Activity) {
        presenter?.openProfile(sourceActivity)
    }

    override fun sendMessage(txt: String, AtTags: ArrayList<AtTag>?, sourcePage: String?) {
        presenter?.sendMessage(txt, AtTags, sourcePage)
    }

    override fun setInputText(text: String?) {
        presenter?.setInputText(text)
    }

    override fun sendMedia(mediaPath: String, source: Int) {
        presenter?.sendMedia(mediaPath, source)
    }

    override fun reload() {
        presenter?.reload()
    }

    override fun onStop() {
        presenter?.onStop()
    }

    override fun onFunctionSelected(functionType: Int) {
        presenter?.onFunctionSelected(functionType)
    }

    override fun resume() {
        super.resume()
        presenter?.resume()
    }

    fun getDelegateView(): ChatFunctionContract.View2? = presenter?.view

    override fun getViewClass(): Class<*> = ChatFunctionContract.View2::class.java

    /**
     * Answers with the delegate's view, not the one the base class stored when attachView was
     * called on the router.
     */
    override fun getView(): ChatFunctionContract.View2? = getDelegateView()

    override fun getIntent2(): Intent? = presenter?.intent2

    override fun sendRecording(recording: ChatRecordingBean) {
        presenter?.sendRecording(recording)
    }

    override fun sendShare(shareInfo: ChatShareBean) {
        presenter?.sendShare(shareInfo)
    }

    override fun forwardShare(shareData: ChatShareBean) {
        presenter?.forwardShare(shareData)
    }

    override fun sendText(text: String?) {
        presenter?.sendText(text)
    }

    override fun refresh() {
        presenter?.refresh()
    }

    override fun addMessages(messages: MutableList<Any>, place: Int) {
        presenter?.addMessages(messages, place)
    }

    override fun updateMessages(messages: MutableList<Any>, place: Int) {
        presenter?.updateMessages(messages, place)
    }

    override fun loadMore() {
        presenter?.loadMore()
    }

    /**
     * Stores the view in the base class first, then hands that stored view to the delegate. If no
     * delegate exists yet, attachDelegate passes the view on later.
     */
    override fun attachView(view: ChatFunctionContract.View2) {
        super.attachView(view)
        presenter?.attachView(super.getView())
    }

    /**
     * Both detach with the same flag, the delegate before the router's base state.
     */
    override fun detachView(attached: Boolean) {
        presenter?.detachView(attached)
        super.detachView(attached)
    }

    /**
     * Reports false when no delegate exists, even if a view was attached to the router.
     */
    override fun isViewAttached(): Boolean = presenter?.isViewAttached ?: false

    override fun pause() {
        super.pause()
        presenter?.pause()
    }

    override fun start4() {
        super.start4()
        presenter?.start4()
    }

    override fun isStarted(): Boolean = presenter?.isStarted ?: false

    override fun isResumed(): Boolean = presenter?.isResumed ?: false

    override fun stop() {
        super.stop()
        presenter?.stop()
    }

    /**
     * Disposables live in the delegate, so both of these calls do nothing before the first
     * setIntent creates one.
     */
    override fun disposeAll() {
        presenter?.releaseDisposables()
    }

    override fun addDisposable(disposable: Disposable) {
        presenter?.attachDisposable(disposable)
    }

}
