/*
 * Binds a DataBean into a header card showing the daily and weekly point totals, up to two weekly
 * milestone icons and a daily progress bar with one icon per daily milestone. Each icon URL is the
 * TaskIconUrls base plus "/" and openedIcon when status is 2, or notOpenedIcon otherwise. Clicks
 * go to the single shared listener: status 1 reaches onPointClick, status 0 reaches onAwardClick.
 * The notations and positions arrays are loaded once per adapter, overwritten on every bind and
 * then handed to the progress bar. Daily icons with status 1 shake in a self-rescheduling timer
 * chain while visible.
 */
package com.lorrenia.quasato.task.top

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.RotateAnimation
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.quavarex.lego.d_2
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ScreenUtils
import com.lorrenia.framework.utils.ext.setMargin
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.quasato.R
import com.lorrenia.quasato.task.bean.AwardsBean
import com.lorrenia.quasato.task.bean.DataBean
import com.lorrenia.quasato.task.bean.PointsBean
import com.lorrenia.quasato.task.view.TaskIconUrls
import com.lorrenia.quasato.task.view.TaskProgressBar
import com.lorrenia.quasato.view.ChangeVisibleImageView
import java.util.TimerTask

class TaskTopAdapter : d_2<RecyclerView.ViewHolder, Any>() {
    /**
     * Index i is written for each daily point, so the daily list must not be longer than these
     * resource arrays.
     */
    private val notations = ResourceUtils.getStringArray(R.array.task_progress_bar_notations)
    private val positions = ResourceUtils.getIntArray(R.array.task_progress_bar_positions)
    /**
     * When null, every click handler does nothing because all calls go through safe calls.
     */
    var listener: TaskTopListener? = null

    override fun a(group: ViewGroup): RecyclerView.ViewHolder = newViewHolder(group)

    override fun a(holder: RecyclerView.ViewHolder, item: Any) {
        bindData(holder as TaskTopViewHolder, item as DataBean)
    }

    /**
     * attachToRoot is false because the RecyclerView attaches the item view itself.
     */
    fun newViewHolder(viewGroup: ViewGroup): TaskTopViewHolder = TaskTopViewHolder(LayoutInflater.from(viewGroup.context).inflate(R.layout.item_task_top, viewGroup, false))

