/*
 * List presenter backed by a RelatedRoomFeedRepository by default, with an identity mapping passed
 * to ListPresenter.
 */
package com.lorrenia.voicex.callback

import com.lorrenia.quasato.general.list.ListPresenter
import com.lorrenia.voicex.feed.RelatedRoomFeedRepository

open class RelatedRoomPresenter(
    source: RelatedRoomFeedRepository = RelatedRoomFeedRepository()
) : ListPresenter<Any, VoiceRoomCallback>(source, { it })
