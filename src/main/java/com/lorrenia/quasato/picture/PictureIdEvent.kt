package com.lorrenia.quasato.picture

/**
 * Event that carries only a picture ID, which is private to the event.
 */
class PictureIdEvent(private val imageId: String)
