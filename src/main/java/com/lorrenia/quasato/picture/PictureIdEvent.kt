package com.lorrenia.quasato.picture

/**
 * Event that carries only the ID of a deleted picture.
 */
class PictureIdEvent(val imageId: String)
