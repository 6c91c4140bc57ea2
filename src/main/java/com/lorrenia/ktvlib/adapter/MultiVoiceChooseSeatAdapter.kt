/*
 * A fixed eight-seat picker for a multi-voice room. Seat state lives in a lazily built list of
 * SeatInfo with seat ids 101–104 and 201–204. updateSeat maps an incoming SeatItem's seatId
 * through toSeatIndex to a list index, attaches the user looked up from SmGatewayManager, and
 * refreshes only that row. onBindViewHolder draws each seat's status image, its 1-based number
 * and, when a user is seated, their avatar with verification and pendant. A tap hands the listener
 * the position, the row's root layout and the SeatInfo.
 */
package com.lorrenia.ktvlib.adapter

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorrenia.common.view.avatar.BadgeAvatarView
import com.lorrenia.framework.utils.Logger2
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.view.CircleImageView
import com.lorrenia.ktvlib.R
import com.lorrenia.quasato.general.bean.UserInfoExtraBean
import com.lorrenia.quasato.ktv.bean.SeatInfo
import com.lorrenia.quasato.online.smgateway.manager.SmGatewayManager
import com.lorrenia.quasato.online.smgateway.bean.UserInfo
import com.lorrenia.quasato.online.smgateway.bean.multichat.SeatItem

class MultiVoiceChooseSeatAdapter : RecyclerView.Adapter<MultiVoiceChooseSeatAdapter.SeatViewHolder> {
    private var context: Context? = null
    private var listener: OnSeatClickListener? = null
    private val tag = "MultiVoiceChooseSeatAdapter"

    /**
     * Loop values 1–4 create ids 101–104, and 5–8 create 201–204 (for example 200+6−4=202). The
     * list order matches the indices toSeatIndex returns.
     */
    private val seatInfo by lazy {
        ArrayList<SeatInfo>().apply {
            for (i in 1..8) {
                if (i <= 4) {
                    add(SeatInfo(100 + i))
                } else {
                    add(SeatInfo(200 + i - 4))
                }
            }
        }
    }


