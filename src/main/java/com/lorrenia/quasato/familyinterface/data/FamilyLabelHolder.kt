/*
 * Wraps a single nullable label string, exposed read-only as label.
 */
package com.lorrenia.quasato.familyinterface.data

class FamilyLabelHolder(val label: String?)
