/*
 * Plugs FamilyInviteDataSource into the generic list presenter, passing each fetched bean through
 * unchanged.
 */
package com.lorrenia.chatlib.invite

import com.lorrenia.chatlib.bean.FamilyInviteInfoBean
import com.lorrenia.quasato.general.list.ListPresenter
import com.lorrenia.quasato.general.list.ListView

class FamilyInviteListModel : ListPresenter<FamilyInviteInfoBean, ListView>(FamilyInviteDataSource(), { it }, null) {
}
