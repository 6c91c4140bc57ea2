/*
 * Runs a live room's red envelope entry points: a packet image that opens the envelope dialog, and
 * a countdown view that opens the grab dialog after a login check. Envelope data arrives in two
 * ways. Message 88 comes in through handleMessage, and loadEnvelopeConfig fetches a config, either
 * when message 6001 arrives or when it is called directly. Both paths store state in envelopeMsg
 * and envelopeConfig, which the click handlers read, and both call updateCountDown to set the
 * countdown view's type. Views stay null until bindView runs, and destroy detaches the listeners
 * and stops the countdown.
 */
package com.lorrenia.livelib.room.delegate

import android.app.Activity
import android.os.Message
import android.view.View
import android.widget.ImageView
import androidx.fragment.app.FragmentActivity
import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ext.animateScale
import com.lorrenia.framework.utils.showToast
import com.lorrenia.live.LiveGiftCache
import com.lorrenia.livelib.R
import com.lorrenia.livelib.room.userpanel.LiveRoomCallback
import com.lorrenia.quasato.online.bean.RedEnvelopeMsgBean
import com.lorrenia.quasato.online.bean.RpEnvelopConfigResponse
import com.lorrenia.quasato.online.fragment.redenvelope.RedEnvelopeDialog
import com.lorrenia.quasato.online.fragment.redpacket.RedEnvelopeGrabDialog
import com.lorrenia.quasato.online.network.OnlineApiClient
import com.lorrenia.quasato.online.smgateway.bean.UserInfo
import com.lorrenia.quasato.online.view.redpacket.RPCountDownView
import com.lorrenia.quasato.user.UserManager
import com.lorrenia.quasato.user.tourist.LoginStatusHelper
import io.reactivex.functions.Consumer

class RedPacketPresenter(activity: Activity, callback: LiveRoomCallback?) : LiveRoomPresenter(activity, callback), View.OnClickListener {

    /**
     * Both views are found in bindView, and every use goes through a safe call, so work done
     * before binding does not touch them.
     */
    private var packetImage: ImageView? = null
    private var countDownView: RPCountDownView? = null

    /**
     * Last known envelope, set by a type 2 message 88 or built from the fetched config; its
     * red_envelope_id is passed to the grab dialog.
     */
    private var envelopeMsg: RedEnvelopeMsgBean? = null
    /**
     * Set only by a successful fetch and handed to RedEnvelopeDialog, so it is null until then.
     */
    private var envelopeConfig: RpEnvelopConfigResponse? = null

    fun getPacketImage(): ImageView? {
        return packetImage
    }

    override fun bindView(view: View) {
        super.bindView(view)
        packetImage = findViewById(R.id.red_packet) as ImageView?
        countDownView = findViewById(R.id.red_packet_count_down) as RPCountDownView?
        countDownView?.setOnClickListener(this)
        countDownView?.isEnabled = true
        packetImage?.setOnClickListener(this)

        // Starts in type 2 with no bean, the same type updateCountDown picks when there is neither
        // a delay nor a display time.
        countDownView?.setCountDownType(2, null, 1)
        countDownView?.setCountDownViewListener(object : RPCountDownView.CountDownViewListener {
            override fun onIsShowingRPView(isShowing: Boolean) {
                // Forwards the countdown view's showing state to the room as live message 92.
                sendLiveMessage(92, isShowing)
            }
        })
    }

    override fun onClick(view: View?) {
        when (view) {
            packetImage -> {
                packetImage?.animateScale()
                showDialog()
            }
            countDownView -> {
                countDownView?.animateScale()
                // The countdown click acts only after requireLogin emits, and the emitted result
                // goes to ClickResultConsumer.
                LoginStatusHelper(
                        activity
                ).requireLogin(true, null).subscribe(ClickResultConsumer(this))
            }
            else -> {
            }
        }
    }

    /**
     * Reads the presenter's views, activity and envelope each time a result arrives; a false
     * result does nothing.
     */
    private class ClickResultConsumer(presenter: RedPacketPresenter) : Consumer<Boolean> {
        var presenter: RedPacketPresenter? = null

        init {
            this.presenter = presenter
        }

        override fun accept(it: Boolean) {
            when (it) {
                true -> {
                    when {
                        // Type 0, while the delay is still running, only shows a toast; type 2
                        // matches no branch and does nothing.
                        presenter?.countDownView?.mCurrentType == 0 ->
                            showToast(ResourceUtils.getString(R.string.rp_preparation2))
                        presenter?.countDownView?.mCurrentType == 1 -> {
                            if (presenter?.activity != null && presenter?.activity is FragmentActivity) {
                                // Disabled so the countdown cannot open a second grab dialog; the
                                // dialog's closing callback enables it again.
                                presenter?.countDownView?.isEnabled = false
                                RedEnvelopeGrabDialog.show(
                                        presenter?.activity as FragmentActivity,
                                        presenter?.envelopeMsg?.red_envelope_id ?: 0,
                                        presenter?.getLiveId().toString(),
                                        1
                                ) {
                                    presenter?.countDownView?.setEnabled(true)
                                }
                            }
                        }
                    }
                }
                else -> {
                }
            }
        }
    }

