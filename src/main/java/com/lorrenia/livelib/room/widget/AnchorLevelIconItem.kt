package com.lorrenia.livelib.room.widget

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.lorrenia.livelib.R
import com.lorrenia.livelib.view.AnchorLevelImageView
import com.lorrenia.quasato.general.view.taillight.item.TailLightItem
import com.lorrenia.quasato.user.model.AnchorLevelModel

/**
 * 主播等级的尾灯
 */
class AnchorLevelIconItem(private val levelModel: AnchorLevelModel) : TailLightItem() {
    /**
     * The level shown comes from the tail light's item config, not from levelModel.
     */
    override fun getLevel(): Int = getItemConfig().level

    override fun createView(inflater: LayoutInflater?, group: ViewGroup?): View {
        // attachToRoot is false, so the caller decides where the inflated icon is added.
        val levelIcon = inflater?.inflate(R.layout.anchor_level_icon_layout, group, false) as AnchorLevelImageView
        levelIcon?.setLiveLevelInfo(levelModel)
        return levelIcon as View
    }
}
