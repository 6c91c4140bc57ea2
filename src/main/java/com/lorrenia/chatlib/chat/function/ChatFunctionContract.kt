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
 * Contract pairing the chat function panel view with its presenter.
 */
interface ChatFunctionContract {
    interface View2 : MvpView {
        fun setButtonVisible(show: Boolean)

        fun showFunctionCount(count: Int)

        fun showTitle(title: String)

        fun setLoading(loading: Boolean)

        fun showCount(count: Int)

        fun showError(error: String)

        fun showStatus(status: Int)

        fun hideAll()

        fun refresh()

        fun showItems(items: List<Any>)

        fun showItem(item: Any)

        fun showItemState(item: Any, loading: Boolean)

        fun showGroupChatButton(groupChatButtonBean: GroupChatButtonBean, isShow: Boolean)

        fun showFamilyChatText(text: FamilyChatTextBean, extraKeyword: String)

        /**
         * Ids run 0x01 to 0x06. They are plain vals rather than const, so they are read through
         * the companion getter at runtime.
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
        /**
         * Open wrapper over the base addDispose. An override that skips super never hands the
         * disposable to the base class.
         */
        open fun addDisposable(disposable: Disposable) {
            super.addDispose(disposable)
        }

        /**
         * An override that skips super leaves the base release() uncalled.
         */
        open fun destroy() {
            super.release()
        }

        abstract fun start()

        abstract fun stop()

        abstract fun loadData()

        abstract fun onRefresh()

        abstract fun resume()

        abstract fun onItemsChanged(items: MutableList<Any>, offset: Int)

        abstract fun onFunctionSelected(function: Int)

        abstract fun onActivityReady(activity: Activity)

        abstract fun sendText(text: String)

        abstract fun sendTextWithType(text: String, uriType: Int)

        abstract fun sendRecording(bean: ChatRecordingBean)

        abstract fun sendTextWithAt(text: String, list: ArrayList<AtTag>, protobufExtra: String)

        abstract fun removeText(text: String)

        abstract fun removeItems(items: MutableList<Any>, offset: Int)

        abstract fun updateText(s: String, hasEmotion: Boolean)

        abstract fun sharePost(shareBean: ChatShareBean)

        abstract fun sendShare(shareBean: ChatShareBean)
    }
}
