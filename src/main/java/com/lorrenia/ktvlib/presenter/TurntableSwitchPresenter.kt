/*
 * Fetches the turntable switch setting for the current room and hands it to viewer. When
 * RoomManager has no room, loadTurntableSwitch does nothing. Otherwise it requests by room id and
 * passes on only a non-null data payload. API errors and network errors are logged without
 * notifying viewer.
 */
package com.lorrenia.ktvlib.presenter

import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.framework.utils.Logger
import com.lorrenia.framework.utils.rx.RxCache
import com.lorrenia.ktvlib.contract.TurntableContract
import com.lorrenia.ktvlib.manager.RoomManager
import com.lorrenia.quasato.ktv.network.KtvHttpClient
import com.lorrenia.quasato.online.bean.BaseResponseBean
import com.lorrenia.quasato.online.bean.TurntableSwitch

/**
 * 转盘开关
 */
class TurntableSwitchPresenter(val viewer: TurntableContract.TurntableView) : TurntableContract.TurntablePresenter {
    override fun loadTurntableSwitch() {
        RoomManager.getRoomData().room?.let { roomBean ->
            KtvHttpClient.instance.api.getTurntableSwitch(roomBean.id).compose(RxCache.passThroughTransformer())
                    .subscribe(object : ApiSubscriber<BaseResponseBean<TurntableSwitch>>() {
                        override fun onData(model: BaseResponseBean<TurntableSwitch>) {
                            // A response without data leaves viewer untouched.
                            model.data?.let {
                                viewer.showTurntableSwitch(it)
                            }
                        }

                        override fun onFinish() {}
                        override fun showError(errorCode: Int, message: String?) {
                            // Logged as message followed by the code in brackets: code 500 with
                            // "fail" gives "fail(500)".
                            Logger.e("$message($errorCode)")
                        }

                        override fun onNetworkError() {
                            Logger.e("Network error")
                        }

                    })
        }

    }
}
