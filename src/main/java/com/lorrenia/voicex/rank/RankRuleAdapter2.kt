/*
 * Item adapter for a rank-rule header row that shows a per-second countdown and hands the rule to
 * ruleClick when the enter icon is tapped. Binding computes the remaining seconds, stores the rule
 * on the holder and logs an event. Each holder owns one RxJava timer, which startCountdown
 * disposes before starting a new one and b disposes and clears.
 */
package com.lorrenia.voicex.rank

import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.quavarex.lego.d_2
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.ktvlib.R
import com.lorrenia.quasato.ktv.bean.RankRuleBean
import com.lorrenia.voicex.util.DurationFormatter
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

class RankRuleAdapter2(private val rankType: String?, private val logSource: String?, val ruleClick: (RankRuleBean) -> Unit) : d_2<RankRuleAdapter2.RankRuleHolder, RankRuleAdapter2.RankRuleModel>() {
    /**
     * Stores the rule and starts the countdown on every bind, so a rebound holder restarts its
     * timer from the freshly computed remainder.
     */
    override fun a(holder: RankRuleHolder, model: RankRuleModel) {
        // seconds left until the end time, based on the server time and the elapsed device time
        holder.startCountdown(model.endTime - (model.serverTime + SystemClock.elapsedRealtime() / 1000))
        holder.rankRule = model.rankRule
        // Logs on each bind, so rebinding the same row logs again; any rankType other than "week",
        // including null, logs the month event.
        EventLogger.get().logEvent("party_room", if (rankType == "week") "room_rank_week_des" else "room_rank_month_des", logSource, null)
    }

    /**
     * Inflates without attaching to the parent, leaving attachment to RecyclerView.
     */
    override fun a(vp: ViewGroup): RankRuleHolder {
        return RankRuleHolder(LayoutInflater.from(vp.context).inflate(R.layout.item_room_user_rank_head, vp, false))
    }

    /**
     * Stops this holder's countdown and drops the reference; holder may be null, so both steps are
     * null-safe.
     */
    override fun b(holder: RankRuleHolder?) {
        super.b(holder)
        holder?.countdownDisposable?.dispose()
        holder?.countdownDisposable = null
    }

    /**
     * Times are in seconds, compared in the binding against SystemClock.elapsedRealtime() divided
     * by 1000.
     */
    class RankRuleModel(@JvmField var rankRule: RankRuleBean?, @JvmField var startTime: Long, @JvmField var endTime: Long, @JvmField var serverTime: Long)

    /**
     * Inner class so the click listener can reach the adapter's ruleClick; the listener is set
     * once and reads rankRule at click time, so rebinding only has to replace rankRule.
     */
    inner class RankRuleHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val tvHeaderCountDownTxt by bindView<TextView>(R.id.countdown_time_txt)
        private val ivEnter by bindView<ImageView>(R.id.tip_enter)
        var rankRule: RankRuleBean? = null
        var countdownDisposable: Disposable? = null

        init {
            // Does nothing until a bind has stored a non-null rule.
            ivEnter.setOnClickListener {
                rankRule?.let { info -> ruleClick.invoke(info) }
            }
        }

        /**
         * Disposes any earlier countdown first so a recycled holder never runs two timers writing
         * to the same text.
         */
        fun startCountdown(time: Long) {
            countdownDisposable?.dispose()
            // Zero or negative time starts nothing and leaves the text as it was before this bind.
            if (time > 0) {
                // Emits 0 to time-1 at one-second steps with no initial delay and shows time minus
                // the tick, so time 3 shows 3, 2, then 1; updates run on the main thread because
                // they touch a view.
                countdownDisposable = Observable.intervalRange(0, time, 0, 1, TimeUnit.SECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnNext { second ->
                            tvHeaderCountDownTxt.text = ResourceUtils.getString(R.string.voicex_countdown, DurationFormatter.formatDuration(time - second))
                        }
                        .doOnComplete {
                            // Shows 0 once the range completes after its last tick.
                            tvHeaderCountDownTxt.text = ResourceUtils.getString(R.string.voicex_countdown, DurationFormatter.formatDuration(0))
                        }
                        .subscribe()
            }
        }
    }
}
