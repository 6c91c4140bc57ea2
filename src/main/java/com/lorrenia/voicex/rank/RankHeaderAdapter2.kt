/*
 * Renders the rank list header: the top three users in fixed slots, plus an optional countdown to
 * the end of the ranking period. bindItem fills each slot, then, unless hideCountdown is set,
 * works out the seconds left and hands them to the holder's startCountdown. The holder keeps the
 * running Rx subscription in countdownDisposable, and recycleViewHolder disposes it so a recycled
 * header stops updating its text.
 */
package com.lorrenia.voicex.rank

import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.quavarex.lego.d_2
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.ktvlib.R
import com.lorrenia.quasato.ktv.bean.RankUserBean
import com.lorrenia.voicex.util.DurationFormatter
import com.lorrenia.voicex.view.RankHeaderUserItemView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.Flowable
import java.util.concurrent.TimeUnit

class RankHeaderAdapter2(private val pageName: String, private val sourceName: String, private var hideCountdown: Boolean) :
    d_2<RankHeaderAdapter2.RankHeaderViewHolder, RankHeaderAdapter2.RankHeaderModel>() {

    override fun a(parent: ViewGroup): RankHeaderViewHolder {
        return createViewHolder(parent)
    }

    override fun a(holder: RankHeaderViewHolder, model: RankHeaderModel) {
        bindItem(holder, model)
    }

    override fun b(holder: RankHeaderViewHolder?) {
        recycleViewHolder(holder)
    }

    /**
     * Disposes and clears the countdown after calling super.b; otherwise the interval would keep
     * writing to a view that may be rebound to other data.
     */
    fun recycleViewHolder(holder: RankHeaderViewHolder?) {
        super.b(holder)
        holder?.countdownDisposable?.dispose()
        holder?.countdownDisposable = null
    }

    fun bindItem(viewHolder: RankHeaderViewHolder, model: RankHeaderModel) {
        // Slots are filled by index 0 to 2. If the list has fewer than three users, the remaining
        // slots get default data, and users beyond the third are ignored.
        for (i in 0 until 3) {
            val item = when (i) {
                0 -> viewHolder.firstItemView
                1 -> viewHolder.secondItemView
                else -> viewHolder.thirdItemView
            }
            val user = model.rankUsers.getOrNull(i)
            if (user != null) {
                item.bind(user, i, pageName, sourceName)
            } else {
                item.setDefaultData(i)
            }
        }
        if (!hideCountdown) {
            // Seconds left until the end time
            val nowTime = model.serverOffset + (SystemClock.elapsedRealtime() / 1000)
            // endTime must be in seconds in the same timebase as nowTime. With serverOffset 1000
            // and elapsedRealtime 5000 ms, nowTime is 1005, so an endTime of 1065 gives 60
            // seconds.
            viewHolder.startCountdown(model.endTime - nowTime)
        } else {
            // INVISIBLE rather than GONE keeps the space of the text in the layout.
            viewHolder.countdownText.visibility = View.INVISIBLE
        }
    }

    fun createViewHolder(viewGroup: ViewGroup): RankHeaderViewHolder {
        val viewItem = LayoutInflater.from(viewGroup.context).inflate(R.layout.item_rank_user_header, viewGroup, false)
        return RankHeaderViewHolder(viewItem)
    }

    companion object {
    }

    class RankHeaderModel(
        @JvmField var rankUsers: List<RankUserBean>,
        @JvmField var startTime: Long,
        @JvmField var endTime: Long,
        @JvmField var serverOffset: Long
    )

    class RankHeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val firstItemView: RankHeaderUserItemView = itemView.findViewById(R.id.rank_header_item_view_first)
        val secondItemView: RankHeaderUserItemView = itemView.findViewById(R.id.rank_header_item_view_second)
        val thirdItemView: RankHeaderUserItemView = itemView.findViewById(R.id.rank_header_item_view_third)
        val countdownText: TextView = itemView.findViewById(R.id.tv_rank_countdown_tips)

        /**
         * Set only when a countdown with a positive time starts; recycleViewHolder disposes and
         * clears it.
         */
        var countdownDisposable: Disposable? = null

        fun startCountdown(time: Long) {
            countdownText.visibility = View.VISIBLE
            // The previous timer is disposed first, so rebinding never runs two timers on one
            // text. If time is zero or negative, no timer starts and the text keeps what it last
            // showed.
            countdownDisposable?.dispose()
            if (time > 0) {
                // intervalRange emits 0 to time-1, one per second, starting at once. With time 60
                // the text shows 60, 59 … 1, and then the completion handler shows 0.
                countdownDisposable = Flowable.intervalRange(0L, time, 0L, 1L, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread())
                    .doOnNext(Consumer<Long> { progress -> countdownText.text = ResourceUtils.getString(R.string.voicex_countdown, DurationFormatter.formatDuration(time - progress)) })
                    .doOnComplete(Action { countdownText.text = ResourceUtils.getString(R.string.voicex_countdown, DurationFormatter.formatDuration(0)) })
                    .subscribe()
            }
        }
    }
}
