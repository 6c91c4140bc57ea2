/*
 * Binds a top-list party message: the first user's name and avatar id, a bold all-caps "party"
 * tag, and a button set to the JOIN state. Binding stores the action URL as the tag on both the
 * row and the button, and the first user's id on the avatar. The click handlers read those tags
 * back at click time. The button checks the network and reports click 1001 before calling the
 * listener. A row tap calls the listener without either step. An avatar tap opens the user
 * profile. Each model reports its show event only once.
 */
package com.lorrenia.quasato.message.adapter.top

import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.lorrenia.common.view.QuasaToButton
import com.lorrenia.framework.utils.NetworkUtils
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ext.getOrNullAt
import com.lorrenia.framework.utils.showToast
import com.lorrenia.quasato.R
import com.lorrenia.quasato.message.adapter2.BaseMessageAdapter
import com.lorrenia.quasato.message.adapter.MessageListAdapter
import com.lorrenia.quasato.message.util.MessageRouter
import com.lorrenia.quasato.message.tracker.MessageTracker
import com.lorrenia.quasato.message.holder.MessageButtonHolder
import com.lorrenia.quasato.message.holder.MessageUserTagHolder
import com.lorrenia.quasato.message.model.top.MessageKtvModel

class MessageKtvAdapter(val listener: MessageListAdapter.MessageActionListener?) : BaseMessageAdapter<MessageUserTagHolder, MessageKtvModel>() {
    override fun a(holder: MessageUserTagHolder, model: MessageKtvModel) {
        bindKtv(holder, model)
    }

    override fun newHolder(parent: ViewGroup): MessageUserTagHolder {
        return MessageUserTagHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_message_top, parent, false)).also {
            // This listener is created once per holder, so it has to read the view tag when
            // clicked to act on whichever model is bound at that moment.
            it.tvButton.listener = (object : QuasaToButton.ClickListener {
                override fun onClick(v: View) {
                    // A null actionUrl leaves the tag non-String, so the click is ignored.
                    if (v.tag is String) {
                        if (NetworkUtils.isNetworkAvailable(v.context)) {
                            MessageTracker.MessageReport.reportClick(1001, true, 0, "")
                            listener?.onOpenProfile(v.tag as String)
                        } else {
                            showToast(ResourceUtils.getString(R.string.no_network_toast))
                        }
                    }
                }
            })
            it.tvTag.typeface = Typeface.DEFAULT_BOLD
            it.tvTag.isAllCaps = true
        }
    }

    private fun bindKtv(holder: MessageUserTagHolder, model: MessageKtvModel) {
        // The base binding runs first, and the lines after it then set this row's tags, name and
        // tag label.
        super.a(holder, model)
        holder.itemView.tag = model.actionUrl
        holder.tvButton.tag = model.actionUrl
        // When this yields null, onAvatarClick skips navigation.
        holder.avatarImg.tag = model.userModels.getOrNullAt(0)?.userId
        holder.setState(MessageButtonHolder.ButtonState.JOIN)
        holder.userNameView.setName(model.userModels.getOrNullAt(0)?.userName)
        holder.tvTag.text = ResourceUtils.getString(R.string.party)
        holder.tvTag.setBackgroundResource(R.drawable.bg_feature_ractangle_gradient_ktv)
        // The flag lives on the model, so rebinding the same instance while scrolling does not
        // report again, but a new model instance does.
        if (!model.isRecordLog) {
            model.isRecordLog = true
            MessageTracker.MessageReport.reportShow(model.type, model.actionUrl)
        }
    }

    /**
     * Unlike the button, a row tap has no network check and no click report.
     */
    override fun onItemClick(v: View) {
        super.onItemClick(v)
        if (v.tag is String) {
            listener?.onOpenProfile(v.tag as String)
        }
    }

    override fun onAvatarClick(v: View) {
        super.onAvatarClick(v)
        if (v.tag is String) {
            MessageRouter.openUserProfile(v.context, v.tag as String)
        }
    }
}
