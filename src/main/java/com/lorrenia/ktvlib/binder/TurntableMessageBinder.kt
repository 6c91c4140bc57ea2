/*
 * Shows a chat line announcing a turntable winner and the gold won. It works in two steps. bind()
 * prepares the text: it looks up the winner, formats the message and builds clickable HTML text
 * asynchronously. A PreloadContentCallback stores the result on the bean under
 * "PRELOAD_KEY_CONTENT". bindItem later only reads that stored text, so bind must finish before
 * the row is drawn, or the row appears empty.
 */
package com.lorrenia.ktvlib.binder

import com.lorrenia.quasato.online.smgateway.manager.SmGatewayManager
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.ktvlib.R
import com.lorrenia.ktvlib.fragment.PartyFragment2
import com.lorrenia.ktvlib.helper.KtvRoomHelper
import com.lorrenia.quasato.general.view.recyclerview.multitype.ItemViewBinder
import com.lorrenia.quasato.ktv.bean.MessageTurntableStatus
import com.lorrenia.quasato.online.bean.MessageBaseBean
import com.lorrenia.quasato.online.party.HtmlUserText
import com.lorrenia.quasato.online.party.LinkTouchHandler
import com.lorrenia.quasato.online.smgateway.bean.UserInfo

class TurntableMessageBinder(fragment: PartyFragment2) :
    ItemViewBinder<MessageTurntableStatus, TurntableMessageBinder.MessageViewHolder>(),
    MessageBinding {

    /**
     * Used only to create the clickable span for the winner's name.
     */
    val fragment: PartyFragment2 = fragment

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): MessageViewHolder {
        val root = inflater.inflate(R.layout.item_turntable_status, null)
        return MessageViewHolder(root)
    }

    override fun bindItem(holder: MessageViewHolder, message: MessageTurntableStatus) {
        // Both settings are needed for the spans in the text to receive taps.
        holder.tvMsg.isClickable = true
        holder.tvMsg.movementMethod = LinkTouchHandler.getInstance()
        // If nothing is stored yet, or the stored value is not a CharSequence, the cast yields
        // null and the row shows no text.
        holder.tvMsg.text = message.getPreloadContent("PRELOAD_KEY_CONTENT") as? CharSequence
    }

    override fun bind(msgBean: MessageBaseBean) {
        // Other message types are ignored, so the binder can be called with any message.
        if (msgBean !is MessageTurntableStatus) return
        val turntableStatus = msgBean.turntableStatus
        // The winner may be unknown, in which case a null nickname is passed into the format.
        val winner = SmGatewayManager.getInstance().getUserInfo(turntableStatus.winnerUid)
        val msg = ResourceUtils.getString(R.string.multi_turntable_winner_msg, winner?.nickName,
            turntableStatus.gold.toString(), "res/" + R.drawable.ic_red_packet_gold_in_comment)
        // The winner is passed as both user arguments. A null user from the span provider falls
        // back to an empty UserInfo.
        HtmlUserText.buildClickableText(msg, winner, winner, object : HtmlUserText.ClickableSpanProvider {
            override fun getClickableSpan(userInfo: UserInfo?): ClickableSpan {
                return KtvRoomHelper.createUserSpan(fragment, userInfo ?: UserInfo())
            }
        }).subscribe(PreloadContentCallback(msgBean))
    }

    inner class MessageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvMsg: TextView by bindView(R.id.msg)
    }

    /**
     * Only onData acts. On error or failure nothing is stored and the row stays empty.
     */
    class PreloadContentCallback(private val bean: MessageBaseBean) : ApiSubscriber<CharSequence>() {
        override fun onData(t: CharSequence?) {
            bean.putPreloadContent("PRELOAD_KEY_CONTENT", t)
        }

        override fun onFinish() {
        }

        override fun onNetworkError() {
        }

        override fun showError(code: Int, message: String?) {
        }

    }

    companion object
}
