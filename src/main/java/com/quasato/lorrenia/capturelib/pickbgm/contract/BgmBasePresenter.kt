/*
 * Base list presenter for bgm playback screens. It binds to BgmPlayView, passes the data source
 * with an identity lambda and null to ListPresenter, and leaves playBgm and stopBgm to subclasses.
 */
package com.quasato.lorrenia.capturelib.pickbgm.contract

import com.quasato.lorrenia.capturelib.pickbgm.adapter.SongAdapter.SongModel
import com.lorrenia.quasato.general.list.DataSource
import com.lorrenia.quasato.general.list.ListPresenter

abstract class BgmBasePresenter(dataSource: DataSource<Any>) :
    ListPresenter<Any, BgmPlayView>(dataSource, { it }, null) {

    abstract fun playBgm(bgm: SongModel?)

    abstract fun stopBgm()

    override fun getViewClass(): Class<BgmPlayView> {
        return BgmPlayView::class.java
    }
}
