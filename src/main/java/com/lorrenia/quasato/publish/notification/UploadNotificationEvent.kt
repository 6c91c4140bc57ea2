/*
 * Pairs an upload notification's integer id with a state code, which is one of the three constants
 * declared in the companion object.
 */
package com.lorrenia.quasato.publish.notification

/**
 * 上传通知栏消失广播事件

 * @param id 消失项的ID
 *
 */
data class UploadNotificationEvent(val id: Int, val state: Int) {

    companion object {
        /**
         * 新的上传项
         */
        const val STATE_NEW = 1
        /**
         * 可以清除的上传项
         */
        const val STATE_CAN_CLEAR = 2
        /**
         * 将要被清除的项
         */
        const val STATE_DISMISS = 3
    }
}
