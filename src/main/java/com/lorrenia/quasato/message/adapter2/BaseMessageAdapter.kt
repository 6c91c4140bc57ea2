/*
 * Creates and binds message card holders. A holder comes from the subclass's newHolder, and then
 * this class attaches the item and avatar click listeners. Binding tags the item view and the
 * avatar with the model under key_model, sets the formatted content text and loads the avatar. The
 * click handlers read that tag back and report the model's type, so a view that was never bound
 * reports nothing. Subclasses that override bindData or a click handler call super to keep the
 * tags and the reporting.
 */
package com.lorrenia.quasato.message.adapter2

import android.view.View
import android.view.ViewGroup
import com.quavarex.lego.d
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.quasato.R
import com.lorrenia.quasato.message.holder.MessageEmptyHolder
import com.lorrenia.quasato.message.model.base.BaseModel
import com.lorrenia.quasato.message.util.ImageLoader
import com.lorrenia.quasato.message.tracker.MessageTracker

/**
 * 消息卡片适配器（基类）
 */
abstract class BaseMessageAdapter<VH : MessageEmptyHolder, M : BaseModel> :
    d<VH, M>() {

    /**
     * 当子类继承该类时，直接重写此方法；内部不能设置点击监听
     */
    abstract fun newHolder(parent: ViewGroup): VH

    /**
     * Every holder is built through createHolderWithListeners, so listeners are set once per
     * holder and not on each bind.
     */
    override fun a(parent: ViewGroup): VH =
        createHolderWithListeners(parent)

    /***************************   公用部分   ***************************/

    override fun a(holder: VH, model: M) = bindData(holder, model)

    open fun bindData(holder: VH, model: M) {
        // onItemClick reads this tag; without it, item clicks report nothing.
        holder.itemView.setTag(R.id.key_model, model)
        holder.avatarImg.setTag(R.id.key_model, model)
        holder.contentTxt.text = ResourceUtils.formatText(model.getMessageContent(holder.context))
        ImageLoader.loadAvatar(holder.avatarImg, model.userAvatar)
    }

    fun createHolderWithListeners(parent: ViewGroup): VH {
        val holder = newHolder(parent)
        // The listeners are set after newHolder returns, so any click listener that newHolder put
        // on these views is replaced.
        holder.itemView.setOnClickListener { v -> onItemClick(v) }
        holder.avatarImg.setOnClickListener { v -> onAvatarClick(v) }
        return holder
    }

    /**
     * 列表项点击事件
     */
    open fun onItemClick(v: View) {
        val model = v.getTagIfIsBaseModel()
        if (model != null) MessageTracker.reportItemClick(model.type)
    }

    /**
     * 头像点击事件
     */
    open fun onAvatarClick(v: View) {
        val model = v.getTagIfIsBaseModel()
        if (model != null) MessageTracker.reportAvatarClick(model.type)
    }

    fun View.getTagIfIsBaseModel(): BaseModel? {
        // Returns null when no model tag was set or the tag is not a BaseModel.
        return getTag(R.id.key_model) as? BaseModel
    }
}
