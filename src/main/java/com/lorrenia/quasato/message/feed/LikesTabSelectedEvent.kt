package com.lorrenia.quasato.message.feed

/** Posted on the RxBus when the likes tab of the friends page is selected (its unread count is seen). */
class LikesTabSelectedEvent
