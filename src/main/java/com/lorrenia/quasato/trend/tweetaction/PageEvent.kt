/*
 * Event payload carrying a single page identifier string.
 */
package com.lorrenia.quasato.trend.tweetaction

class PageEvent(val page: String)
