/*
 * Declares a class that carries no data, so equality falls back to identity.
 */
package com.lorrenia.quasato.familyinterface.data

class FamilyMarker
