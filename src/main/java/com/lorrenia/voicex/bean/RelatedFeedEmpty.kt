/*
 * Holds an optional emptyText string, null unless one is passed.
 */
package com.lorrenia.voicex.bean

class RelatedFeedEmpty(@JvmField var emptyText: String? = null)
