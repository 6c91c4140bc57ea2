/*
 * Shows one room slot in a ranking header: either a bound room with cover, name, gold text and an
 * optional state label, or a vacant placeholder. bindData stores the room together with the page
 * and source strings. The click listener later reuses them to open the room by deep link and to
 * log the click. A show event is logged on each bind.
 */
package com.lorrenia.voicex.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.lorrenia.common.view.RoomStateLabelView
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.framework.utils.DeepLinks
import com.lorrenia.framework.utils.DensityUtils
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.UrlRouter
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.ktvlib.R
import com.lorrenia.quasato.ktv.bean.RankRoomBean

/**
 * 用于榜单房间的view
 */
class RankHeaderRoomItemView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : RelativeLayout(context, attrs, defStyleAttr) {

    private val rlytCoverBorder: RelativeLayout by bindView(R.id.rlyt_cover_frame)

    private val ivCover: ImageView by bindView(R.id.iv_cover)

    private val tvName: TextView by bindView(R.id.tv_name)

    private val tvGold: TextView by bindView(R.id.tv_gold)

    private val flyRoomStateLabelView: RoomStateLabelView by bindView(R.id.room_state_label_view)

    /**
     * Null until the first bindData; while it is null, clicks do nothing.
     */
    private var rankData: RankRoomBean? = null

    private var page : String? = null

    private var source : String? = null

    init {
        inflate(context, R.layout.view_rank_header_room_item, this)

        setOnClickListener {
            rankData?.let {
                UrlRouter.openUrlForResult(context, DeepLinks.BUILDER.getRoomUrl(it.roomId.toString()))
                EventLogger.getInstance().logClick(page, "rank_item", source, null)
            }
        }
    }

    fun bindData(rankData: RankRoomBean, border: Int, page : String, source : String?) {
        this.rankData = rankData
        this.page = page
        this.source = source
        setBorder(border)
        tvName.text = rankData.roomName
        tvGold.text = rankData.gold
        tvGold.visibility = View.VISIBLE

        // The cover gets 4dp rounded corners, converted to pixels for the current screen density.
        ImageLoader2.with(context).load(rankData.cover).transform(RoundedCorners(DensityUtils.dpToPx(4f))).into(ivCover)

        // A true roomStatus shows the label in its ktv state; otherwise the label is hidden, so a
        // reused view never keeps an old label.
        if (rankData.roomStatus) {
            flyRoomStateLabelView.updateState("ktv", false)
        } else {
            flyRoomStateLabelView.hide()
        }
        EventLogger.getInstance().logShow(page, "rank_item", source, null)
    }

    /**
     * Vacant-slot look: placeholder name and cover, with gold text and state label hidden; it
     * takes the same border index as bindData.
     */
    fun setDefaultData(border: Int) {
        setBorder(border)
        tvName.text = ResourceUtils.getString(R.string.voicex_rank_vacant)
        tvGold.visibility = View.GONE
        flyRoomStateLabelView.hide()
        ivCover.setImageResource(R.drawable.rank_header_room_cover_default)
    }

    /**
     * Border index 0, 1 or 2 selects one of three frame drawables; any other value leaves the
     * current background unchanged.
     */
    private fun setBorder(border: Int) {
        when (border) {
            0 -> rlytCoverBorder.setBackgroundResource(R.drawable.rank_room_border_1)
            1 -> rlytCoverBorder.setBackgroundResource(R.drawable.rank_room_border_2)
            2 -> rlytCoverBorder.setBackgroundResource(R.drawable.rank_room_border_3)
        }
    }

}
