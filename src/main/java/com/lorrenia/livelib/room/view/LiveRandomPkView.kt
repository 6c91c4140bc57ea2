/*
 * Shows a random PK matching bar, hidden by default, whose status text, action button and
 * countdown follow callbacks from the PkStateManager instance returned by its provider. The view
 * registers itself as a listener when constructed. Each state callback calls one show method that
 * makes the bar visible and toggles its child views, while onHidden collapses it. A click on the
 * action button acts on the manager's state at that moment.
 */
package com.lorrenia.livelib.room.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.livelib.R
import com.lorrenia.livelib.room.pk.PkStateManager

class LiveRandomPkView : LinearLayout, PkStateManager.PkStateListener {

    private val mRandomPkStatusTxv by bindView<TextView>(R.id.live_random_pk_status_txv)
    private val mRandomPkActionTxv by bindView<TextView>(R.id.live_random_pk_action_txv)
    private val mRandomPkTimeTxv by bindView<TextView>(R.id.live_random_pk_times_txv)

    constructor(context: Context) : this(context, null) {}
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0) {}
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {

        LayoutInflater.from(context).inflate(R.layout.live_random_pk_layout, this, true)
        // Starts collapsed so nothing shows until a state callback arrives.
        visibility = View.GONE

        // The action depends on the manager's state at click time, not on which show method ran
        // last; in any other state the click does nothing.
        mRandomPkActionTxv.setOnClickListener { v ->
            when (PkStateManager.PkStateManagerProvider.get().state) {
                PkStateManager.PkState.QUEUE -> PkStateManager.PkStateManagerProvider.get().leaveQueue(v.context.getString(R.string.live_btn_leave_room))
                PkStateManager.PkState.FINISH -> PkStateManager.PkStateManagerProvider.get().sendJoinRoom()
                PkStateManager.PkState.RANDOM_SEARCHING -> PkStateManager.PkStateManagerProvider.get().cancelPkRandonMatch()
                else -> {

                }
            }
        }
        PkStateManager.PkStateManagerProvider.get().addStateListener(this)
    }

    /**
     * Hides the action button but does not reset its text or background, so those keep the values
     * from the previous state.
     */
    private fun showStartCountdown() {
        visibility = View.VISIBLE
        mRandomPkActionTxv.visibility = View.GONE
        mRandomPkTimeTxv.visibility = View.VISIBLE
        mRandomPkStatusTxv.text = ResourceUtils.getString(R.string.live_random_pk_start_in)
    }

    private fun showQueuedState() {
        visibility = View.VISIBLE
        mRandomPkActionTxv.setBackgroundResource(R.drawable.live_random_pk_quit_btn_bg)
        mRandomPkActionTxv.visibility = View.VISIBLE
        mRandomPkTimeTxv.visibility = View.GONE
        mRandomPkStatusTxv.text = ResourceUtils.getString(R.string.live_random_pk_in_queue)
        mRandomPkActionTxv.text = ResourceUtils.getString(R.string.live_random_pk_leave)
    }

    private fun showFinishCountdown() {
        visibility = View.VISIBLE
        mRandomPkActionTxv.setBackgroundResource(R.drawable.live_random_pk_join_btn_bg)
        mRandomPkActionTxv.visibility = View.VISIBLE
        mRandomPkTimeTxv.visibility = View.VISIBLE
        mRandomPkStatusTxv.text = ResourceUtils.getString(R.string.live_random_pk_finish_in)
        mRandomPkActionTxv.text = ResourceUtils.getString(R.string.live_random_pk_join)
    }

    /**
     * Uses the same quit background as the queued state, with different texts; the time view is
     * hidden, so ticks are ignored while searching.
     */
    private fun showSearchingState() {
        visibility = View.VISIBLE
        mRandomPkActionTxv.setBackgroundResource(R.drawable.live_random_pk_quit_btn_bg)
        mRandomPkActionTxv.visibility = View.VISIBLE
        mRandomPkTimeTxv.visibility = View.GONE
        mRandomPkStatusTxv.text = ResourceUtils.getString(R.string.live_random_pk_search)
        mRandomPkActionTxv.text = ResourceUtils.getString(R.string.live_random_pk_quit)
    }


    override fun onReset() {

    }

    override fun onQueued() {
        showQueuedState()
    }

    override fun onHidden() {
        visibility = View.GONE
    }

    override fun onStartCountdown() {
        showStartCountdown()
    }

    override fun onFinishCountdown() {
        showFinishCountdown()
    }

    override fun onSearching() {
        showSearchingState()
    }

    /**
     * Only the start and finish countdown states make the time view visible, so only they show
     * ticks. The tick is in seconds and is scaled to milliseconds for formatCountdown.
     */
    override fun onCountdownTick(countdown: Long) {
        if (mRandomPkTimeTxv.visibility == View.VISIBLE) {
            mRandomPkTimeTxv.text = formatCountdown(countdown * 1000)
        }
    }


    /**
     * Takes milliseconds and drops any partial second; zero, negative or sub-second input gives
     * 00:00:00. Under an hour the hour part is a fixed 00, so 125000 gives 00:02:05. At an hour or
     * more, 3725000 gives 3725 seconds and 62 minutes, so hour 1, minute 2 and 01:02:05; hours are
     * padded to two digits but not capped.
     */
    private fun formatCountdown(time: Long): String {

        if (0 >= time) return "00:00:00"

        val seconds = time / 1000
        if (seconds == 0L) return "00:00:00"
        val secondsOfHour = seconds % 60
        val minutes = seconds / 60
        val result = StringBuilder()
        result.append(if (secondsOfHour < 10) "0" else "")
        result.append(secondsOfHour)
        val sec = result.toString()
        return if (60 > minutes) {
            result.setLength(0)
            result.append("00:")
            result.append(if (minutes < 10) "0" else "")
            result.append(minutes)
            result.append(":").append(sec)
            result.toString()
        } else {
            val minutesOfHour = minutes % 60
            val hour = minutes / 60
            result.setLength(0)
            result.append(if (hour < 10) "0" else "")
            result.append(hour)
            result.append(":").append(if (minutesOfHour < 10) "0" else "")
            result.append(minutesOfHour).append(":").append(sec)
            result.toString()
        }
    }

}
