/*
 * Holds a picture ID and a favorite flag, both as private fields.
 */
package com.lorrenia.quasato.picture

class PictureStateEvent(private val imageId: String, private val favorite: Boolean)
