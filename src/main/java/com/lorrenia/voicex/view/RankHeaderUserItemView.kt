/*
 * Shows one ranked user in an in-room ranking header. bind fills the name, gold, avatar, level and
 * room-state label, and setDefaultData shows an empty slot instead. bind also keeps the user and
 * the logging page values in fields. The click listeners set up in init read those fields to open
 * the user's profile or room and to log the click. The avatar frame is picked from the position
 * index, 0 to 2.
 */
package com.lorrenia.voicex.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.lorrenia.common.view.RoomStateLabelView
import com.lorrenia.common.view.avatar.AvatarView
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.framework.utils.DeepLinks
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.UrlRouter
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.ktvlib.R
import com.lorrenia.quasato.ktv.bean.RankUserBean
import com.lorrenia.quasato.user.ViewMarginUtils
import com.lorrenia.quasato.user.view.UserLevelView

/**
 * 房间内排行榜的头部
 */
class RankHeaderUserItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {

    private val rlytAvatarBorder by bindView<RelativeLayout>(R.id.rlyt_avatar_frame)
    private val ivAvatar by bindView<AvatarView>(R.id.iv_avatar)
    private val tvName by bindView<TextView>(R.id.tv_name)
    private val tvGold by bindView<TextView>(R.id.tv_gold)
    private val tvUserLevel by bindView<UserLevelView>(R.id.ulv_level_view)
    private val flyRoomStateLabelView by bindView<RoomStateLabelView>(R.id.room_state_label_view)

    /**
     * Set only by bind, and both click listeners do nothing while it is null.
     */
    private var rankData: RankUserBean? = null
    /**
     * pageSource and pageId are passed unchanged to EventLogger as the context of the show and
     * click events.
     */
    private var pageSource: String? = null
    private var pageId: String? = null
    init {
        inflate(context, R.layout.view_rank_header_user_item, this)
        setOnClickListener {
            rankData?.let {
                // The numeric uid is turned into a string for the profile deep link, and the click
                // is logged after the link is opened.
                UrlRouter.open(context, DeepLinks.getProfileInfoUrl(it.uid.toString()))
                EventLogger.getInstance().logClick(pageSource, "rank_item", pageId, null)
            }
        }
        // The label's own listener takes taps on the label, so tapping it opens the user's room
        // instead of the profile.
        flyRoomStateLabelView.setOnClickListener {
            rankData?.let {
                val roomId = it.roomId
                UrlRouter.open(context, DeepLinks.getRoomUrl(roomId.toString()))
            }
        }
        // Enlarges the label's touch area by 10 on each side so the small label is easier to hit.
        ViewMarginUtils.expandTouchArea(flyRoomStateLabelView, 10, 10, 10, 10)
    }

    fun bind(rankData: RankUserBean,position: Int,pageSource:String?,pageId:String?) {
        this.pageSource = pageSource
        this.pageId = pageId
        // The fields are set before the views are filled, so a click after bind always uses this
        // user.
        this.rankData = rankData

        setBorder(position)
        tvName.text = rankData.stageName
        tvGold.text = rankData.gold
        // Shown again here because setDefaultData hides it.
        tvGold.visibility = View.VISIBLE
        ivAvatar.load(rankData.profileImage)
        tvUserLevel.userLevel = rankData.userLevel
        // A true roomStatus shows the label in the "ktv" state, and otherwise the label is hidden.
        if(rankData.roomStatus){
            flyRoomStateLabelView.updateState("ktv",false)
        }else{
            flyRoomStateLabelView.hide()
        }
        // A show event is logged on every bind call, including repeated binds of the same user.
        EventLogger.getInstance().logShow(pageSource, "rank_item", pageId, null)
    }

    /**
     * bindView 默认数据
     */
    fun setDefaultData(position: Int) {
        setBorder(position)
        tvName.text = ResourceUtils.getString(R.string.voicex_rank_vacant)
        tvGold.visibility = View.GONE
        flyRoomStateLabelView.hide()
        ivAvatar.loadImage(R.drawable.rank_header_user_avatar_default)
    }

    /**
     * 设置头像框
     */
    private fun setBorder(position: Int) {
        // Any position other than 0, 1 or 2 keeps whatever frame background was set before.
        when (position) {
            0 -> rlytAvatarBorder.setBackgroundResource(R.drawable.rank_user_border_1)
            1 -> rlytAvatarBorder.setBackgroundResource(R.drawable.rank_user_border_2)
            2 -> rlytAvatarBorder.setBackgroundResource(R.drawable.rank_user_border_3)
        }
    }

}
