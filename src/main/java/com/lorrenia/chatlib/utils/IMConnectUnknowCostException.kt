/*
 * Exception subclass with no message or extra state of its own.
 */
package com.lorrenia.chatlib.utils

class IMConnectUnknowCostException: Exception() {
}
