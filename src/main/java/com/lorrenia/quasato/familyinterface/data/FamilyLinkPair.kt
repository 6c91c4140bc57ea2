/*
 * Holds two nullable strings, first and second, both read-only after construction.
 */
package com.lorrenia.quasato.familyinterface.data

class FamilyLinkPair(val first: String?, val second: String?)
