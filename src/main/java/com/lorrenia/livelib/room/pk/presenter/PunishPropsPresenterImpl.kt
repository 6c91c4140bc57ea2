/*
 * Requests a PK's punishment panel on an io thread and hands the result to the view on the main
 * thread. The subscription is passed to addDisposable.
 */
package com.lorrenia.livelib.room.pk.presenter

import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.livelib.R
import com.lorrenia.livelib.network.LiveApiRepository
import com.lorrenia.livelib.room.pk.contract.PunishPropsContract
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/** The punishment panel's presenter: the PK's stickers and the hosts' choices from the server. */
class PunishPropsPresenterImpl : PunishPropsContract.PunishPropsPresenter() {

    override fun loadPunishProps(pkId: String) {
        addDisposable(LiveApiRepository.api.getStickerPanelInfo(pkId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                val data = response.data
                // Only dm_error 0 with non-null data reaches showPunishProps. Any other code, or 0
                // with null data, shows the server's error_msg, which may be null.
                if (response.dm_error == 0 && data != null) {
                    view?.showPunishProps(data)
                } else {
                    view?.showMessage(response.error_msg)
                }
            }, {
                // A thrown error shows the fixed network_error text, not its own message.
                view?.showMessage(ResourceUtils.getString(R.string.network_error))
            }))
    }
}
