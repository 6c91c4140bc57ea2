/*
 * Wraps one optional image id, which is null unless given.
 */
package com.lorrenia.quasato.share.model

class ShareImageResultEvent(
   val imageId: String? = null
)
