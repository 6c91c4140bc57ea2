package com.lorrenia.quasato.lofter.post.model

import com.lorrenia.quasato.lofter.composer.trim.TrimInfo

/**
 * What the capture's post page keeps of a post left unsent: its text and its place (latitude,
 * longitude and name, in the composer's location attachment), read back when a new post opens.
 */
class CapturePostSaveData(val text: String?, val locationAttachment: TrimInfo?)
