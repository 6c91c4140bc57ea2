/*
 * Adds a fill-in button to message cards. The default holder inflates the button layout and wires
 * its button to onButtonClick, which does nothing until a subclass overrides it. actionHandler may
 * be null and is kept for subclasses to use.
 */
package com.lorrenia.quasato.message.adapter2

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.lorrenia.common.view.QuasaToButton
import com.lorrenia.quasato.R
import com.lorrenia.quasato.message.adapter.MessageListAdapter
import com.lorrenia.quasato.message.holder.MessageButtonHolder
import com.lorrenia.quasato.message.model.base.BaseModel

/**
 * 带填写按钮的消息卡片适配器（基类）
 *
 * @param actionHandler 按钮点击事件处理接口
 */
abstract class ButtonMessageAdapter<VH : MessageButtonHolder, M : BaseModel>(
    protected val actionHandler: MessageListAdapter.MessageActionListener?
) : BaseMessageAdapter<VH, M>() {

    /**
     * 创建新的 [MessageButtonHolder] 或 [MessageButtonHolder] 的子类
     */
    override fun newHolder(parent: ViewGroup): VH = createButtonHolder(parent)

    /**
     * 子类如果有自定义的 [MessageButtonHolder] 子类，可重写此方法
     */
    open fun createButtonHolder(parent: ViewGroup): VH = MessageButtonHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.item_message_type_button, parent, false)
    ).also { holder ->
        holder.tvButton.listener = object : QuasaToButton.ClickListener {
            override fun onClick(view: View) {
                // Passes the holder captured when it was created, and a subclass can read that
                // holder's model tag to find the current model. The cast to VH is unchecked, so a
                // subclass with a narrower VH type overrides createButtonHolder.
                onButtonClick(holder as VH)
            }
        }
    } as VH

    /**
     * 按钮点击事件
     */
    open fun onButtonClick(holder: VH) {
    }
}
