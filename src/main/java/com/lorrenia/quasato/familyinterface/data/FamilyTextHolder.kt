/*
 * Wraps a single nullable text string that cannot change after construction.
 */
package com.lorrenia.quasato.familyinterface.data

class FamilyTextHolder(val text: String?)
