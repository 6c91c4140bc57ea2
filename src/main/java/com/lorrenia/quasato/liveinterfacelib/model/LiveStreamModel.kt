/*
 * Declares a class with no members, state or behavior of its own.
 */
package com.lorrenia.quasato.liveinterfacelib.model

class LiveStreamModel
