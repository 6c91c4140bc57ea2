package com.lorrenia.recorder.recorderlib.picksong.impl

import com.lorrenia.quasato.general.list.DataSource

class PickSongSearchPresenter(dataSource: DataSource<Any>) : PickSongPlayerPresenter(dataSource) {
    fun search(arg: String?) {
        // Passes the query as the request argument; a null query is sent as an empty one.
        requestData(true, arg.orEmpty())
    }

    fun registerPlayerListener() {
    }
}
