/*
 * Decides whether a response code and its optional message count as a match.
 */
package com.lorrenia.framework.network.kit

interface CodeMatcher {
    fun matches(code: Int, respMessage: String?): Boolean
}
