package com.lorrenia.photoalbum.internal.entity

/**
 * Why an item can't be picked: how to tell it (form) and the message.
 */
class IncapableCause(val form: Int, val message: String?)
