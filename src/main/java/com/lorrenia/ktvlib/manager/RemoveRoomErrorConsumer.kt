/*
 * Turns a failed room-removal request into a toast. A RequestException whose errCode is
 * ERR_NO_AUTH gets the short guardian tip. Every other error, including other request codes, gets
 * the longer removal-failed toast.
 */
package com.lorrenia.ktvlib.manager

import com.lorrenia.framework.utils.showLongToastResId
import com.lorrenia.framework.utils.showToastResId
import com.lorrenia.ktvlib.R
import com.lorrenia.ktvlib.network.RequestException
import io.reactivex.functions.Consumer

internal object RemoveRoomErrorConsumer : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        onRemoveError(throwable)
    }

    fun onRemoveError(throwable: Throwable) {
        if (throwable is RequestException && throwable.errCode == RequestException.ERR_NO_AUTH) {
            showToastResId(R.string.party_remove_guardian_from_room_tips)
        } else {
            showLongToastResId(R.string.party_queue_option_remove_singer_failed)
        }
    }
}
