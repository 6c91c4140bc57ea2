package com.lorrenia.livelib.room.widget

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.lorrenia.livelib.R
import com.lorrenia.livelib.view.AnchorLevelImageView
import com.lorrenia.quasato.general.view.taillight.TailLightCallback
import com.lorrenia.quasato.general.view.taillight.TailLightManager
import com.lorrenia.quasato.general.view.taillight.item.TailLightItem
import com.lorrenia.quasato.user.model.UserModel.AnchorLevelModel

/**
 * 主播等级的尾灯
 */
class AnchorLevelIconItem(private val levelModel: AnchorLevelModel) : TailLightItem {

    private var callback: TailLightCallback? = null

    override fun getType(): Int = TailLightItem.TYPE_USER_LEVEL

    /**
     * The priority comes from the tail light config's anchor level, not from levelModel.
     */
    override fun getPriority(): Int = TailLightManager.getInstance().config.anchorLevel

    /** Told once the icon is shown (the user card makes it open the level page). */
    fun setCallback(callback: TailLightCallback?) {
        this.callback = callback
    }

    override fun getCallback(): TailLightCallback? = callback

    override fun createView(inflater: LayoutInflater?, group: ViewGroup?): View {
        // attachToRoot is false, so the caller decides where the inflated icon is added.
        val levelIcon = inflater?.inflate(R.layout.anchor_level_icon_layout, group, false) as AnchorLevelImageView
        levelIcon.setLiveLevelInfo(levelModel)
        return levelIcon
    }
}
