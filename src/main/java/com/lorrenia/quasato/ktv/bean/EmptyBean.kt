package com.lorrenia.quasato.ktv.bean

/**
 * The row that an empty room list shows in place of rooms: a tip (may be empty).
 */
class EmptyBean(@JvmField val tip: String?)
