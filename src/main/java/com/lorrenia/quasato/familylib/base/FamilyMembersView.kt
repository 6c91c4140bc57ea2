/*
 * Adds a loading dialog, a message dialog and a member's title change to the members list.
 */
package com.lorrenia.quasato.familylib.base

import com.lorrenia.quasato.general.list.ListView
import com.lorrenia.quasato.user.model.FamilyTitle

interface FamilyMembersView : ListView {
    fun dismissLoadingDialog()
    fun showMessageDialog(msg: String?)
    fun onTitleUpdated(userId: String?, title: FamilyTitle)
}
