/*
 * Immutable pair of integer width and height, visible only inside this module.
 */
package com.lorrenia.chatlib.route

internal class Size(val width : Int, val height : Int);
