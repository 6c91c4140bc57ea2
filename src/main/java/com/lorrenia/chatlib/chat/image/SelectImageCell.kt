/*
 * Renders an image message in selection mode as a row with a checkbox, an avatar and a sized image
 * container, and sets no click listeners itself. The holder-creating a wires the row and checkbox
 * to the selection callback. The binding a rebinds selection state for the model, loads the avatar
 * and image while a hosting Activity is alive, and sizes the container from stored dimensions or
 * else from the local thumbnail file.
 */
package com.lorrenia.chatlib.chat.image

import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.quavarex.lego.LegoComponent
import com.lorrenia.chatlib.R
import com.lorrenia.chatlib.bean.message.ImageMessageSelf
import com.lorrenia.chatlib.chat.ChatCellBinder
import com.lorrenia.chatlib.chat.message.SelectMessageCallback
import com.lorrenia.chatlib.chat.model.SelectMessageModel
import com.lorrenia.chatlib.utils.ChatViewSizeUtils
import com.lorrenia.common.view.avatar.AvatarView
import com.lorrenia.framework.utils.ImagePickUtils
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.framework.utils.ext.isActivityFinishedOrDestroyed
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.quasato.general.view.InterceptableCheckBox
import io.rong.imlib.model.Message
import io.rong.message.ImageMessage

/**
 * 图片消息的聊天单元（选择模式）
 * @see [ImageMessage]
 */
class SelectImageCell(private val selectMsgListener: SelectMessageCallback) :
    LegoComponent<SelectImageCell.SelectImageHolder, SelectImageCell.SelectImageData>() {

    class SelectImageData : SelectMessageModel() {
        var thumbUri: Uri? = null // 本地图片地址
        var width: Int? = null
        var height: Int? = null
        var cacheKey: String = this.hashCode().toString()
        var mediaUrl: String = ""

        /**
         * Same copying rules as the normal image cell: the URI pair is copied only when a
         * thumbnail URI exists, dimensions only for ImageMessageSelf, and earlier values are kept
         * otherwise.
         */
        override fun update(message: Message?) {
            super.update(message)
            if (message?.content is ImageMessage) {
                val content = message.content as ImageMessage
                if (null != content.thumUri) {
                    thumbUri = content.thumUri
                    mediaUrl = content.mediaUrl?.toString() ?: ""
                }
                if (message.content is ImageMessageSelf) {
                    val selfContent = message.content as ImageMessageSelf
                    width = selfContent.width
                    height = selfContent.height
                }
            }
        }
    }

    /**
     * Unlike the normal cell's holder, this one declares its own AvatarView img and the selection
     * checkbox.
     */
    class SelectImageHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val img: AvatarView by bindView(R.id.iv_img)
        val messageImg: ImageView by bindView(R.id.iv_message)
        val imgContainer: FrameLayout by bindView(R.id.img_container)
        val cbCheckBox: InterceptableCheckBox by bindView(R.id.cb_select)
    }

    /**
     * Inflates the selection layout; the selection callback is bound to the row and checkbox here,
     * once per holder.
     */
    override fun a(viewGroup: ViewGroup): SelectImageHolder {
        val view = LayoutInflater.from(viewGroup.context)
            .inflate(R.layout.chatlib_item_chat_img_message_cell_select, viewGroup, false)
        return SelectImageHolder(view).apply {
            img.setBorder(
                R.color.chatlib_avatar_border_color,
                0.5f
            )
            ChatCellBinder.bindSelectCell(itemView, cbCheckBox, selectMsgListener)
        }
    }


    override fun a(viewHolder: SelectImageHolder, model: SelectImageData) {
        val context = viewHolder.img.context ?: return
        // Selection state is rebound on every bind because holders are recycled across models.
        ChatCellBinder.bindSelectCell(viewHolder.itemView, viewHolder.cbCheckBox, model, selectMsgListener)
        // Loading is skipped for a finishing or destroyed Activity; any other Context loads
        // unconditionally.
        if (context is Activity) {
            if (!context.isActivityFinishedOrDestroyed())
                loadImage(context, viewHolder, model)
        } else {
            loadImage(context, viewHolder, model)
        }

        val rect = computeImageRect(ImagePickUtils.getPathFromUri(model.thumbUri), model)
        // Writing the layout params alone does not trigger a new layout pass, so requestLayout
        // follows to apply the new size.
        viewHolder.imgContainer.layoutParams.width = rect.width()
        viewHolder.imgContainer.layoutParams.height = rect.height()
        viewHolder.imgContainer.requestLayout()
    }

    /**
     * Uses the same rectangle inputs as the binding, so the requested bitmap size matches the
     * container.
     */
    private fun loadImage(context: Context, holder: SelectImageHolder, model: SelectImageData) {
        val rect = computeImageRect(ImagePickUtils.getPathFromUri(model.thumbUri), model)
        holder.img.loadAvatar(model.userAvatar)
        ImageLoader2.with(context)
            .load(model.mediaUrl)
            .override(rect.width(), rect.height())
            .centerCrop()
            .into(holder.messageImg)
    }

    /**
     * 计算缩略图尺寸
     * [localImgPath] 本地图片路径，宽高未知时用于计算尺寸
     * [model] 宽高有效时用其提供的尺寸数据
     */
    private fun computeImageRect(localImgPath: String, model: SelectImageData): Rect {
        // Example: width 640 with height 0 fails the positive check and is sized from the local
        // thumbnail path instead; only two positive values reach getImageRect.
        val rect: Rect = if ((model.width ?: 0) > 0 && (model.height ?: 0) > 0) {
            ChatViewSizeUtils.getImageRect(model.width!!, model.height!!)
        } else {
            ChatViewSizeUtils.getLocalImageRect(localImgPath)
        }
        return rect
    }
}