    fun bindData(holder: TaskTopViewHolder, dataBean: DataBean) {
        // A null anywhere in the chain sets null text, which a TextView shows as empty.
        holder.valueText.text = dataBean.data?.dailyPoints?.value?.toString()
        holder.weeklyText.text = dataBean.data?.weeklyPoints?.value?.toString()
        // Only the first two weekly entries are shown; any further entries are ignored.
        dataBean.data?.weeklyPoints?.pointsList?.let {
            if (it.size >= 1) {
                holder.firstPointText.text = it[0]?.value
                holder.firstStatusText.text = it[0]?.statusDes
                val bean = dataBean.data?.weeklyPoints?.pointsList?.get(0)
                val firstUrl = if (bean?.status == 2) {
                    TaskIconUrls.getIconBaseUrl() + "/" + bean.openedIcon
                } else {
                    TaskIconUrls.getIconBaseUrl() + "/" + bean?.notOpenedIcon
                }
                ImageLoader2.with(holder.itemView.context).load(firstUrl).centerInside().into(holder.firstImage)
                if (bean != null) {
                    // With null awards this passes null, which removes any click listener left
                    // from an earlier bind.
                    holder.firstImage.setOnClickListener(bean.awards?.let { FirstPointClickListener(it, this, holder, bean) })
                }
            }
            if (it.size >= 2) {
                holder.secondPointText.text = it[1]?.value
                holder.secondStatusText.text = it[1]?.statusDes
                val bean = dataBean.data?.weeklyPoints?.pointsList?.get(1)
                val secondUrl = if (bean?.status == 2) {
                    TaskIconUrls.getIconBaseUrl() + "/" + bean.openedIcon
                } else {
                    TaskIconUrls.getIconBaseUrl() + "/" + bean?.notOpenedIcon
                }
                ImageLoader2.with(holder.itemView.context).load(secondUrl).centerInside().into(holder.secondImage)
                if (bean != null) {
                    holder.secondImage.setOnClickListener(bean.awards?.let { SecondPointClickListener(it, this, holder, bean) })
                }
            }
        }
        val pointsList = dataBean.data?.dailyPoints?.pointsList
        // A null list counts as size 0, so both null and empty lists skip the progress section.
        val pointsBeanSize = pointsList?.size ?: 0
        pointsList?.let { list ->
            if (pointsBeanSize == 0) return
            var maxValue = 0
            var currentValue = 0
            list.let {
                // The last entry's value sets the bar maximum and falls back to 100 when null; the
                // value is a string, so a non-numeric value makes toInt throw.
                maxValue = it[pointsBeanSize - 1].value?.toInt() ?: 100
                currentValue = dataBean.data?.dailyPoints?.value ?: 0
            }
            // Clearing first keeps a recycled holder from stacking icons from several binds.
            holder.progressImgLayout.removeAllViews()
            for (i in 0 until pointsBeanSize) {
                val bean = dataBean.data?.dailyPoints?.pointsList?.get(i)
                // For example, a value of "30" stores notation "30" and position 30, and a null
                // bean stores "100" and 100.
                notations[i] = bean?.value ?: "100"
                positions[i] = bean?.value?.toInt() ?: 100
                // an indicator never sits past its own notation value
                if (positions[i] > notations[i].toInt()) {
                    positions[i] = notations[i].toInt()
                }
                val layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                // Each icon is a fixed 40dp square regardless of the WRAP_CONTENT values passed
                // above.
                layoutParams.width = ResourceUtils.dpToPx(40)
                layoutParams.height = ResourceUtils.dpToPx(40)
                val imageView = ChangeVisibleImageView(holder.itemView.context)
                imageView.layoutParams = layoutParams
                imageView.setMargin(ResourceUtils.dpToPx(1), ResourceUtils.dpToPx(1), ResourceUtils.dpToPx(1), ResourceUtils.dpToPx(3))
                if (bean?.status == 2) ImageLoader2.with(imageView.context).load(TaskIconUrls.getIconBaseUrl() + "/" + bean.openedIcon).centerInside().into(imageView) else ImageLoader2.with(imageView.context).load(TaskIconUrls.getIconBaseUrl() + "/" + bean?.notOpenedIcon).centerInside().into(imageView)
                imageView.setOnClickListener {
                    // The list is read again at click time by index i, so the click uses whatever
                    // entry is there then, not the bean captured at bind time.
                    dataBean.data?.dailyPoints?.pointsList?.get(i)?.let {
                        if (it.status == 1) listener?.onPointClick(it)
                        else if (it.status == 0) listener?.onAwardClick(holder, it.awards ?: return@let)
                    }
                }
                val linearLayout = LinearLayout(holder.itemView.context)
                val linearLayoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                // in RTL layouts the icon offsets are mirrored
                if (ResourceUtils.isRtl()) {
                    // In RTL the same offsets are negated, and the 20dp shift is added rather than
                    // subtracted.
                    linearLayout.x = if (i == pointsBeanSize - 1) {
                        -(ScreenUtils.getScreenWidth() - ResourceUtils.dpToPx(88)).toFloat()
                    } else {
                        -((ScreenUtils.getScreenWidth() - ResourceUtils.dpToPx(48)) * ((bean?.value?.toFloat() ?: 0.toFloat()) / maxValue)) + ResourceUtils.dpToPx(20)
                    }
                } else {
                    // The last icon is pinned at screen width minus 88dp. Each other icon sits at
                    // its share of the value range across screen width minus 48dp, shifted 20dp
                    // back. For example, with a 1080px screen at 3px per dp, value 50 and max 100,
                    // x is 936 × 0.5 − 60 = 408, and the last icon sits at 816.
                    linearLayout.x = if (i == pointsBeanSize - 1) {
                        (ScreenUtils.getScreenWidth() - ResourceUtils.dpToPx(88)).toFloat()
                    } else {
                        (ScreenUtils.getScreenWidth() - ResourceUtils.dpToPx(48)) * ((bean?.value?.toFloat() ?: 0.toFloat()) / maxValue) - ResourceUtils.dpToPx(20)
                    }
                }
                linearLayout.layoutParams = linearLayoutParams
                bean?.let {
                    // Only status 1 icons get the shake behaviour; the others stay still.
                    if (it.status == 1) {
                        imageView.setChangeVisibleListener(object : ChangeVisibleImageView.ChangeVisibleListener {
                            override fun onVisible() {
                                invokeShake(imageView, true)
                            }

                            override fun onInvisible() {
                                // Clearing the animation and cancelling the scheduled tasks stops
                                // the shake chain while the icon is not visible.
                                imageView.clearAnimation()
                                imageView.cancelTasks()
                            }
                        })
                    }
                }
                linearLayout.addView(imageView)
                linearLayout.background = ResourceUtils.getDrawable(R.drawable.icon_task_img_border)
                holder.progressImgLayout.addView(linearLayout)
            }
            // The bar never shows past its maximum; for example, current 150 with max 100 shows
            // 100.
            val current = if (currentValue > maxValue) maxValue else currentValue
            holder.seekBar.max = maxValue
            holder.seekBar.progress = current
            // These are the adapter-wide arrays, so the bar receives the values written in this
            // bind.
            holder.seekBar.setIndicatorPositions(positions)
            holder.seekBar.setIndicatorNotations(notations)
        }
    }

