package com.lorrenia.live.module.gift.model

import com.lorrenia.live.model.GiftInfoModel

/**
 * A gift cell of a gift page: the gift, and whether it is the selected one.
 */
open class BaseGiftComponentModel(val id: Int, val gift: GiftInfoModel, var isSelected: Boolean)
