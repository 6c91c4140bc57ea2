/*
 * Wraps a single Long, exposed through @JvmField as a plain Java field.
 */
package com.lorrenia.ktvlib.event

class LongValue(@JvmField val value: Long)
