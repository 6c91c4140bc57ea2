/*
 * Shows room pendants and a red-envelope countdown whose state comes from a shared redEnvelope
 * bean. After the view is created, the countdown starts in type 2, and the room's red-envelope
 * config is fetched; its response fills redEnvelope and picks the countdown type. Host message
 * 700215 either opens the grab dialog at once for a private envelope addressed to the current
 * user, or replaces redEnvelope and updates the countdown for a multi-user one. A tap on the
 * countdown, after the login check, shows a toast or opens the grab dialog for redEnvelope's id,
 * and the pendant view follows start, stop and destroy with the lifecycle.
 */
package com.lorrenia.ktvlib.fragment

import android.os.Bundle
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.framework.utils.ActivityHelper
import com.lorrenia.framework.utils.Logger2
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ToastUtils
import com.lorrenia.framework.utils.ext.animateScale
import com.lorrenia.framework.utils.ext.bindOptionalView
import com.lorrenia.ktvlib.R
import com.lorrenia.ktvlib.helper.KtvRoomHelper
import com.lorrenia.live.LiveGiftCache
import com.lorrenia.quasato.general.pendant.PendantListView
import com.lorrenia.quasato.online.bean.RedEnvelopeMsgBean
import com.lorrenia.quasato.online.bean.RpEnvelopConfigResponse
import com.lorrenia.quasato.online.fragment.redpacket.RedEnvelopeGrabDialog
import com.lorrenia.quasato.online.network.OnlineApiClient
import com.lorrenia.quasato.online.view.redpacket.RPCountDownView
import com.lorrenia.quasato.user.UserManager

/**
 *
 * 房间输入红包相关
 *
 */
class RedEnvelopeFragment : PartyFragment2(), View.OnClickListener {
    companion object {

        @JvmStatic
        fun newInstance(): RedEnvelopeFragment {
            return create()
        }

        fun create(): RedEnvelopeFragment {
            return RedEnvelopeFragment()
        }
    }

    private val partyPendantView2: PendantListView? by bindOptionalView(R.id.party_pendant_view)
    private val countDownView: RPCountDownView? by bindOptionalView(R.id.red_packet_count_down)

