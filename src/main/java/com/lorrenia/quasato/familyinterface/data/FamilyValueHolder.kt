/*
 * Wraps one nullable string, exposed read-only as value, with identity equality.
 */
package com.lorrenia.quasato.familyinterface.data

class FamilyValueHolder(val value: String?)
