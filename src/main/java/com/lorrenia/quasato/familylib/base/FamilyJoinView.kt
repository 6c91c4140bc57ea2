package com.lorrenia.quasato.familylib.base

import com.lorrenia.quasato.general.list.ListView

/** A list of families that the user may ask to join (a family square's tab). */
interface FamilyJoinView : ListView {
    fun showToast(message: String)
}
