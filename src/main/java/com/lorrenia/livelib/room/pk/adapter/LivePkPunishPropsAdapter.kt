package com.lorrenia.livelib.room.pk.adapter

import com.lorrenia.livelib.room.pk.component.PunishPropsComponent
import com.quavarex.lego.LegoAdapter

/** The punishment panel's stickers in a row; a tapped sticker goes to [callback]. */
class LivePkPunishPropsAdapter : LegoAdapter() {

    var callback: PunishPropsComponent.PunishPropsView? = null

    init {
        register(PunishPropsComponent { callback })
    }

    fun commitData(items: List<Any>) {
        b(items)
    }
}
