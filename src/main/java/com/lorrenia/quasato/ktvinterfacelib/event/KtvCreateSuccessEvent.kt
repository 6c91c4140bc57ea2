package com.lorrenia.quasato.ktvinterfacelib.event

/**
 * A party room was created (by the signed-in user): its id.
 */
class KtvCreateSuccessEvent(@JvmField val roomId: Long)
