package com.lorrenia.quasato.country

/**
 * Country entry; displayName is set only by the three-argument constructor, otherwise empty.
 */
class CountryItem(val code: String?, val sortOrder: Int) {
    var displayName: String? = ""
        private set

    constructor(code: String?, sortOrder: Int, displayName: String?) : this(code, sortOrder) {
        this.displayName = displayName
    }
}
