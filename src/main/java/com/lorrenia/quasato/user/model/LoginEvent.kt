/*
 * Immutable event carrying one user ID, compared by value.
 */
package com.lorrenia.quasato.user.model

data class LoginEvent(val userID: String)
