/*
 * Declares an empty class with no fields, constructor parameters or methods.
 */
package com.lorrenia.chatlib.event

class PlayerUtils
