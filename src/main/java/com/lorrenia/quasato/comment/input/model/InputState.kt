/*
 * Immutable holder of an enabled flag and optional comment input text.
 */
package com.lorrenia.quasato.comment.input.model

class InputState(
    val enabled: Boolean,
    val text: String?
)
