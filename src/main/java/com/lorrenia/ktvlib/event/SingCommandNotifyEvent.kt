/*
 * A data class wrapping one Int status; two instances are equal when their statuses match.
 */
package com.lorrenia.ktvlib.event

data class SingCommandNotifyEvent(val status: Int)
