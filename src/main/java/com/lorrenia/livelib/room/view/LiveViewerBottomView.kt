/*
 * Runs the bottom control bar of a live room viewer, inflating live_room_viewer_bottom on top of
 * LiveDrawerView. Construction points four buttons at this view's click handler and subscribes to
 * GiftChangeEvent, so the quick-send gift button is redrawn whenever that event fires. The
 * subscription is handed to addDisposable. Each click forwards a numeric message code to the
 * LiveRoomPresenter delegate, and most clicks also send a tracking event; both gift buttons first
 * go through a login check.
 */
package com.lorrenia.livelib.room.view

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.framework.utils.rx.RxCache
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.live.LiveGiftCache
import com.lorrenia.live.module.gift.event.GiftChangeEvent
import com.lorrenia.livelib.R
import com.lorrenia.livelib.room.delegate.LiveRoomPresenter
import com.lorrenia.livelib.room.pk.LivePkManager
import com.lorrenia.quasato.live.manager.LiveManager
import com.lorrenia.quasato.online.effects.RoomSongManager
import com.lorrenia.quasato.user.tourist.LoginStatusHelper

class LiveViewerBottomView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0, delegate: LiveRoomPresenter)
    : LiveDrawerView(
        context,
        attrs,
        defStyleAttr,
        delegate) {

    private val mBtnShare: View by bindView(R.id.img_shareroom)
    private val mBtnGift: View by bindView(R.id.img_gift)
    private val mBtnActFloat: View by bindView(R.id.live_act_float)
    private val mBtnQuickSendGift: ImageView by bindView(R.id.quick_send_gift)

    override fun getLayoutId(): Int = R.layout.live_room_viewer_bottom

    init {
        // Called before any event arrives, so the quick-send button already matches the gift cache
        // when the view is built.
        reportConnectEvent()
        mBtnShare.setOnClickListener(this)
        mBtnGift.setOnClickListener(this)
        mBtnActFloat.setOnClickListener(this)
        mBtnQuickSendGift.setOnClickListener(this)

        addDisposable(RxBus.getDefault().toObservable(GiftChangeEvent::class.java).compose(RxCache.passThroughTransformer()).subscribe {
            this.reportConnectEvent()
        })
    }

    // Shows the quick-send gift button with the current hot gift icon; hides it when no gift is available.
    private fun reportConnectEvent() {
        val roomGift = LiveGiftCache.getCachedGift("live")
        roomGift?.let {
            // The default icon is both the placeholder and the error image, so a slow or failed
            // load still shows a gift picture.
            ImageLoader2.with(context).load(it.iconUrl).centerCrop().placeholder(R.drawable.ic_quick_send_gift_default).error(R.drawable.ic_quick_send_gift_default).into(mBtnQuickSendGift)
        }
        // A null cached gift skips the image load above and hides the button.
        mBtnQuickSendGift.visibility = if (roomGift == null) View.GONE else View.VISIBLE
    }

    override fun onClick(view: View?) {
        // The parent handler runs first, so drawer behaviour from LiveDrawerView applies to every
        // click.
        super.onClick(view)
        when (view?.id) {

            R.id.img_shareroom -> delegate?.let { delegate ->
                delegate.sendLiveMessage(5002)
                // This return leaves onClick, so with no live model the share message is still
                // sent but no tracking event is.
                val liveBean = delegate.getLiveModel() ?: return
                val traceData = mutableMapOf<String, Any?>()
                // With no song playing, song_id is 0.
                traceData["song_id"] = if (RoomSongManager.LiveSongListManager.getPlayingSong() != null)
                    RoomSongManager.LiveSongListManager.getPlayingSong()!!.id else 0
                traceData["follow_state"] = if (liveBean.isFollow) "followed" else "unfollow"
                // When getLogBypass returns null, the map carries only song_id and follow_state.
                LiveManager.getLogBypass()?.fillMap(traceData)
                delegate.trackEvent("live_room",
                    "share", traceData)
            }

            R.id.img_gift -> LoginStatusHelper(context)
                    .requireLogin(true, null)
                    .subscribe {
                        // The message and PK tracking run only when the login check emits true.
                        if (it) {
                            delegate?.sendLiveMessage(2001)
                            val manager = LivePkManager.instance
                            if (manager.isPkActive()) {
                                // Any active PK status other than "pk_status_punish" is tracked as
                                // gift_pick_pking.
                                val action = if (TextUtils.equals(manager.getPkStatus(), "pk_status_punish"))
                                    "gift_pick_punish" else "gift_pick_pking"
                                val map = manager.getPkValueMap()
                                delegate?.trackEvent("live_entertainment", action, map)
                            }
                        }
                    }

            R.id.quick_send_gift -> {
                LoginStatusHelper(context)
                        .requireLogin(true, null)
                        .subscribe {
                            if (it) {
                                delegate?.sendLiveMessage(2009)
                            }
                        }
                // This tracking runs on every click that finds a cached gift, apart from the login
                // result, which arrives through the subscription above.
                val roomGift = LiveGiftCache.getCachedGift("live")
                roomGift?.let {
                    val map = mutableMapOf<String, Any>()
                    map["gift_id"] = it.gift_id
                    delegate?.trackEvent("live_entertainment",
                            "fast_gift_btn", map)
                }
            }
            // Unlike the gift buttons, this code is sent with no login check or tracking.
            R.id.live_act_float -> delegate?.sendLiveMessage(7003)
        }
    }

}
