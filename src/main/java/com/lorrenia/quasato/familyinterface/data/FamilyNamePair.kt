/*
 * Holds two nullable read-only strings, and equality compares identity, not their values.
 */
package com.lorrenia.quasato.familyinterface.data

class FamilyNamePair(val first: String?, val second: String?)
