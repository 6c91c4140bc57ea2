/*
 * Event payload carrying an optional bgm url, null when omitted.
 */
package com.quasato.lorrenia.capturelib.pickbgm.event

class BgmUrlEvent(val url: String? = null)