    override fun handleMessage(message: Message?) {
        super.handleMessage(message)
        when (message?.what) {
            // red envelope message
            88 -> {
                val beanTemp = message.obj as RedEnvelopeMsgBean?
                beanTemp?.let {
                    // Type 1 opens the grab dialog only when toUid, compared as a string, equals
                    // the current user id; a type 1 message for anyone else is dropped.
                    if (beanTemp.type == 1 && beanTemp.toUid.toString() == UserManager.getCurrentUserId()) {
                        (activity as? FragmentActivity)?.let { page ->
                            RedEnvelopeGrabDialog.show(page, it.red_envelope_id, getLiveId().toString(), 1) {}
                        }
                    } else if (beanTemp.type == 2) {
                        // Type 2 replaces the stored bean, so a later config fetch writes its
                        // fields onto this same object.
                        this.envelopeMsg = it
                        updateCountDown(it)
                    }
                }
            }
            // reload the envelope config
            6001 -> {
                loadEnvelopeConfig(
                        getLiveId().toString(),
                        1
                )
            }
            else -> {
            }
        }
    }

    private fun showDialog() {
        // An activity that is not a FragmentActivity cannot host the dialog, so nothing is shown.
        val page = activity as? FragmentActivity ?: return
        RedEnvelopeDialog.show(
                    page.supportFragmentManager,
                    envelopeConfig,
                    countDownView?.mCurrentType != 2,
                    getCreatorUserInfo(),
                    getLiveId().toString(),
                    1
            )
    }

    /**
     * Hides the packet and clears both LiveGiftCache flags before the request; the error handlers
     * are empty, so after a failure the flags stay off and the image stays hidden.
     */
    fun loadEnvelopeConfig(workId: String, type: Int) {
        LiveGiftCache.giftEnterEnabled = false
        LiveGiftCache.roomEnterEnabled = false
        packetImage?.visibility = View.GONE
        OnlineApiClient.getRpEnvelopConfig(workId, type, object : ApiSubscriber<RpEnvelopConfigResponse>() {
            override fun onData(model: RpEnvelopConfigResponse) {
                //更新配置数据，更新红包倒计时View
                LiveGiftCache.giftEnterEnabled = model.gift_enter
                LiveGiftCache.roomEnterEnabled = model.room_enter
                envelopeConfig = model
                // Passes the config to the room as message 89 before the countdown is updated.
                sendLiveMessage(89, model)
                if (envelopeMsg == null) {
                    // Keeps an existing bean, so any fields not overwritten below stay as they
                    // were.
                    envelopeMsg = RedEnvelopeMsgBean()
                }
                envelopeMsg?.display = model.display_time.toInt()
                envelopeMsg?.delay = model.delay_time
                envelopeMsg?.red_envelope_id = model.red_envelope_id

                updateCountDown(envelopeMsg)

                // The image is shown only when the config's room_enter is true.
                if (getPacketImage() != null && LiveGiftCache.roomEnterEnabled) {
                    getPacketImage()?.visibility = View.VISIBLE
                } else {
                    getPacketImage()?.visibility = View.GONE
                }
            }

            override fun onFinish() {
            }

            override fun onNetworkError() {
            }

            override fun showError(code: Int, message: String) {
            }

        })
    }

    /**
     * Picks a type from delay and display. For example, delay 5 gives type 0; delay 0 with display
     * 30 gives type 1; delay 0 with display 0, a negative delay, or a null bean (whose delay
     * counts as 0) gives type 2.
     */
    private fun updateCountDown(envelopeMsg: RedEnvelopeMsgBean?) {
        //更新倒计时View
        if ((envelopeMsg?.delay ?: 0L) > 0) {
            countDownView?.setCountDownType(0, envelopeMsg, 1)
        } else {
            if (envelopeMsg != null && envelopeMsg.delay == 0L && envelopeMsg.display > 0) {
                countDownView?.setCountDownType(1, envelopeMsg, 1)
            } else {
                countDownView?.setCountDownType(2, envelopeMsg, 1)
            }
        }
    }

    /**
     * Returns an empty list when there is no live model or no creator, and a single entry
     * otherwise.
     */
    private fun getCreatorUserInfo(): ArrayList<UserInfo?> {
        var creators: ArrayList<UserInfo?> = ArrayList()
        if (getLiveModel() != null && getLiveModel()?.creator != null) {
            creators.add(UserInfo.parseFromUserModel(getLiveModel()?.creator))
        }
        return creators
    }


    /**
     * Listeners are cleared and the countdown is stopped before the parent's teardown runs.
     */
    override fun destroy() {
        countDownView?.setCountDownViewListener(null)
        countDownView?.setOnClickListener(null)
        countDownView?.stop()
        packetImage?.setOnClickListener(null)
        super.destroy()
    }

}
