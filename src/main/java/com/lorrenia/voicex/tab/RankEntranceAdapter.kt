/*
 * Binds ranking entrance beans into the rotating items of RankEntranceSwitcher. The switcher gets
 * its in and out animations and new holders from this adapter, then calls bindItem with each bean.
 * Binding picks a background and label from the type string and fills up to three avatar slots
 * from the bean's URL list, with size, crop and frame depending on whether the type is "rooms".
 * Every bind and every click log the same "rank_enter" event, and a click also hands the bean to
 * the listener. The holder looks up its views once and reverses the drawing order of the three
 * avatar frames so first place is drawn on top.
 */
package com.lorrenia.voicex.tab

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.view.isVisible
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.framework.utils.DensityUtils
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.view.OrderlyLinearLayout
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.ktvlib.R
import com.lorrenia.voicex.bean.RankEntranceBean
import com.lorrenia.voicex.view.RankEntranceSwitcher

/**
 * 排行榜入口
 */
class RankEntranceAdapter(
    listener: OnRankEntranceClickListener? = null
) : RankEntranceSwitcher.SwitcherAdapter<RankEntranceBean, RankEntranceAdapter.RankEntranceHolder>() {

    /**
     * Only the constructor sets this; it is read when an item is clicked, so a null listener means
     * a click only logs.
     */
    var listener: OnRankEntranceClickListener? = listener
        private set

    /**
     * Medal frames for slots 0 to 2, used for every type except "rooms"; indexed by the same
     * position as the URL list.
     */
    private val iconResIds = arrayOf(
        R.drawable.ic_room_rank_list_one,
        R.drawable.ic_room_rank_list_two,
        R.drawable.ic_room_rank_list_three
    )

    /**
     * Frames for the "rooms" type, indexed the same way as iconResIds.
     */
    private val borderResIds = arrayOf(
        R.drawable.rank_room_enter_border_1,
        R.drawable.rank_room_enter_border_2,
        R.drawable.rank_room_enter_border_3
    )

    /**
     * Each call loads a new Animation instance from the resource.
     */
    override fun createInAnimation(ctx: Context): Animation {
        return AnimationUtils.loadAnimation(ctx, R.anim.rank_entrance_in)
    }

    override fun createOutAnimation(ctx: Context): Animation {
        return AnimationUtils.loadAnimation(ctx, R.anim.rank_entrance_out)
    }

    override fun createHolder(context: Context): RankEntranceHolder {
        // Inflated with a null parent, so the inflater ignores the root view's layout_ attributes.
        val view = LayoutInflater.from(context).inflate(R.layout.item_rank_entrance, null)
        return RankEntranceHolder(view)
    }

    override fun bindItem(model: RankEntranceBean, holder: RankEntranceHolder) {
        val type = model.type
        // Only these three type strings set a background and label; any other value leaves both as
        // the holder last had them.
        when (type) {
            "stars" -> {
                holder.bgView.setBackgroundResource(R.drawable.bg_rank_entrance_top_stars)
                holder.contentView.text = ResourceUtils.getString(R.string.voicex_rank_top_stars)
            }
            "gifters" -> {
                holder.bgView.setBackgroundResource(R.drawable.bg_rank_entrance_top_gifters)
                holder.contentView.text = ResourceUtils.getString(R.string.voicex_rank_top_gifters)
            }
            "rooms" -> {
                holder.bgView.setBackgroundResource(R.drawable.bg_rank_entrance_top_rooms)
                holder.contentView.text = ResourceUtils.getString(R.string.voicex_rank_top_rooms)
            }
        }

        val iconUrls = model.data
        // A null or empty list hides all three avatar frames.
        if (iconUrls.isNullOrEmpty()) {
            holder.borderFirst.isVisible = false
            holder.borderSecond.isVisible = false
            holder.borderThird.isVisible = false
        } else {
            val layout = holder.orderlyLayout as ViewGroup
            // Walks every child of lyt_rank, using the loop index both as child position and as
            // URL position. Example: two URLs and three children fill slots 0 and 1 and hide child
            // 2.
            val last = layout.childCount - 1
            (0..last).forEach { index ->
                val view = layout.getChildAt(index)
                if (index < iconUrls.size) {
                    val iconUrl = iconUrls[index]
                    val avatar: ImageView
                    val border: RelativeLayout
                    // Positions past the third slot fall back to the first slot's views.
                    when (index) {
                        0 -> {
                            avatar = holder.avatarFirst
                            border = holder.borderFirst
                        }
                        1 -> {
                            avatar = holder.avatarSecond
                            border = holder.borderSecond
                        }
                        2 -> {
                            avatar = holder.avatarThird
                            border = holder.borderThird
                        }
                        else -> {
                            avatar = holder.avatarFirst
                            border = holder.borderFirst
                        }
                    }
                    // "rooms" avatars are 20dp squares with 1dp rounded corners inside a
                    // borderResIds frame; other types get 25dp circle-cropped avatars inside an
                    // iconResIds medal.
                    if (model.type == "rooms") {
                        val layoutParams = avatar.layoutParams
                        layoutParams.width = DensityUtils.dp2px(20f)
                        layoutParams.height = DensityUtils.dp2px(20f)
                        avatar.layoutParams = layoutParams
                        border.setBackgroundResource(borderResIds[index])
                        ImageLoader2.with(holder.itemView.context).load(iconUrl).transform(RoundedCorners(DensityUtils.dp2px(1f))).into(avatar)
                    } else {
                        val layoutParams = avatar.layoutParams
                        layoutParams.width = DensityUtils.dp2px(25f)
                        layoutParams.height = DensityUtils.dp2px(25f)
                        avatar.layoutParams = layoutParams
                        border.setBackgroundResource(iconResIds[index])
                        ImageLoader2.with(holder.itemView.context).load(iconUrl).circleCrop().into(avatar)
                    }
                    // Shown again here because a bind with an empty list hides the frames.
                    border.isVisible = true
                } else {
                    view.isVisible = false
                }
            }
        }

        // The listener is read at click time, and the click logs the same event as the bind below.
        holder.itemView.setOnClickListener {
            listener?.onRankEntranceClick(model)
            EventLogger.getInstance().logEvent("main_page", "rank_enter", model.type, null)
        }
        // Logged on every bind, so this count follows how often the entrance is bound, not
        // clicked.
        EventLogger.getInstance().logEvent("main_page", "rank_enter", model.type, null)
    }

    interface OnRankEntranceClickListener {
        fun onRankEntranceClick(bean: RankEntranceBean)
    }

    /**
     * Finds every view once at construction; bindItem only reads these fields.
     */
    class RankEntranceHolder(itemView: View) : RankEntranceSwitcher.SwitcherItemHolder(itemView) {
        val bgView: View = itemView.findViewById(R.id.view_rank_entrance_bg)
        val contentView: TextView = itemView.findViewById(R.id.tv_content)
        val borderFirst: RelativeLayout = itemView.findViewById(R.id.rlyt_rank_entrance_border_first)
        val avatarFirst: ImageView = itemView.findViewById(R.id.iv_rank_entrance_avatar_first)
        val borderSecond: RelativeLayout = itemView.findViewById(R.id.rlyt_rank_entrance_border_second)
        val avatarSecond: ImageView = itemView.findViewById(R.id.iv_rank_entrance_avatar_second)
        val borderThird: RelativeLayout = itemView.findViewById(R.id.rlyt_rank_entrance_border_third)
        val avatarThird: ImageView = itemView.findViewById(R.id.iv_rank_entrance_avatar_third)
        val orderlyLayout: OrderlyLinearLayout = itemView.findViewById(R.id.lyt_rank)

        init {
            // Position of the first frame in lyt_rank; the lookup treats the next two children as
            // the second and third frames.
            val indexOfChild = orderlyLayout.indexOfChild(borderFirst)
            orderlyLayout.setChildrenDrawingOrderEnabled(true)
            // 倒序绘制前三个头像，让第一名最后绘制，显示在最上层
            orderlyLayout.setChildOrderLookup(object : OrderlyLinearLayout.ChildOrderLookup {
                // Maps drawing step to child index for the last three steps. Example: three
                // children with the first frame at 0 are drawn as children 2, 1, 0 at steps 0, 1,
                // 2, so child 0 comes last.
                override fun getChildOrder(parent: ViewGroup, childCount: Int, index: Int): Int {
                    return when (index) {
                        childCount - 1 -> indexOfChild
                        childCount - 2 -> indexOfChild + 1
                        childCount - 3 -> indexOfChild + 2
                        else -> index
                    }
                }
            })
        }
    }
}
