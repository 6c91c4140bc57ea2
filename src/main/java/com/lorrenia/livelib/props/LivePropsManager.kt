package com.lorrenia.livelib.props

import com.lorrenia.livelib.bean.LivePkAnchorSticker
import com.lorrenia.quasato.general.db.props.PropsDBModel
import com.lorrenia.quasato.general.db.props.PropsDbManager
import com.lorrenia.quasato.general.props.PropsDownloader
import com.lorrenia.quasato.general.props.PropsManager

/**
 * The live room's props (a PK's punishment stickers): their records from the props store, their
 * packages fetched through PropsManager, and the downloads let go when the room's PK view goes.
 */
object LivePropsManager {

    private val downloads = HashMap<Long, PropsDownloader.DownloadListener>()

    /** The stored record of the sticker's props, or null when the store has none. */
    fun getPropsModel(sticker: LivePkAnchorSticker): PropsDBModel? {
        return PropsDbManager.findByPropsId(sticker.propsId)
    }

    /** Fetches the props' package (at once told when it is already there). */
    fun download(propsId: Long, listener: PropsDownloader.DownloadListener) {
        downloads[propsId] = listener
        PropsManager.requestProps(propsId, listener)
    }

    /** Stops the downloads started here and forgets their listeners. */
    fun release() {
        downloads.forEach { (propsId, listener) -> PropsManager.cancelProps(propsId, listener) }
        downloads.clear()
    }
}
