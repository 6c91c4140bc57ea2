/*
 * Cleans a fetched language config in place before the dialog sees it. It drops entries with no
 * code or whose code LanguageUtils reports as disabled, and stores supportMultiple, which sets the
 * dialog's save button and event type.
 */
package com.lorrenia.quasato.general.contentlanguage

import com.lorrenia.common.utils.LanguageUtils
import com.lorrenia.framework.preferences.AppPreferences
import io.reactivex.functions.Consumer

object LanguageFilter : Consumer<LanguageConfig> {
    override fun accept(it: LanguageConfig) {
        if (!it.languageList.isNullOrEmpty()) {
            it.languageList = it.languageList?.filter {
                !it.code.isNullOrEmpty() && LanguageUtils.isLanguageEnabled(it.code!!)
            }
        }
        // Written even when the list is empty or missing.
        AppPreferences.isSupportMultiple = it.supportMultiple
    }
}
