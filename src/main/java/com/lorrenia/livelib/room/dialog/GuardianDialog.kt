/*
 * Shows the host's current guardian in a bottom-anchored mask dialog and lets the user outbid
 * them. configureWindow finds the views, wires the clicks and fills them from the guardian that
 * LiveManager holds; updateGuardian refills them later. A tap on the avatar hands the first valid
 * angel to the listener as a user. The bid button posts the current price plus the increment. On
 * success the dialog stores the user as the new guardian in LiveManager, lowers the gold balance,
 * notifies the listener and closes.
 */
package com.lorrenia.livelib.room.dialog

import android.app.Activity
import android.view.Gravity
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.TextView
import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.framework.utils.StringUtils
import com.lorrenia.framework.utils.showToastResId
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.live.config.AppConfig
import com.lorrenia.livelib.R
import com.lorrenia.livelib.network.LiveApiRepository
import com.lorrenia.quasato.ktv.bean.GuardianBean
import com.lorrenia.quasato.live.manager.LiveManager
import com.lorrenia.quasato.online.bean.BiddingBean
import com.lorrenia.quasato.online.bean.BiddingResponseBean
import com.lorrenia.quasato.online.smgateway.bean.UserInfo
import com.lorrenia.quasato.user.UserManager

/**
 * The live host's guardian: who guards the host now (a tap opens the angel's card) and the button
 * that outbids them for the current price and one raise; a bid that the server takes makes the user
 * the angel and takes the gold from the balance.
 */
class GuardianDialog(activity: Activity, private var listener: GuardianDialogListener?) : MaskDialog(activity), View.OnClickListener {

    /**
     * onDismissed fires from onDismiss; the other callbacks come from the avatar tap and a
     * successful bid.
     */
    interface GuardianDialogListener {
        fun onGuardianSelected(guardian: GuardianBean)
        fun onUserSelected(user: UserInfo)
        fun onDismissed()
        fun onGuardIntent()
    }

    /**
     * The last bean passed to updateGuardian; both the avatar tap and the bid read it.
     */
    private var guardian: GuardianBean? = null
    private var avatarView: ImageView? = null
    private var nameView: TextView? = null
    private var priceView: TextView? = null

    override fun getLayoutId(): Int = R.layout.live_dialog_guardian

    override fun getGravity(): Int = Gravity.BOTTOM

    override fun configureWindow(window: Window?) {
        window ?: return
        avatarView = window.findViewById(R.id.iv_guard_avatar)
        nameView = window.findViewById(R.id.txt_guard_name)
        priceView = window.findViewById(R.id.txt_guard_price)
        avatarView?.setOnClickListener(this)
        window.findViewById<View>(R.id.btn_guard).setOnClickListener(this)
        // The views are found only here, so an updateGuardian call before this stores the bean but
        // sets no view.
        updateGuardian(LiveManager.getGuardian())
    }

    fun updateGuardian(bean: GuardianBean?) {
        guardian = bean
        // Only the first angel marked valid is shown; with none, the name falls back to the "none"
        // string and the avatar to the default head.
        val angel = bean?.angels?.firstOrNull { it.valid }
        nameView?.text = angel?.stageName ?: activity?.getString(R.string.live_guard_none)
        // The price shown is what the next bid costs, current plus increment cut to an integer,
        // e.g. 120 + 10 shows "130"; without a bean it is blank.
        priceView?.text = bean?.let { (it.current + it.increment).toInt().toString() } ?: ""
        avatarView?.let { ImageLoader2.with(it).load(angel?.avatar).placeholder(R.drawable.default_head).into(it) }
    }

    override fun onClick(v: View) {
        if (v.id == R.id.iv_guard_avatar) {
            // Without a valid angel the tap does nothing.
            val angel = guardian?.angels?.firstOrNull { it.valid } ?: return
            listener?.onUserSelected(UserInfo(StringUtils.toLong(angel.userID), angel.stageName))
        } else if (v.id == R.id.btn_guard) {
            bid()
        }
    }

    private fun bid() {
        // Without a loaded guardian, the cost comes from a fresh GuardianBean's current and
        // increment.
        val current = guardian ?: GuardianBean()
        val bidding = BiddingBean().apply { cost = current.current + current.increment }
        val subscriber = object : ApiSubscriber<BiddingResponseBean>() {
            override fun onData(data: BiddingResponseBean?) {
                // The balance drops locally by the bid's cost, e.g. 500 minus 130 leaves 370,
                // before the current user is looked up.
                AppConfig.holder.setGoldBalance((AppConfig.holder.getGoldBalance() - bidding.cost).toLong())
                val user = UserManager.instance.getCurrentUser() ?: return
                // The new guardian's price is the cost just paid, its star light comes from the
                // response (0 when absent), and its only angel is the current user.
                val bean = GuardianBean().apply {
                    this.current = bidding.cost
                    this.starLight = data?.starLight ?: 0f
                    this.angels = arrayOf(GuardianBean.UserBean(user))
                }
                // Stored before the listener runs, so readers of LiveManager already see the user
                // as guardian.
                LiveManager.setGuardian(bean)
                listener?.onGuardianSelected(bean)
                listener?.onGuardIntent()
                dismiss()
            }

            override fun showError(code: Int, message: String?) {
                // Server errors and network failures show the same toast and leave the price and
                // balance as they were.
                showToastResId(R.string.live_guard_failed)
            }

            override fun onNetworkError() {
                showToastResId(R.string.live_guard_failed)
            }

            override fun onFinish() {}
        }
        // The bid goes to the current host, whose id LiveManager holds as a string.
        LiveApiRepository.postLiveRoomBidding(StringUtils.toLong(LiveManager.getBroadcasterId()), bidding, subscriber)
    }

    override fun onDismiss(dialog: android.content.DialogInterface) {
        super.onDismiss(dialog)
        // Cleared after onDismissed, so the listener is told only once.
        listener?.onDismissed()
        listener = null
    }
}
