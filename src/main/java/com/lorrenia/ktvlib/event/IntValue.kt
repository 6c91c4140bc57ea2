/*
 * Wraps a single read-only Int in a plain class without data-class equality.
 */
package com.lorrenia.ktvlib.event

class IntValue(val value: Int)
