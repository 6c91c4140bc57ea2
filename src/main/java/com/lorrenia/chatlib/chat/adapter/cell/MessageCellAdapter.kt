/*
 * Binds the sender header shared by chat cells. Subclasses supply the holder through
 * newViewHolder, and the two a overrides forward to createHolder and bindModel, so those are the
 * points to override. In private conversations the header and name are hidden. Otherwise the role
 * and title each show only when non-blank, and a visible title opens the family page through
 * FamilyClickListener.
 */
package com.lorrenia.chatlib.chat.adapter.cell

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorrenia.chatlib.R
import com.lorrenia.chatlib.chat.model.MessageModel
import com.lorrenia.common.view.avatar.AvatarView
import com.lorrenia.framework.App
import com.lorrenia.framework.utils.DeepLinks
import com.lorrenia.framework.utils.UrlRouter
import com.lorrenia.framework.utils.ext.bindView
import io.rong.imlib.model.Conversation

/**
 * A chat cell: the rows of models of type M, each with the sender's avatar and, outside private
 * chats, the sender's name, family role and title.
 */
abstract class MessageCellAdapter<VH : MessageCellAdapter.MessageCellHolder, M : MessageCellAdapter.MessageCellModel> : com.quavarex.lego.d_2<VH, M>() {
    override fun a(parent: ViewGroup) = createHolder(parent)
    override fun a(holder: VH, model: M) = bindModel(holder, model)

    open fun createHolder(viewGroup: ViewGroup): VH {
        return newViewHolder(viewGroup)
    }

    abstract fun newViewHolder(viewGroup: ViewGroup): VH

    /**
     * Subclasses that override this should call super first, as SelfMessageAdapter does, so the
     * header is filled before their own fields are set.
     */
    open fun bindModel(viewHolder: VH, model: M) {
        viewHolder.name.setTag(R.id.key_model, model.senderName)
        viewHolder.familyRole.setTag(R.id.key_model, model.roleName)
        viewHolder.familyTag.setTag(R.id.key_model, model.familyTitleName)
        viewHolder.img.load(model.userAvatar)
        if (model.conversationType == Conversation.ConversationType.PRIVATE) {
            viewHolder.headerView.visibility = View.GONE
            viewHolder.name.visibility = View.GONE
        } else {
            viewHolder.headerView.visibility = View.VISIBLE
            viewHolder.name.visibility = View.VISIBLE
            viewHolder.name.text = model.senderName
            // This is true for null or blank. A null roleName gives null != false and a blank one
            // gives true != false, so both hide the label, while a name like Elder gives false and
            // shows it.
            if (model.roleName?.isBlank() != false) {
                viewHolder.familyRole.visibility = View.GONE
            } else {
                viewHolder.familyRole.text = model.roleName
                viewHolder.familyRole.visibility = View.VISIBLE
            }
            if (model.familyTitleName?.isBlank() != false) {
                viewHolder.familyTag.visibility = View.GONE
            } else {
                viewHolder.familyTag.text = model.familyTitleName
                viewHolder.familyTag.visibility = View.VISIBLE
                // A new listener is built on each bind, so a click uses the model currently shown
                // in this row.
                viewHolder.familyTag.setOnClickListener(FamilyClickListener(model))
            }
        }
    }

    // Opens the page of the family the sender belongs to.
    private class FamilyClickListener(private val model: MessageCellModel) : View.OnClickListener {
        override fun onClick(v: View?) {
            // Only a null familyId skips navigation; any other string, including the empty
            // default, is passed to the URL builder.
            model.familyId?.let {
                UrlRouter.openUrlForResult(App.INSTANCE, DeepLinks.BUILDER.getFamilyTitleUrl(it))
            }
        }
    }

    /**
     * Any layout a subclass inflates must contain all five of these IDs, since bindModel touches
     * every one of these views.
     */
    open class MessageCellHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val img: AvatarView by bindView(R.id.iv_img)
        val headerView: ViewGroup by bindView(R.id.header_layout)
        val name: TextView by bindView(R.id.user_name)
        val familyRole: TextView by bindView(R.id.user_family_role)
        val familyTag: TextView by bindView(R.id.user_family_tag)
    }

    open class MessageCellModel : MessageModel() {
        @JvmField
        var isInFamilyChatGroup: Boolean = false
        @JvmField
        var roleName: String? = ""
        @JvmField
        var familyTitleName: String? = ""
        @JvmField
        var familyId: String? = ""
        /** A message that mentions the user, once the user has been shown it. */
        @JvmField
        var markedRead: Boolean = false
    }

}
