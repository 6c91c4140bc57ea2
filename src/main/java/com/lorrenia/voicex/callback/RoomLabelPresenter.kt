/*
 * List presenter for one room label; by default it fetches through a RoomFeedRepository built from
 * that same label.
 */
package com.lorrenia.voicex.callback

import com.lorrenia.quasato.general.list.ListPresenter
import com.lorrenia.voicex.bean.RoomLabelBean
import com.lorrenia.voicex.feed.RoomFeedRepository

open class RoomLabelPresenter(
    private val roomLabel: RoomLabelBean,
    source: RoomFeedRepository = RoomFeedRepository(roomLabel)
) :
    ListPresenter<Any, VoiceCallback>(source, { it })
