/*
 * Declares a class without state, so instances differ only by identity.
 */
package com.lorrenia.quasato.familyinterface.data

class FamilyEmptyState
