package com.lorrenia.photoalbum.internal.entity

/**
 * How the album's camera cell takes a picture when no listener does it: the camera app writes it
 * into the folder [folderName] of [directory] (a path; when null, the app's own pictures folder),
 * reached through the FileProvider of [authority]. A public picture is also told to the media
 * scanner, so that it shows in the phone's gallery.
 */
class CaptureStrategy(
    val isPublic: Boolean,
    val directory: String?,
    val folderName: String,
    val authority: String
)
