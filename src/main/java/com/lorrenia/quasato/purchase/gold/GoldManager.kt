package com.lorrenia.quasato.purchase.gold

import com.lorrenia.framework.route.AppProxy

/**
 * 现金管理
 */
object GoldManager {

    /**
     * 设置现金
     */
    @Synchronized
    fun setGold(gold: Long) {
        // This is synchronized on GoldManager, so concurrent setters reach AppProxy one at a time.
        // getGold is not synchronized.
        AppProxy.setGold(gold)
    }

    /**
     * 获取现金
     */
    fun getGold(): Long {
        return AppProxy.getGold()
    }

    fun getCurrency(): String {
        return AppProxy.getUserId() ?: ""
    }
}
