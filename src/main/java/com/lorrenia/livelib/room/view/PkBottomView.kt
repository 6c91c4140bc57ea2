/*
 * Bottom drawer panel of a live room that holds the PK entry, the sing entry and the PK
 * punishment-props button. During construction it subscribes to three RxBus event types, and each
 * subscription is handed to addDisposable. PK updates refresh the two badge counts, flag events
 * swap the static PK icon for the animated layout, and bool events toggle the punishment-props
 * button. Clicks are forwarded to the delegate as numeric live messages followed by a tracking
 * call, and nothing happens when the delegate is null.
 */
package com.lorrenia.livelib.room.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import com.airbnb.lottie.LottieAnimationView
import com.lorrenia.common.view.LiveBadgeIconTextView
import com.lorrenia.common.view.UnReadCountView
import com.lorrenia.framework.utils.ScreenUtils2
import com.lorrenia.framework.utils.ToastUtils
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.framework.utils.rx.RxCache
import com.lorrenia.livelib.R
import com.lorrenia.livelib.event.LiveBoolEvent
import com.lorrenia.livelib.event.LiveFlagEvent
import com.lorrenia.livelib.room.delegate.LiveRoomPresenter
import com.lorrenia.livelib.room.pk.LivePkManager
import com.lorrenia.livelib.room.pk.event.PkUpdateEvent
import com.lorrenia.quasato.live.manager.LiveManager

class PkBottomView
constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0, delegate: LiveRoomPresenter?) :
    LiveDrawerView(context, attrs, defStyleAttr, delegate) {
    private val mPkImg by bindView<LiveBadgeIconTextView>(R.id.img_pk)
    private val mPkLay by bindView<View>(R.id.pk_lay)
    private val mRandomPkAnimLay by bindView<View>(R.id.random_pk_anim_lay)
    private val mRandomPkAnim by bindView<LottieAnimationView>(R.id.random_pk_anim)
    private val mRandomPkAnimBadgeNumber by bindView<UnReadCountView>(R.id.random_pk_anim_badge_num)
    private val mSingImg by bindView<ImageView>(R.id.img_sing)
    private val mPkPunishProps by bindView<ImageView>(R.id.live_pk_punish_props)

    constructor(context: Context, mPresenter: LiveRoomPresenter?) : this(context, null, 0, mPresenter)

    init {
        // Caps the animated badge's count at 99.
        mRandomPkAnimBadgeNumber.maxNum = 99
        mPkLay.setOnClickListener(this)
        mSingImg.setOnClickListener(this)
        mPkPunishProps.setOnClickListener(this)
        // The PK entry is hidden when getPkEnable returns true. This is decided only once, at
        // construction, and no later event changes mPkLay.
        mPkLay.visibility = if(getPkEnable()) View.GONE else View.VISIBLE
        val d = RxBus.getDefault().toObservable(PkUpdateEvent::class.java)
                .compose(RxCache.passThroughTransformer())
                .subscribe {
                    // The badge count is the sum of the random-PK values at keys 0 and 2. For
                    // example, 3 and 4 put 7 on both the icon badge and the animated badge.
                    val pk = LivePkManager.instance.getRandomPkValue(0) + LivePkManager.instance.getRandomPkValue(2)
                    mPkImg.num = pk
                    mRandomPkAnimBadgeNumber.unReadNum = pk
                }
        addDisposable(d)
        val liveFlagEventDispose = RxBus.getDefault().toObservable(LiveFlagEvent::class.java)
                .compose(RxCache.passThroughTransformer())
                .subscribe {
                    // INVISIBLE rather than GONE keeps the icon's and the animated layout's space,
                    // so swapping between them does not shift the rest of the bar.
                    if (it.enabled) {
                        mRandomPkAnimLay.visibility = View.VISIBLE
                        mPkImg.visibility = View.INVISIBLE
                        mRandomPkAnim.a()
                    } else {
                        mRandomPkAnim.e()
                        mPkImg.visibility = View.VISIBLE
                        mRandomPkAnimLay.visibility = View.INVISIBLE
                    }
                }
        addDisposable(liveFlagEventDispose)

        val liveBoolEventDispose = RxBus.getDefault().toObservable(LiveBoolEvent::class.java)
                .compose(RxCache.passThroughTransformer())
                .subscribe {
                    // The button shows only when both the event and LiveManager's punish-props
                    // switch are enabled, and any other combination hides it.
                    if (it.enabled && LiveManager.isPkPunishPropsEnabled()) {
                        mPkPunishProps.visibility = View.VISIBLE
                    } else {
                        mPkPunishProps.visibility = View.GONE
                    }
                }
        addDisposable(liveBoolEventDispose)
    }

    override fun getLayoutId(): Int {
        return R.layout.live_room_broatcast_bottom
    }

    override fun onClick(v: View?) {
        // The base class handles the click first, and then this view acts on its own ids.
        super.onClick(v)
        when (v?.id) {
            R.id.pk_lay -> {
                delegate?.apply {
                    // Because apply is inline, this return exits onClick itself, so during an
                    // active PK only the toast appears and no messages or tracking are sent.
                    if (LivePkManager.instance.isPkActive()) {
                        ToastUtils.showToastResId(R.string.live_pk_you_are_pking)
                        return
                    }
                    // The three messages are sent in this fixed order on each PK entry tap.
                    sendLiveMessage(5005)
                    sendLiveMessage(103)
                    sendLiveMessage(83)
                    trackEvent("live_entertainment", "entertainment_item_pk", null)
                }
            }
            R.id.img_sing -> {
                delegate?.apply {
                    sendLiveMessage(14)
                    trackEvent("live_entertainment", "entertainment_item_sing", null)
                }
            }
            R.id.live_pk_punish_props -> {
                delegate?.apply {
                    sendLiveMessage(109)
                    // The punish tap is tracked along with the current PK value map.
                    trackEvent("live_entertainment", "punish_btn", LivePkManager.instance.getPkValueMap())
                }
            }
        }
    }

    // True if any one condition holds. If the delegate or its liveModel is null, pkLimit compares
    // as null, which is not 1, so that condition is false.
    private fun getPkEnable(): Boolean = ScreenUtils2.isPkEntryDisabled() || LivePkManager.instance.isPkActive() || delegate?.liveModel?.pkLimit == 1


}