    /**
     * With single true, the icon shakes once after 1s and then starts the repeating chain at 4s.
     * With false, it shakes immediately and schedules itself again after 3s. Each timer task posts
     * back to the view, so the animation runs on the UI thread.
     */
    private fun invokeShake(imageView: ChangeVisibleImageView, single: Boolean) {
        imageView.clearAnimation()
        if (single) {
            imageView.schedule(object : TimerTask() {
                override fun run() {
                    imageView.post { rotateView(imageView, 10F, 50) }
                }
            }, 1000)
            imageView.schedule(object : TimerTask() {
                override fun run() {
                    imageView.post { invokeShake(imageView, false) }
                }
            }, 4000)
        } else {
            rotateView(imageView, 10F, 50)
            imageView.schedule(object : TimerTask() {
                override fun run() {
                    imageView.post { invokeShake(imageView, false) }
                }
            }, 3000)
        }
    }

    private fun rotateView(view: View, rotation: Float, duration: Long) {
        // Swings from −10° to +10° about the view's centre, 50ms per pass; with reversing repeats
        // the whole shake is 11 passes, about 550ms.
        val rotateAnimation = RotateAnimation(-rotation, rotation, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f)
        rotateAnimation.duration = duration
        rotateAnimation.repeatMode = Animation.REVERSE
        rotateAnimation.repeatCount = 10 // 动画重复的次数
        view.startAnimation(rotateAnimation)
    }

    /**
     * Looks up every child view once, so binds do not repeat findViewById.
     */
    class TaskTopViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val valueText: TextView = view.findViewById(R.id.txt_points_num)
        val weeklyText: TextView = view.findViewById(R.id.txt_weekly_points_num)
        val firstPointText: TextView = view.findViewById(R.id.txt_weekly_points_first_num)
        val secondPointText: TextView = view.findViewById(R.id.txt_weekly_points_second_num)
        val firstStatusText: TextView = view.findViewById(R.id.txt_weekly_points_1st_action_state)
        val secondStatusText: TextView = view.findViewById(R.id.txt_weekly_points_2th_action_state)
        val firstImage: ImageView = view.findViewById(R.id.img_weekly_points_first)
        val secondImage: ImageView = view.findViewById(R.id.img_weekly_points_second)
        val progressImgLayout: FrameLayout = view.findViewById(R.id.task_top_progress_img_layout)
        val seekBar: TaskProgressBar = view.findViewById(R.id.task_top_seek_bar)
    }

    /**
     * Callbacks for point and award clicks; the holder is passed so the receiver can act on that
     * row's views.
     */
    interface TaskTopListener {
        fun onPointClick(point: PointsBean)

        fun onAwardClick(holder: TaskTopViewHolder, awards: AwardsBean)
    }
}
