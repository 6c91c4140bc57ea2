package com.lorrenia.quasato.detail.event

/** Shows ([loading]) or hides the loading mark of the exhibit item at [position]. */
class ExhibitLoadingEvent(val position: Int, val loading: Boolean)
