package com.lorrenia.recorder.recorderlib.picksong.impl

import com.lorrenia.quasato.general.list.DataSource

class PickSongSearchPresenter(dataSource: DataSource<Any>) : PickSongPlayerPresenter(dataSource) {
    fun search(query: String?) {
        // Passes the query as the request argument; a null query is sent as an empty one.
        requestData(true, query.orEmpty())
    }

    fun registerPlayerListener() {
    }
}
