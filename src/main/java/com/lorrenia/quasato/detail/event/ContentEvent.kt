package com.lorrenia.quasato.detail.event

/** Posted when a content detail page is closed, so the pages below refresh. */
class ContentEvent
