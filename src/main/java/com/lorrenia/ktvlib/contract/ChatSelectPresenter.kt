/*
 * Declares the presenter side of preset chat phrases for a ChatSelectView: subclasses supply the
 * phrase list, say whether tapping a phrase is allowed, attach a comment model as the click
 * target, and reload the room's phrases.
 */
package com.lorrenia.ktvlib.contract

import com.lorrenia.framework.fragment.mvp.BasePresenter
import com.lorrenia.ktvlib.comment.MessageCommentComponent
import com.lorrenia.quasato.chatinterfacelib.bean.ChatSelectBean

/**
 * 聊天预设
 */
abstract class ChatSelectPresenter : BasePresenter<ChatSelectView>() {
    override fun getViewClass(): Class<ChatSelectView> = ChatSelectView::class.java

    /**
     * 获取所有的预设语
     */
    abstract fun getChatSelects(): List<ChatSelectBean>

    /**
     * 当前是否允许点击预设语
     */
    abstract fun isSelectEnabled(): Boolean

    /**
     * 设置预设语点击监听
     */
    abstract fun setChatSelectListener(messageCommentModel: MessageCommentComponent.MessageCommentModel)

    /**
     * 重置房间的聊天预设文案
     */
    abstract fun reloadChatSelects()
}
