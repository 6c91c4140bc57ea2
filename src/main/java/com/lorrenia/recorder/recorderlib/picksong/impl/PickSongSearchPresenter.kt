package com.lorrenia.recorder.recorderlib.picksong.impl

import com.lorrenia.quasato.general.list.DataSource

class PickSongSearchPresenter(dataSource: DataSource<Any>) : PickSongPlayerPresenter(dataSource) {
    fun search(arg: String?) {
        // Passes the query, possibly null, as the request argument.
        requestData(true, arg as Any)
    }

    fun registerPlayerListener() {
    }
}