    /**
     * Written both by the config response and by multi-user host messages, so whichever arrives
     * last decides the id and timings; onClick sends id 0 when it is null.
     */
    private var redEnvelope: RedEnvelopeMsgBean? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_multi_voice_pendant, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        countDownView?.setOnClickListener(this)
        // Type 2 is the same state updateCountDown chooses when neither delay nor display is
        // positive.
        countDownView?.setCountDownType(2, null, 2)
        countDownView?.setCountDownViewListener(object : RPCountDownView.CountDownViewListener {
            override fun onIsShowingRPView(showing: Boolean) {
                // Forwards each visibility change of the countdown to the host as message 700310
                // with the Boolean as payload.
                sendMessage(700310, showing)
            }
        })
        refreshPendant()
    }


    private fun refreshPendant() {
        val room = roomDataSource.room
        if (room != null) {
            // room.index is passed as the numeric id to loadPendants, and the creator id goes as
            // the owner string.
            val userId = room.index
            fetchRedEnvelopeConfig(room.id.toString(), 2)
            val ownerId = room.creatorId.toString()
            partyPendantView2?.loadPendants("ktv_room", userId.toLong(), 0L, ownerId)
        }
    }

    override fun onClick(v: View) {
        if (v == countDownView) {
            // A true result ends the click handling, before the animation or any state check runs.
            if (KtvRoomHelper.checkLoginThen(context)) {
                // 检查未登陆
                return
            }
            // The scale animation plays for every state, including type 2, where neither branch
            // below acts.
            countDownView?.animateScale()
            when {
                // 红包倒计时未显示
                countDownView?.mCurrentType == 0 ->
                    // 显示前的红包倒计时，提出去提示
                    ToastUtils.showToast(ResourceUtils.getString(R.string.rp_preparation2))
                // 红包倒计时显示
                countDownView?.mCurrentType == 1 ->
                    // 打开抢红包弹窗
                    if (activity != null) {
                        // The view stays disabled until the dialog's callback re-enables it, so
                        // taps in between produce no click.
                        countDownView?.isEnabled = false
                        RedEnvelopeGrabDialog.show(requireActivity(), redEnvelope?.red_envelope_id
                                ?: 0L, roomDataSource.room?.id.toString(), 2) {
                            // 请求返回
                            countDownView?.isEnabled = true
                        }
                    }
            }

        }
    }

    override fun onHostMessage(message: Message?) {
        super.onHostMessage(message)
        when (message?.what) {
            // 红包消息
            700215 -> {
                // requireActivity below throws when detached, so the message is dropped unless the
                // activity is alive and the fragment is added.
                if (!ActivityHelper.checker.isActivityDestroyed(activity) && isAdded) {
                    (message.obj as RedEnvelopeMsgBean?)?.let {
                        // Types other than 1 and 2 are ignored, and a private envelope never
                        // touches redEnvelope or the countdown.
                        if (it.type == 1) {
                            // 私人红包，触发抢红包弹窗
                            if (it.toUid.toString() == UserManager.getCurrentUserId()) {
                                RedEnvelopeGrabDialog.show(requireActivity(), it.red_envelope_id, roomDataSource.room?.id.toString(), 2) {}
                            } else {
                                Logger2.debug("发送红包私人： toUid: ${it.toUid}")
                            }
                        } else if (it.type == 2) {
                            // 多人红包
                            redEnvelope = it
                            Logger2.debug("发送红包多人： delay: ${it.delay}    display:${it.display}")
                            updateCountDown(it)
                        }
                    }
                }
            }
        }
    }

    /**
     * 更新倒计时
     * @param rpm 红包消息
     */
    private fun updateCountDown(rpm: RedEnvelopeMsgBean?) {
        // For example, delay 5 gives type 0, delay 0 with display 30 gives type 1, and a null bean
        // or delay 0 with display 0 gives type 2. A negative delay also falls to type 2, because
        // the second branch needs delay exactly 0.
        if ((rpm?.delay ?: 0L) > 0) {
            //delay 不为0 开始delay倒计时
            countDownView?.setCountDownType(0, rpm, 2)
        } else if (rpm != null && rpm.delay == 0L && rpm.display > 0) {
            //已经delay 拿到红包数据 开始显示倒计时
            countDownView?.setCountDownType(1, rpm, 2)
        } else {
            //倒计时显示完成
            countDownView?.setCountDownType(2, rpm, 2)
        }
    }

    /**
     * 获取红包配置。
     *
     * @param roomId 房间id
     * @param type   房间类型
     */
    private fun fetchRedEnvelopeConfig(roomId: String, type: Int) {
        // Both flags are cleared before the request and set again only in onData, so on an error
        // or network failure they stay false.
        LiveGiftCache.giftEnterEnabled = false
        LiveGiftCache.roomEnterEnabled = false
        OnlineApiClient.getRpEnvelopConfig(roomId, type, object : ApiSubscriber<RpEnvelopConfigResponse>() {
            // Error, finish and network callbacks do nothing, so a failed fetch leaves the
            // countdown in its current state.
            override fun showError(errorCode: Int, errorMessage: String) {

            }

            override fun onFinish() {

            }

            override fun onNetworkError() {

            }

            override fun onData(t: RpEnvelopConfigResponse) {
                applyConfig(t)
            }

            fun applyConfig(model: RpEnvelopConfigResponse) {
                LiveGiftCache.giftEnterEnabled = model.gift_enter
                LiveGiftCache.roomEnterEnabled = model.room_enter
                roomDataSource.rpEnvelopConfig = model
                // An existing bean from a host message is reused, and its display, delay and id
                // are overwritten by the config values. display_time is narrowed with toInt.
                if (redEnvelope == null) {
                    redEnvelope = RedEnvelopeMsgBean()
                }
                redEnvelope?.display = model.display_time.toInt()
                redEnvelope?.delay = model.delay_time
                redEnvelope?.red_envelope_id = model.red_envelope_id
                updateCountDown(redEnvelope)
            }
        })
    }


    override fun onStart() {
        super.onStart()
        // Pendant updates run only between onStart and onStop.
        partyPendantView2?.start()
    }


    override fun onStop() {
        super.onStop()
        partyPendantView2?.stop()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The pendant view is destroyed with the fragment view, after the base onDestroyView.
        partyPendantView2?.destroy()
    }
}
