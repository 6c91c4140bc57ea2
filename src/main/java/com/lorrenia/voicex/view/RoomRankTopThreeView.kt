/*
 * Shows the top three ranked users as a row of three child ItemViews, built once in init, each
 * with its own badge colour and decoration icon. bindRankList hides the whole row for a null or
 * empty list. Otherwise it binds the first three entries and resets any slot that has no entry.
 * Tapping a slot passes that slot's user to onItemClickListener.
 */
package com.lorrenia.voicex.view

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.lorrenia.common.view.avatar.AvatarView
import com.lorrenia.framework.utils.DensityUtils
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.ktvlib.R
import com.lorrenia.quasato.ktv.bean.RankUserBean

class RoomRankTopThreeView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    companion object

    var onItemClickListener: OnItemClickListener? = null
    /**
     * Colours are in the same order as starIcons and the slot index, and each is parsed with
     * Color.parseColor when its slot is built.
     */
    private val starBgColors =
        arrayOf("#EDAC35", "#91ABC3", "#CE836E")
    private val starIcons =
        arrayOf(R.drawable.ic_room_rank_list_one,
            R.drawable.ic_room_rank_list_two,
            R.drawable.ic_room_rank_list_three
        )


    init {

        // Children are added in rank order so that getChildAt(index) in bindRankList returns the
        // slot for list[index]. Adding any other child view would break that cast.
        for (index in 0..2) {
            val itemView = ItemView(starBgColors[index], starIcons[index], context)
            addView(itemView)
        }
    }

    fun bindRankList(list: List<RankUserBean>?) {
        if (list.isNullOrEmpty()) {
            visibility = View.GONE
        } else {
            visibility = View.VISIBLE
            // For example, a list of two binds slots 0 and 1 and resets slot 2, and any entries
            // after the third are ignored.
            for (index in 0..2) {
                if (index >= list.size) {
                    (getChildAt(index) as ItemView).reset()
                } else {
                    (getChildAt(index) as ItemView).bind(list[index])
                }
            }
        }
    }


    interface OnItemClickListener {
        fun onItemClick(rankUser: RankUserBean?)
    }


    /**
     * An inner class so that clicks read the outer onItemClickListener when they happen.
     */
    inner class ItemView(
        starBgColor: String,
        iconRes: Int,
        context: Context
    ) : RelativeLayout(context) {

        /**
         * Kept for the click callback, and reset leaves it unchanged.
         */
        private var rankUser: RankUserBean? = null
        private val avatar: AvatarView
        private val avatarDecoration: ImageView

        private val starText: TextView

        init {
            LayoutInflater.from(context).inflate(R.layout.item_top_three_view, this)
            avatar = findViewById(R.id.avatar)
            avatarDecoration = findViewById(R.id.avatar_decoration)
            starText = findViewById(R.id.star)

            starText.background = createBackground(starBgColor)
            avatarDecoration.setImageDrawable(ResourceUtils.getDrawable(iconRes))

            // Each slot stays hidden until bind makes it visible.
            visibility = View.GONE


            // The listener is looked up at click time, so it can be set after the view is built.
            setOnClickListener {
                onItemClickListener?.onItemClick(rankUser)
            }
        }

        fun bind(rankUser: RankUserBean) {
            this.rankUser = rankUser
            visibility = View.VISIBLE
            starText.text = rankUser.gold
            avatar.load(rankUser.profileImage)
        }

        private fun createBackground(s: String): Drawable {
            return GradientDrawable().apply {
                setColor(Color.parseColor(s))
                // A corner radius of 2dp, converted to pixels.
                cornerRadius = DensityUtils.dpToPx(2f).toFloat()
            }
        }

        /**
         * Hides the slot and clears the gold text, but leaves the avatar image as it was.
         */
        fun reset() {
            visibility = View.GONE
            starText.text = ""
        }

    }
}
