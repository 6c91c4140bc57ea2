/*
 * setPictureFavorite posts this event with notified set to true.
 */
package com.lorrenia.quasato.picture

class PictureFavoriteEvent(val imageId: String, val favorite: Boolean, private val notified: Boolean)
