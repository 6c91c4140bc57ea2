/*
 * Pager over backpack gifts whose cells are BackpackGiftModel entries; counts are changed in place
 * on the page models shared through GiftPagerAdapter, and then the page holding the gift is
 * redrawn.
 */
package com.lorrenia.live.module.gift.adapter

import android.content.Context
import androidx.viewpager.widget.PagerAdapter
import com.lorrenia.live.config.AppConfig
import com.lorrenia.live.model.GiftInfoModel
import com.lorrenia.live.module.gift.adapter2.BackpackGiftAdapter
import com.lorrenia.live.module.gift.listener.GiftPanelActions
import com.lorrenia.live.module.gift.model.BaseGiftComponentModel
import com.quavarex.lego.c_2

class BackpackPagerAdapter(context: Context?, listener: GiftPanelActions?) : GiftPagerAdapter(context, listener) {

    override fun createAdapter(context: Context?): c_2 {
        return GiftAdapter()
    }

    override fun createComponentModel(gift: GiftInfoModel): BaseGiftComponentModel {
        return BackpackGiftAdapter.BackpackGiftModel(gift.gift_id, gift, false)
    }

    /**
     * Only backpack gifts change count here, and a null or non-backpack model is ignored.
     */
    fun updateGiftCount(model: GiftInfoModel?, code: Int) {
        if (model == null) {
            return
        }
        if (model.isBackPack) {
            adjustBackpackCount(model, code)
        }
    }

    private fun adjustBackpackCount(model: GiftInfoModel?, code: Int) {
        if (model == null) {
            return
        }
        // code 为 0 时计数减一，否则加一
        val isDecreaseGiftCount = code == 0
        // 调整背包计数
        val giftModel = findComponentModel(model)
        // If the gift is on no page, nothing is changed or saved. For example, a gift_num of 3
        // becomes 2 when code is 0 and 4 for any other code. The new count is also stored through
        // AppConfig.holder under the gift id and its expire time.
        giftModel?.let {
            it.gift.gift_num = if (isDecreaseGiftCount) it.gift.gift_num - 1 else it.gift.gift_num + 1
            notifyGiftChanged(model.gift_id)

            // 更新计数
            AppConfig.holder.updateShopGiftNum(it.gift.gift_id, it.gift.expire_time, it.gift.gift_num)
        }
    }

    fun syncGiftCount(model: GiftInfoModel?) {
        if (model == null) {
            return
        }
        // 同步礼物计数
        val giftModel = findComponentModel(model)
        // The count is copied from the given model rather than adjusted, so it overrides any
        // earlier local increments.
        giftModel?.let {
            it.gift.gift_num = model.gift_num
            notifyGiftChanged(model.gift_id)
        }
    }

    /**
     * POSITION_NONE makes the ViewPager treat every page as changed, so it rebuilds pages on each
     * notifyDataSetChanged.
     */
    override fun getItemPosition(item: Any): Int {
        return PagerAdapter.POSITION_NONE
    }
}
