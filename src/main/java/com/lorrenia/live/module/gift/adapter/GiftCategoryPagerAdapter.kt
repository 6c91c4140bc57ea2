/*
 * Gift pager whose cells are GiftBoxGiftModel entries, built from the gift id, the gift and false;
 * all paging and selection logic comes from GiftPagerAdapter.
 */
package com.lorrenia.live.module.gift.adapter

import android.content.Context
import com.quavarex.lego.c_2
import com.lorrenia.live.model.GiftInfoModel
import com.lorrenia.live.module.gift.adapter2.GiftBoxAdapter
import com.lorrenia.live.module.gift.listener.GiftPanelActions
import com.lorrenia.live.module.gift.model.BaseGiftComponentModel

class GiftCategoryPagerAdapter(context: Context?, listener: GiftPanelActions?) : GiftPagerAdapter(context, listener) {

    override fun createAdapter(context: Context?): c_2 {
        return GiftAdapter()
    }

    override fun createComponentModel(gift: GiftInfoModel): BaseGiftComponentModel {
        return GiftBoxAdapter.GiftBoxGiftModel(gift.gift_id, gift, false)
    }
}
