/*
 * Shows a long-press action sheet for a conversation item at the finger's position and acts on the
 * chosen entry. Copy puts the item's text on the clipboard, and the at entry goes to the
 * subclass's onMenuItemClick. The activity is held weakly, and any sheet still open is dismissed
 * before a new one is built. onMenuAction forwards a message id to the optional ChatEventHandler.
 */
package com.lorrenia.chatlib.chat.message

import android.app.Activity
import android.graphics.Point
import android.view.View
import com.lorrenia.chatlib.R
import com.lorrenia.chatlib.chat.adapter.cell.ChatMenuListener
import com.lorrenia.chatlib.chat.adapter.cell.ConversationItems
import com.lorrenia.chatlib.chat.adapter.cell.SelfMessageAdapter
import com.lorrenia.common.view.dialog.ActionSheetDialog
import com.lorrenia.common.view.dialog.ActionSheetItem
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.showToastResId
import io.rong.imlib.model.Conversation
import java.lang.ref.WeakReference

abstract class ChatMessagePopupMenu(activity: Activity, private val listener: ChatEventHandler?) : ChatMenuListener {
    /**
     * Held weakly so that an open menu does not keep the activity alive. Once the activity is
     * gone, showMenu does nothing.
     */
    private val activityRef = WeakReference(activity)

    private val activity: Activity?
        get() {
            return activityRef.get()
        }

    private var popupMenu: ActionSheetDialog? = null

    override fun showMenu(item: ConversationItems.ConversationItem, fingerDownPoint: Point) {
        activity?.let { activity ->
            if (popupMenu != null)
                popupMenu?.dismiss()
            popupMenu = ActionSheetDialog(activity)
            val list = ArrayList<ActionSheetItem>()
            val itemIdAt = 0
            val itemIdCopy = 1

            // For example, another user's message in a group gets both at and copy, while one's
            // own message or any message in a private chat gets only copy.
            val isSelf = item is SelfMessageAdapter.SelfMessageModel
            if (!isSelf && item.conversationType != Conversation.ConversationType.PRIVATE)
                list += ActionSheetItem(itemIdAt, ResourceUtils.getString(R.string.chatlib_at))
            list += ActionSheetItem(itemIdCopy, ResourceUtils.getString(R.string.chatlib_copy))

            popupMenu?.setOnItemClickListener(object : ActionSheetDialog.OnItemClickListener {
                override fun onItemClick(v: View, itemId: Int) {
                    if (itemId == itemIdCopy) {
                        ResourceUtils.copyToClipboard(ResourceUtils.getString(R.string.chatlib_clipboard_label_text), item.text)
                        showToastResId(R.string.chatlib_copy_success)
                    } else if (itemId == itemIdAt) {
                        onMenuItemClick(item)
                    }
                }
            })
            popupMenu?.setItems(list)
            popupMenu?.showAt(fingerDownPoint)
        }
    }

    abstract fun onMenuItemClick(item: ConversationItems.ConversationItem)

    override fun onMenuAction(messageId: Int) {
        // With no listener, the id is dropped.
        listener?.onEvent(messageId)
    }
}
