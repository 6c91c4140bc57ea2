package com.lorrenia.imsdk.entity.content

/**
 * Content with a file: the file at localUrl is uploaded before the missive is sent, and mediaUrl
 * then holds where the upload put it.
 */
abstract class MediaContentEntity(
    var localUrl: String?,
    var mediaUrl: String?
) : ContentEntity()
