/*
 * Builds three cell adapters for plain items, backpack gifts and gift boxes. Each one's selection
 * callback is forwarded to this adapter's single listener, so a pager sets only one listener per
 * page.
 */
package com.lorrenia.live.module.gift.adapter

import com.quavarex.lego.c_2
import com.lorrenia.live.model.GiftInfoModel
import com.lorrenia.live.module.gift.adapter2.BackpackGiftAdapter
import com.lorrenia.live.module.gift.adapter2.GiftBoxAdapter
import com.lorrenia.live.module.gift.adapter2.GiftItemAdapter
import com.lorrenia.live.module.gift.listener.GiftClickListener

class GiftAdapter : c_2() {
    /**
     * Read when a click happens, so it may be set after construction, as GiftPagerAdapter does;
     * while it is null, clicks are dropped.
     */
    var listener: GiftClickListener? = null

    init {
        val giftItemAdapter = GiftItemAdapter().apply {
            listener = object : GiftClickListener {
                override fun onGiftSelected(model: GiftInfoModel, index: Int) {
                    // The qualified this reaches the outer adapter's listener. Inside apply, an
                    // unqualified listener would mean the inner adapter's own field.
                    this@GiftAdapter.listener?.onGiftSelected(model, index)
                }
            }
        }
        a(giftItemAdapter)

        val giftBackpackAdapter = BackpackGiftAdapter().apply {
            listener = object : GiftClickListener {
                override fun onGiftSelected(model: GiftInfoModel, index: Int) {
                    this@GiftAdapter.listener?.onGiftSelected(model, index)
                }
            }
        }
        a(giftBackpackAdapter)

        val giftBoxAdapter = GiftBoxAdapter().apply {
            listener = object : GiftClickListener {
                override fun onGiftSelected(model: GiftInfoModel, index: Int) {
                    this@GiftAdapter.listener?.onGiftSelected(model, index)
                }
            }
        }
        a(giftBoxAdapter)
    }
}
