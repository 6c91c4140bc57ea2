package com.lorrenia.quasato.general.bean

/**
 * The lobby's content-language row: its title and the language that the user chose to see rooms in
 * (both set on each load, so a changed setting shows on the next one).
 */
class LabelKTVLanguageBean {
    var title: String? = null

    var language: String? = null
}
