package com.lorrenia.quasato.online.view.anim.danmu

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.lorrenia.quasato.online.bean.GiftBroadcast
import com.lorrenia.quasato.online.bean.RoomAllNotifyBean
import com.lorrenia.quasato.online.bean.RoomSystemDanmuBean
import com.lorrenia.quasato.online.bean.TaskEnergyReward
import com.lorrenia.quasato.online.bean.danmu.DanMuAnimBean
import com.lorrenia.quasato.online.smgateway.bean.UserInfo
import com.lorrenia.quasato.online.view.anim.danmu.animview.BaseDanMuAnimView
import com.lorrenia.quasato.online.view.anim.danmu.animview.DefaultDanMuView

/**
 * The layer over a room where its danmaku fly: each line (a comment, a gift broadcast, a system
 * notice, a user's entrance) crosses it once through DanMuAnimator; a tap on one is handed to the
 * listener with its kind.
 */
class DanMuAnimPlayView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    fun interface DanMuAnimListener {
        fun onDanMuAnimClick(type: Int, bean: DanMuAnimBean?)
    }

    private var listener: DanMuAnimListener? = null
    private var enterTranslationY = 0f

    /** Whose room the lines fly in (a live's or a party room's): each line is drawn for it. */
    var mDanMuSource = BaseDanMuAnimView.DanMuSource.KTV

    fun setDanMuAnimListener(listener: DanMuAnimListener?) {
        this.listener = listener
    }

    /** Moves the entrance lines (kind 6) up or down, to keep them clear of what the room shows. */
    fun setEnterAnimLayoutTranslationY(translationY: Float) {
        enterTranslationY = translationY
    }

    @JvmOverloads
    fun play(type: Int, info: UserInfo?, content: String?, isSelf: Boolean = false, broadcast: GiftBroadcast? = null,
             systemDanmu: RoomSystemDanmuBean? = null, notify: RoomAllNotifyBean? = null, reward: TaskEnergyReward? = null) {
        val bean = DanMuAnimBean(type = type, userInfo = info).apply {
            text = content ?: ""
            danMuType = type
            isGuardUser = isSelf
            giftBroadcast = broadcast
            roomSystemDanMuBean = systemDanmu
            allNotifyBean = notify
            taskEnergyReward = reward
        }
        val view = DefaultDanMuView(context)
        view.mDanMuSource = mDanMuSource
        view.bind(bean)
        view.setOnClickListener { listener?.onDanMuAnimClick(type, bean) }
        if (type == 6) {
            view.translationY = enterTranslationY
        }
        DanMuAnimator.play(this, bean, view)
    }

    /** Stops and drops every line on the way. */
    fun release() {
        clear()
        listener = null
    }

    /** Stops and drops the lines on the way; new ones still fly. */
    fun clear() {
        for (i in 0 until childCount) {
            getChildAt(i).animate().cancel()
        }
        removeAllViews()
    }
}
