/*
 * Declares PinMarker, an empty class with no members or behavior.
 */
package com.lorrenia.quasato.trend.pin

class PinMarker {
}
