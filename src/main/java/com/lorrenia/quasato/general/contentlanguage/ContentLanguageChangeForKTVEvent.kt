/*
 * Event carrying a content language code, which may be null.
 */
package com.lorrenia.quasato.general.contentlanguage

data class ContentLanguageChangeForKTVEvent(val languageCode: String?)
