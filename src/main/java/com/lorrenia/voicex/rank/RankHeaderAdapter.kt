/*
 * Draws the top three rooms of a ranking and a live countdown to the ranking's end. Binding fills
 * three fixed item views from the model's list by position. It then either starts the holder's
 * per-second countdown or hides the countdown text when hideCountdown is set. The countdown is an
 * Rx subscription owned by the holder: startCountdown disposes the previous one before starting a
 * new one, and the b override disposes and clears it, so one holder does not keep two timers
 * writing into the same TextView.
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
import com.lorrenia.quasato.ktv.bean.RankRoomBean
import com.lorrenia.voicex.util.DurationFormatter
import com.lorrenia.voicex.view.RankHeaderRoomItemView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.Flowable
import java.util.concurrent.TimeUnit

class RankHeaderAdapter(
    private val page: String,
    private val pageSource: String?,
    private var hideCountdown: Boolean
) : d_2<RankHeaderAdapter.RankHeaderViewHolder, RankHeaderAdapter.RankHeaderModel>() {
    override fun a(viewHolder: RankHeaderViewHolder, model: RankHeaderModel) {
        // Slots 0, 1 and 2 map to the first, second and third item views.
        for(i in 0..2) {
            val view = when(i) {
                0-> viewHolder.firstItemView
                1-> viewHolder.secondItemView
                2-> viewHolder.thirdItemView
                else -> viewHolder.firstItemView
            }
            // getOrNull copes with a short list: with two rooms, slots 0 and 1 get bindData and
            // slot 2 gets setDefaultData(2).
            val item = model.list.getOrNull(i)
            if (item!=null) {
                view.bindData(item, i, page, pageSource)
            }else {
                view.setDefaultData(i)
            }
        }

        if(!hideCountdown) {
            // Remaining seconds is endTime minus the server-adjusted now, where now is
            // elapsedRealtime in whole seconds plus serverTimeOffset; for example endTime 10000,
            // offset 9000 and elapsedRealtime 400000 ms give 10000 - (9000 + 400) = 600.
            val timeSec = model.endTime - (model.serverTimeOffset+SystemClock.elapsedRealtime()/1000)
            viewHolder.startCountdown(timeSec)
        }else {
            viewHolder.countdownView.visibility = View.INVISIBLE
        }
    }

    override fun b(holder: RankHeaderViewHolder?) {
        super.b(holder)
        // Disposing stops the timer so it no longer writes into this holder's countdown text;
        // nulling it keeps startCountdown from disposing it a second time.
        holder?.countdownDisposable?.dispose()
        holder?.countdownDisposable = null
    }

    override fun a(viewGroup: ViewGroup): RankHeaderViewHolder {
        val view = LayoutInflater.from(viewGroup.context).inflate(R.layout.item_rank_room_header, viewGroup, false)
        return RankHeaderViewHolder(view)
    }

    /**
     * endTime is compared against a seconds value, and serverTimeOffset shifts the device's
     * elapsed clock onto the same time base.
     */
    class RankHeaderModel(@JvmField var list: List<RankRoomBean>, @JvmField var startTime:Long, @JvmField var endTime:Long, @JvmField var serverTimeOffset: Long)

    class RankHeaderViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        var countdownDisposable: Disposable? = null
        val firstItemView = itemView.findViewById<RankHeaderRoomItemView>(R.id.rank_header_item_view_first)
        val secondItemView = itemView.findViewById<RankHeaderRoomItemView>(R.id.rank_header_item_view_second)
        val thirdItemView = itemView.findViewById<RankHeaderRoomItemView>(R.id.rank_header_item_view_third)
        val countdownView = itemView.findViewById<TextView>(R.id.tv_rank_countdown_tips)

        /**
         * Makes the text visible and drops any running timer first; for zero or negative input no
         * new timer is started.
         */
        fun startCountdown(totalSeconds: Long) {
            countdownView.visibility = View.VISIBLE
            countdownDisposable?.dispose()

            if (totalSeconds > 0) {
                // Emits 0 through totalSeconds-1, the first at once and then one per second; each
                // tick shows totalSeconds-t on the main thread, so an input of 3 shows 3, 2, 1,
                // and completion writes a zero duration.
                countdownDisposable = Flowable.intervalRange(0L, totalSeconds, 0L, 1L, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnNext(Consumer<Long> { t ->
                        countdownView.text = ResourceUtils.getString(R.string.voicex_countdown, DurationFormatter.formatDuration(totalSeconds-t))
                    })
                    .doOnComplete(Action {
                        countdownView.text = ResourceUtils.getString(R.string.voicex_countdown, DurationFormatter.formatDuration(0))
                    })
                    .subscribe()
            }
        }
    }

    companion object

}
