/*
 * flatMap step that runs after the server accepts a mute or unmute request. It ignores the empty
 * response and starts the local conversation mute update, using the id, category and flag fixed at
 * construction. The Observable<Boolean> it returns replaces the server response downstream.
 */
package com.lorrenia.chatlib.profile

import com.lorrenia.chatlib.SMSelfChatHelper
import com.lorrenia.framework.network.converter.EmptyResponse
import com.lorrenia.imsdk.entity.ChatScene
import io.reactivex.Observable
import io.reactivex.functions.Function

class SilentUpdateMapper(
        private val conversationId: Long?,
        private val category: ChatScene?,
        private val silent: Boolean) : Function<EmptyResponse, Observable<Boolean>> {
    override fun apply(t: EmptyResponse): Observable<Boolean> {
        return requestSilentUpdate(t)
    }

    private fun requestSilentUpdate(it: EmptyResponse): Observable<Boolean> {
        // A null conversation id or category is passed on unchanged.
        return SMSelfChatHelper.getInstance().setConversationMute(conversationId, category, silent)
    }

}
