package com.lorrenia.live.module.gift.manager

import com.lorrenia.live.model.GiftPlayModel
import com.lorrenia.live.module.gift.listener.GiftEventCallback
import com.lorrenia.live.module.gift.view.GiftBigPlayView
import com.lorrenia.live.module.gift.view.GiftRealtimePlayView

/**
 * Plays the gifts sent in a page: full-screen gifts one after another on the big view, the others
 * as rows on the realtime view. Taps on a playing gift go to the event callback.
 */
class GiftPlayManager {

    private var realtimeView: GiftRealtimePlayView? = null
    private var bigPlayView: GiftBigPlayView? = null
    private var eventCallback: GiftEventCallback? = null

    fun setRealtimeView(view: GiftRealtimePlayView?): GiftPlayManager {
        realtimeView = view
        view?.eventCallback = eventCallback
        return this
    }

    fun setBigPlayView(view: GiftBigPlayView?): GiftPlayManager {
        bigPlayView = view
        return this
    }

    fun setBigPlayCallback(callback: GiftBigPlayView.Callback?) {
        bigPlayView?.callback = callback
    }

    fun setEventCallback(callback: GiftEventCallback?) {
        eventCallback = callback
        realtimeView?.eventCallback = callback
    }

    /** Queues the gift on the view that plays its kind. */
    fun enqueue(model: GiftPlayModel?) {
        val gift = model?.gift ?: return
        if (gift.isFullScreenGift) {
            bigPlayView?.enqueue(model)
        } else {
            realtimeView?.enqueue(model)
        }
    }

    /** Plays a full-screen gift at once, ahead of those queued. */
    fun playImmediately(model: GiftPlayModel?) {
        model?.gift ?: return
        bigPlayView?.playNow(model)
    }

    fun isRunning(): Boolean = bigPlayView?.isPlaying() == true || realtimeView?.isPlaying() == true

    /** Queued gifts wait (the ones playing end) until [resume]. */
    fun pause() {
        bigPlayView?.pause()
        realtimeView?.pause()
    }

    fun resume() {
        bigPlayView?.resume()
        realtimeView?.resume()
    }

    /** Drops every queued gift and stops those playing. */
    fun clear() {
        bigPlayView?.clear()
        realtimeView?.clear()
    }
}
