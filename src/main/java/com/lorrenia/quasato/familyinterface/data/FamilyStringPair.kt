/*
 * Holds two nullable strings, first and second, both fixed when constructed.
 */
package com.lorrenia.quasato.familyinterface.data

class FamilyStringPair(val first: String?, val second: String?)
