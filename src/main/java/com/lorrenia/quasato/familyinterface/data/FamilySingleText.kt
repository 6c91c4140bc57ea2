/*
 * Wraps one nullable string, readable as text and never reassigned afterwards.
 */
package com.lorrenia.quasato.familyinterface.data

class FamilySingleText(val text: String?)
