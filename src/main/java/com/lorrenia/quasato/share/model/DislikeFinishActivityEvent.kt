package com.lorrenia.quasato.share.model

/**
 * The user disliked (or the page failed to load) the shown content: the detail page closes.
 */
class DislikeFinishActivityEvent
