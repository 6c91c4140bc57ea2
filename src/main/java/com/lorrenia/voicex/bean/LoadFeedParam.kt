/*
 * Wraps a single swipeRefresh flag used as a feed-load parameter.
 */
package com.lorrenia.voicex.bean

class LoadFeedParam(val swipeRefresh: Boolean) {
}
