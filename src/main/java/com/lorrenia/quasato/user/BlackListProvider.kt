package com.lorrenia.quasato.user

import com.lorrenia.framework.App

/**
 * The phone numbers of services (emergency and operator numbers) that the contact lists leave out
 * when they look for friends among the contacts.
 */
class BlackListProvider {
    val blackList: Array<String> = App.INSTANCE.resources.getStringArray(R.array.user_contacts_blacklist)
}
