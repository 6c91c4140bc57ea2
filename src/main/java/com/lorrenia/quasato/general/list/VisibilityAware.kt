package com.lorrenia.quasato.general.list

/**
 * A page of a pager that reloads itself when its host asks, for example when the user taps the
 * tab of the page that is already shown.
 */
interface VisibilityAware {

    fun refresh()

    fun refreshCurrentPage(reload: Boolean)
}
