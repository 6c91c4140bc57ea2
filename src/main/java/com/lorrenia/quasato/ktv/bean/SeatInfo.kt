/*
 * Tracks one seat: its SeatItem, the user sitting there and the emoji shown on it. updateSeatItem
 * copies fields into the existing SeatItem instead of replacing it, and the state checks combine
 * userInfo with seatStatus, where status 0 with no user counts as empty and status 2 with no user
 * as locked.
 */
package com.lorrenia.quasato.ktv.bean

import com.lorrenia.quasato.online.bean.EmojiMessageBean
import com.lorrenia.quasato.online.smgateway.bean.UserInfo
import com.lorrenia.quasato.online.smgateway.bean.multichat.SeatItem

/**
 * 麦位的信息，包含用户信息等
 */
class SeatInfo() {

    /**
     * by lazy never yields null here, so the ?. calls on this value always run.
     */
    val seatItem: SeatItem? by lazy { SeatItem()  }

    /**
     * 麦上的用户信息
     */
    var userInfo: UserInfo? = null

    /**
     * 麦位对应的表情bean
     */
    var emojiMessageBean: EmojiMessageBean? = null

    constructor(seatId:Int): this() {
        seatItem?.seatId = seatId
    }

    /**
     * 更新麦位信息
     */
    fun updateSeatItem(seatItem: SeatItem) {
        this.seatItem?.seatId = seatItem.seatId
        this.seatItem?.seatStatus = seatItem.seatStatus
        this.seatItem?.starLight = seatItem.starLight
        this.seatItem?.userId = seatItem.userId
        this.seatItem?.userName = seatItem.userName
        this.seatItem?.isSpeaking = seatItem.isSpeaking
        this.seatItem?.onlyUpdateSpeakAnim = seatItem.onlyUpdateSpeakAnim
    }

    /**
     * 空麦位的状态
     */
    fun isEmptySeatState(): Boolean {
        return this.userInfo == null &&
                this.seatItem?.seatStatus == 0
    }

    /**
     * 锁定的麦位状态
     */
    fun isLockState():Boolean{
        return this.userInfo == null &&
                this.seatItem?.seatStatus == 2
    }

    /**
     * 发言状态的麦位
     */
    fun isSpeakState(): Boolean {
        // Any seat with a user counts as speaking, whatever its seatStatus or isSpeaking value.
        return this.userInfo != null
    }

}