    constructor(context: Context?, listener: OnSeatClickListener?) {
        this.context = context
        this.listener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SeatViewHolder {
        return SeatViewHolder(LayoutInflater.from(context).inflate(R.layout.layout_multi_voice_choose_seat_recycle_item, parent, false))
    }

    /**
     * The count is fixed at 8 to match the size of seatInfo.
     */
    override fun getItemCount(): Int {
        return 8
    }

    override fun onBindViewHolder(holder: SeatViewHolder, position: Int) {
        val userInfo = seatInfo[position].userInfo
        val seatItem = seatInfo[position].seatItem

        // Holders are recycled, so the mute icon and frame background are reset here before the
        // status and pendant decide them again.
        holder.muteIcon?.visibility = View.GONE
        holder.seatFrame?.background = ResourceUtils.getDrawable(R.drawable.bg_multi_voice_choose_seat_circle)
        // Statuses 0 and 1 show the open seat's image, status 1 with the mute icon, and status 2
        // the locked one. A null or other status leaves the seat image unchanged.
        when (seatItem?.seatStatus) {
            0 -> holder.seatAvatar?.setImageDrawable(ResourceUtils.getDrawable(R.drawable.bg_default_mute_gray))
            1 -> {
                holder.seatAvatar?.setImageDrawable(ResourceUtils.getDrawable(R.drawable.bg_default_mute_gray))
                holder.muteIcon?.visibility = View.VISIBLE
                holder.muteIcon?.setImageDrawable(ResourceUtils.getDrawable(R.drawable.mute_icon))
            }
            2 -> holder.seatAvatar?.setImageDrawable(ResourceUtils.getDrawable(R.drawable.bg_default_mute_lock_gray))
        }
        holder.seatNumber?.visibility = View.VISIBLE
        // Position 0 is shown as seat 1, formatted through party_room_no.
        holder.seatNumber?.text = ResourceUtils.getString(R.string.party_room_no, (position + 1))

        // With no user, this bind does not touch the avatar view.
        when (userInfo) {
            null -> {

            }
            else -> {
                // A missing verifiedInfo gives verified type 0.
                var verifiedType = userInfo.extraBean.verifiedInfo?.verifiedType ?: 0
                val pendantUrl = getPendantUrl(userInfo.extraBean)
                // A user with no pendant URL keeps the plain circle background. A pendant URL
                // switches it to the transparent full-circle background.
                if (TextUtils.isEmpty(pendantUrl)) {
                    holder.seatFrame?.background = ResourceUtils.getDrawable(R.drawable.bg_multi_voice_choose_seat_circle)
                } else {
                    holder.seatFrame?.background = ResourceUtils.getDrawable(R.drawable.bg_multi_voice_full_circle_transparent)
                }
                holder.avatarView?.let {
                    it.setAvatar(userInfo.profile_image, verifiedType, pendantUrl, getPendantType(userInfo.extraBean))
                }
            }
        }

        Logger2.d(tag, "===onBindViewHolder" + userInfo + "   " + position)

        // The click reads seatInfo at click time, so it passes the seat's latest state for the
        // position captured at bind.
        holder.seatLayout?.setOnClickListener { view ->
            listener?.onSeatClick(position, holder.rootLayout, seatInfo[position])
        }

    }


    /**
     * The user is fetched with the seat's userId widened to Long. For example, seatId 203 resolves
     * to index 6, and only that row is notified. Negative indices are skipped.
     */
    fun updateSeat(seatItem: SeatItem) {
        val index = toSeatIndex(seatItem.seatId)
        if (index >= 0) {
            seatInfo[index].userInfo = SmGatewayManager.getInstance().getUserInfo(seatItem.userId.toLong(), seatItem.userName);
            seatInfo[index].updateSeatItem(seatItem)
            notifyItemChanged(index)
        }
    }

    /**
     * A null list is ignored. Each item goes through updateSeat, so each notifies its own row
     * separately.
     */
    fun updateSeats(list: ArrayList<SeatItem>?) {
        if (list != null) {
            for (seatItem in list) {
                updateSeat(seatItem)
            }
        }
    }

    class SeatViewHolder(v: View) : RecyclerView.ViewHolder(v) {

        var seatLayout: LinearLayout? = v.findViewById(R.id.multi_voice_seat_item_ll)//麦位布局
            private set
        var rootLayout: RelativeLayout? = v.findViewById(R.id.layout_multi_voice_rl_id)//麦位布局
            private set
        var seatNumber: TextView? = v.findViewById(R.id.layout_multi_voice_item_seat_num_tv_id)//麦位展示位置
            private set
        var muteIcon: ImageView? = v.findViewById(R.id.layout_multi_voice_item_mute_iv)//麦克风
            private set
        var avatarView: BadgeAvatarView? = v.findViewById(R.id.layout_multi_voice_head_civ)//头像
            private set
        var seatAvatar: CircleImageView? = v.findViewById(R.id.layout_multi_voice_seat_civ) //麦位人头像
            private set
        var seatFrame: FrameLayout? = v.findViewById(R.id.layout_multi_voice_fl_id)
            private set


    }

    /**
     * Returns 0 when the bean or its pendant info is absent.
     */
    private fun getPendantType(bean: UserInfoExtraBean?): Int {
        return bean?.portraitPendantInfo?.type ?: 0

    }

    /**
     * Returns an empty string when absent. The bind code tests for that with TextUtils.isEmpty.
     */
    private fun getPendantUrl(bean: UserInfoExtraBean?): String {
        return bean?.portraitPendantInfo?.url ?: ""
    }

    interface OnSeatClickListener {
        fun onSeatClick(position: Int, clickView: ViewGroup?, seat: SeatInfo);
    }

    companion object {
        /**
         * Ids from 100 to 200 map to i−101, and ids above 200 map to i−197, so 101–104 give 0–3
         * and 201–204 give 4–7. Ids below 100 return −100 straight away, and 100 gives −1. Both
         * are negative, so updateSeat skips them.
         */
        fun toSeatIndex(i: Int): Int {
            val seatIndex = if (100 > i || 200 < i) {
                if (i > 200) {
                    i - 200 + 4
                } else {
                    return -100;
                }
            } else {
                i - 100
            }

            return seatIndex - 1

        }
    }

}
