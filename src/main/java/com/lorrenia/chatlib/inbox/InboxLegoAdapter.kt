/*
 * Builds the inbox list adapter by passing five components to a in a fixed order. The stranger and
 * conversation components share the given listener, and only the conversation component gets
 * source.
 */
package com.lorrenia.chatlib.inbox

import com.quavarex.lego.c_2
import com.lorrenia.common.component.CommonLoadingComponent
import com.lorrenia.common.component.CommonFooterComponent
import com.lorrenia.common.component.CommonHeaderComponent

class InboxLegoAdapter(interaction: InboxActionListener, source: String?) : c_2() {
    init {
        a(CommonLoadingComponent())
        a(InboxStrangerComponent(interaction))
        a(InboxConversationComponent(interaction, source))
        a(CommonHeaderComponent())
        a(CommonFooterComponent())
    }
}
