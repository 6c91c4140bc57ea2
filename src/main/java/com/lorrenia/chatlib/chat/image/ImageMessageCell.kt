/*
 * Renders an image chat message as a row with a sized image container, an avatar and the base
 * cell's long-press handling. newViewHolder attaches two shared click listeners once. bindModel
 * stores the media URL and sender IM id as view tags that those listeners read on tap, loads the
 * avatar and image only while a hosting Activity is alive, and sizes the container from stored
 * dimensions or else from the local thumbnail file.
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
import com.lorrenia.chatlib.R
import com.lorrenia.chatlib.bean.message.ImageMessageSelf
import com.lorrenia.chatlib.chat.adapter.cell.MessageCellAdapter
import com.lorrenia.chatlib.chat.longpress.BaseLongPressCell
import com.lorrenia.chatlib.utils.ChatMessageHelper
import com.lorrenia.chatlib.utils.ChatViewSizeUtils
import com.lorrenia.framework.utils.ImagePickUtils
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.framework.utils.ext.isActivityFinishedOrDestroyed
import com.lorrenia.framework.utils.ext.setHeight
import com.lorrenia.framework.utils.ext.setTopMargin
import com.lorrenia.framework.utils.ext.setWidth
import com.lorrenia.glidesdk.ImageLoader2
import io.rong.imlib.model.Conversation
import io.rong.imlib.model.Message
import io.rong.message.ImageMessage

/**
 * 图片消息的聊天单元
 * @see [ImageMessage]
 */
class ImageMessageCell : BaseLongPressCell<ImageMessageCell.ImageViewHolder, ImageMessageCell.ImageMessageData>() {

    class ImageMessageData : MessageCellAdapter.MessageCellModel() {
        var thumbUri: Uri? = null // 本地图片地址
        var width: Int? = null
        var height: Int? = null
        var cacheKey: String = this.hashCode().toString()
        var mediaUrl: String = ""

        /**
         * The URI pair is copied only when a thumbnail URI exists, and width and height only for
         * ImageMessageSelf; otherwise earlier values stay, and null dimensions make sizing fall
         * back to the local file.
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

    class ImageViewHolder(itemView: View) : BaseLongPressCell.ContentViewHolder(itemView) {
        val messageImg: ImageView by bindView(R.id.iv_message)
        val imgContainer: FrameLayout by bindView(R.id.img_container)

        override val contentView: FrameLayout
            get() = imgContainer
    }

    /**
     * One instance serves every row by reading the sender IM id from the tapped view's tag; a
     * non-String tag is ignored.
     */
    private object UrlClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            val imId = v.tag as? String ?: return
            ChatMessageHelper.openChatWithImId(v.context, imId)
        }
    }

    /**
     * Opens the media URL that bindModel put on the row's tag; a non-String tag is ignored.
     */
    private object ImageClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            val uriString = v.tag as? String ?: return
            ChatMessageHelper.openUri(v.context, Uri.parse(uriString))
        }
    }

    /**
     * Listeners are set once per holder, not per bind, since their data comes from tags refreshed
     * in bindModel.
     */
    override fun newViewHolder(viewGroup: ViewGroup): ImageViewHolder {
        val view = LayoutInflater.from(viewGroup.context)
            .inflate(R.layout.chatlib_item_chat_img_message_cell, viewGroup, false)
        return ImageViewHolder(view).apply {
            itemView.setOnClickListener(ImageClickListener)
            img.setOnClickListener(UrlClickListener)
            img.setBorder(
                R.color.chatlib_avatar_border_color,
                0.5f
            )
        }
    }


    override fun bindModel(viewHolder: ImageViewHolder, model: ImageMessageData) {
        super.bindModel(viewHolder, model)

        // Tags are written before the context check, so taps use this row's values even if loading
        // is skipped.
        viewHolder.itemView.tag = model.mediaUrl
        viewHolder.img.tag = model.senderIMId

        val context = viewHolder.img.context ?: return
        if (context is Activity) {
            if (!context.isActivityFinishedOrDestroyed())
                loadImage(context, viewHolder, model)
        } else {
            loadImage(context, viewHolder, model)
        }
        val rect = computeImageRect(ImagePickUtils.getPathFromUri(model.thumbUri), model)
        // Private chats get no top margin; other conversation types offset the avatar by 3dp and
        // the container by 5dp.
        viewHolder.img.setTopMargin(if (model.conversationType == Conversation.ConversationType.PRIVATE) 0 else ResourceUtils.dpToPx(3))
        viewHolder.imgContainer.setTopMargin(if (model.conversationType != Conversation.ConversationType.PRIVATE) ResourceUtils.dpToPx(5) else 0)
        viewHolder.imgContainer.setWidth(rect.width())
        viewHolder.imgContainer.setHeight(rect.height())
    }

    /**
     * Recomputes the rectangle from the same inputs as bindModel, so the requested image size
     * matches the container.
     */
    private fun loadImage(context: Context, holder: ImageViewHolder, model: ImageMessageData) {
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
    private fun computeImageRect(localImgPath: String, model: ImageMessageData): Rect {
        // Both dimensions must be positive: 800 by 600 goes to getImageRect, while a null or 0
        // value in either falls back to the local image path; the !! cannot throw after that
        // check.
        val rect: Rect = if ((model.width ?: 0) > 0 && (model.height ?: 0) > 0) {
            ChatViewSizeUtils.getImageRect(model.width!!, model.height!!)
        } else {
            ChatViewSizeUtils.getLocalImageRect(localImgPath)
        }
        return rect
    }
}
