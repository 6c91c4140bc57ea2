/*
 * Holds two nullable strings, of which only first is readable and second stays private.
 */
package com.lorrenia.quasato.familyinterface.data

class FamilyLabelPair(val first: String?, private val second: String?)
