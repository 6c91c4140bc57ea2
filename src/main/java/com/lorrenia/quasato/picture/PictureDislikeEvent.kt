/*
 * Carries the disliked picture's ID, posted by dislikePicture.
 */
package com.lorrenia.quasato.picture

class PictureDislikeEvent(private val imageId: String)
