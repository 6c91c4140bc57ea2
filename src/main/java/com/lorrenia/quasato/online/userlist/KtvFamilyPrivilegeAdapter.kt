/*
 * Binds family room privilege rows: cover image, title, online count, and either a live countdown
 * or an open-privilege button. Each holder owns at most one CountDownTimer and remembers the
 * privilege it last showed. Binding stores that privilege and then builds the timer, and the
 * attach listener cancels the timer on detach and rebuilds it from the stored privilege on attach.
 * updateCountdown always cancels before creating, so a rebind or reattach never leaves two timers
 * writing to one row. When a privilege has no family, nothing in the row is bound.
 */
package com.lorrenia.quasato.online.userlist

import android.os.CountDownTimer
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.quavarex.lego.d_2
import com.lorrenia.framework.utils.DensityUtils
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.framework.utils.ext.setChangeAlphaWhenPressed
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.quasato.online.bean.KtvFamilyRoomPrivilege
import com.lorrenia.quasato.online.party.OnlineUtils
import com.lorrenia.quasato.online.party.RoundCornerTransformation
import com.lorrenia.quasato.onlinelib.R

class KtvFamilyPrivilegeAdapter(val listener: PrivilegeListener?) : d_2<KtvFamilyPrivilegeAdapter.PrivilegeViewHolder, KtvFamilyRoomPrivilege>() {

    override fun a(viewGroup: ViewGroup): KtvFamilyPrivilegeAdapter.PrivilegeViewHolder {
        val inflate = LayoutInflater.from(viewGroup.context).inflate(R.layout.item_ktv_room_privilege, viewGroup, false)
        val holder = KtvFamilyPrivilegeAdapter.PrivilegeViewHolder(inflate)
        // Stop the row timer while the row is off the window and restart it when it returns.
        inflate.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {
                // Remaining time is recomputed from the absolute expiry, so a row that was off the
                // window shows the correct value again instead of resuming a stale count.
                holder.boundPrivilege?.let { updateCountdown(holder, it) }
            }

            override fun onViewDetachedFromWindow(v: View) {
                // A detached row keeps no running timer; null marks that none is active.
                holder.countDownTimer?.cancel()
                holder.countDownTimer = null
            }
        })
        return holder
    }

    override fun a(vh: KtvFamilyPrivilegeAdapter.PrivilegeViewHolder, privilege: KtvFamilyRoomPrivilege) {
        val family = privilege.family
        if (family != null) {
            vh.tvFamilyName.text = privilege.doublePrivilegeTitle
            vh.tvFamilyOnlineNumber.text = ResourceUtils.getString(R.string.user_list_ktv_family_online_numbers, family.onlineCount.toString())
            val cornerRadius = DensityUtils.dp2px(6f)
            // Round the corners on the side facing the content, mirrored for RTL layouts
            val transform = if (ResourceUtils.isRtl())
                RoundCornerTransformation(0f, cornerRadius.toFloat(), cornerRadius.toFloat(), 0f)
            else RoundCornerTransformation(cornerRadius.toFloat(), 0f, 0f, cornerRadius.toFloat())
            ImageLoader2.with(vh.itemView).load(family.coverUrl).dontAnimate()
                    .placeholder(R.drawable.bg_online_user_list_family_cover_placeholder)
                    .transform(CenterCrop(), transform)
                    .into(vh.ivFamilyCover)
            // Stored before updateCountdown so the attach listener can later restart the countdown
            // with the same data.
            vh.boundPrivilege = privilege
            updateCountdown(vh, privilege)
            // The button becomes half transparent while pressed.
            vh.tvOpenPrivilege.setChangeAlphaWhenPressed(0.5f)
            vh.tvOpenPrivilege.setOnClickListener {
                listener?.onOpenPrivilege()
            }
        }
    }

    private fun updateCountdown(holder: KtvFamilyPrivilegeAdapter.PrivilegeViewHolder, privilege: KtvFamilyRoomPrivilege) {
        // A recycled holder may still carry the timer of its previous item; cancelling it first
        // stops both from updating the same text view.
        holder.countDownTimer?.cancel()
        holder.countDownTimer = null
        val upperLimitStatus = privilege.upperLimitStatus
        if (upperLimitStatus != null) {
            // Remaining time in ms on the elapsed clock, e.g. expiry 100000 and now 40000 gives
            // 60000, so the timer runs 60 s with one tick per second.
            val diff = upperLimitStatus.expiredElapsedTime - SystemClock.elapsedRealtime()
            if (upperLimitStatus.needShowCountdown()) {
                holder.tvPrivilegeCountdown.visibility = View.VISIBLE
                holder.tvOpenPrivilege.visibility = View.GONE
                // A zero or negative diff makes CountDownTimer finish at once, which hides both
                // views.
                holder.countDownTimer = object : CountDownTimer(diff, 1000L) {
                    override fun onTick(millisUntilFinished: Long) {
                        val countdown = OnlineUtils.formatCountdown(millisUntilFinished)
                        holder.tvPrivilegeCountdown.text = ResourceUtils.getString(R.string.user_list_ktv_family_privilege_countdown, countdown)
                    }

                    // When the countdown ends, neither the countdown nor the open button is shown.
                    override fun onFinish() = hidePrivilegeViews(holder)
                }.apply {
                    start()
                }
            } else {
                holder.tvPrivilegeCountdown.visibility = View.GONE
                holder.tvOpenPrivilege.visibility = View.VISIBLE
                // upperLimitStatus is non-null in this branch; the button stays visible but is
                // disabled unless the user is allowed to open the privilege.
                holder.tvOpenPrivilege.isEnabled = privilege.upperLimitStatus?.isUserHasOpenPrivilege() ?: false
            }
            // Runs after either branch: an opening privilege whose expiry has already passed hides
            // both views, overriding the visibility just set.
            if (upperLimitStatus.isPrivilegeOpening() && diff <= 0)
                hidePrivilegeViews(holder)
        }
    }

    private fun hidePrivilegeViews(holder: KtvFamilyPrivilegeAdapter.PrivilegeViewHolder) {
        holder.tvPrivilegeCountdown.visibility = View.GONE
        holder.tvOpenPrivilege.visibility = View.GONE
    }


    class PrivilegeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val rootView by bindView<View>(R.id.root_view)
        val ivFamilyCover by bindView<ImageView>(R.id.family_cover)
        val tvFamilyName by bindView<TextView>(R.id.family_name)
        val tvFamilyOnlineNumber by bindView<TextView>(R.id.family_online_number)
        val tvPrivilegeCountdown by bindView<TextView>(R.id.open_privilege_count_down)
        val tvOpenPrivilege by bindView<TextView>(R.id.open_privilege)

        /**
         * Owned by this holder; non-null only while a countdown is running for the bound item.
         */
        var countDownTimer: CountDownTimer? = null

        var boundPrivilege: KtvFamilyRoomPrivilege? = null

    }

    /**
     * Receives taps on the open button; because the adapter's listener is nullable, taps do
     * nothing when none is given.
     */
    interface PrivilegeListener {
        fun onOpenPrivilege()
    }

    companion object
}
