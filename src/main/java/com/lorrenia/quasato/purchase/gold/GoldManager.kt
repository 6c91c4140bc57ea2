package com.lorrenia.quasato.purchase.gold

import com.lorrenia.framework.route.AppRouter

/**
 * 现金管理
 */
object GoldManager {

    /**
     * 设置现金
     */
    @Synchronized
    fun setGold(gold: Long) {
        // This is synchronized on GoldManager, so concurrent setters reach AppRouter one at a time.
        // getGold is not synchronized.
        AppRouter.setGold(gold)
    }

    /**
     * 获取现金
     */
    fun getGold(): Long {
        return AppRouter.getGold()
    }

    fun getUserId(): String {
        return AppRouter.getUserId() ?: ""
    }
}
