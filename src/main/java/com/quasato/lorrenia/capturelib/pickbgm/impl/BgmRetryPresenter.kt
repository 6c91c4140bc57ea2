/*
 * Extends the bgm player presenter with reportEvent, which requests list data with the bgm id as
 * argument.
 */
package com.quasato.lorrenia.capturelib.pickbgm.impl

import com.lorrenia.quasato.general.list.DataSource

class BgmRetryPresenter(dataSource: DataSource<Any>) : BgmPlayerPresenter(dataSource) {

    fun registerPlayerListener() {

    }

    fun reportEvent(bgmId: String?) {
        requestData(true, bgmId as Any)
    }
}
