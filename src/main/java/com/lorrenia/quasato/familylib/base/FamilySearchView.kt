package com.lorrenia.quasato.familylib.base

import com.lorrenia.quasato.general.list.ListView

/** The family search page's list. */
interface FamilySearchView : ListView {
    fun showMessage(message: String)
}
