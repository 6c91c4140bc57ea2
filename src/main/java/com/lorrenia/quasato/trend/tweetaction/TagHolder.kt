/*
 * Holds one nullable tag string, fixed when the object is built.
 */
package com.lorrenia.quasato.trend.tweetaction

class TagHolder(val tag: String?)
