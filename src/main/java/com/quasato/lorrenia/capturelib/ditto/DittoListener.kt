/*
 * Callbacks for a chosen tweet id or a chosen list of image strings.
 */
package com.quasato.lorrenia.capturelib.ditto

interface DittoListener {
    fun onTweetSelected(tweetId: String)
    fun onImagesSelected(images: List<String>)
}
