/*
 * Builds the contact list from two address-book queries, phone rows first and then e-mail rows,
 * merged by contact id. A contact is made by whichever row names its id first, and later rows only
 * add numbers or addresses to it. A SecurityException from either query empties everything read so
 * far, so the result is all or nothing.
 */
package com.lorrenia.quasato.connect.data.contacts

import android.content.Context
import android.provider.ContactsContract
import com.lorrenia.quasato.user.connect.bean.ContactsDataModel
import com.lorrenia.quasato.user.connect.bean.ContactsModel

/**
 * Reads the phone's address book: one ContactsModel per contact, with its name, phone numbers and
 * e-mail addresses, in the order the address book lists them. Without the contacts permission (or
 * with no address book) the list is empty.
 */
object ContactsReader {

    @JvmStatic
    fun readContacts(context: Context?): ContactsDataModel {
        // Keyed by contact id and kept in insertion order, so each contact appears once. Contacts
        // with phone numbers come first, and contacts that have only e-mail addresses follow.
        val contacts = LinkedHashMap<Long, ContactsModel>()
        val resolver = context?.contentResolver
        if (resolver != null) {
            try {
                resolver.query(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    arrayOf(
                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                        ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                        ContactsContract.CommonDataKinds.Phone.NUMBER
                    ), null, null, null
                )?.use { cursor ->
                    while (cursor.moveToNext()) {
                        // The name comes from the first row seen for the id. Example: contact 7
                        // with two phone rows and one e-mail row gives one model with two numbers
                        // and one address.
                        val contact = contacts.getOrPut(cursor.getLong(0)) {
                            ContactsModel().apply { name = cursor.getString(1) }
                        }
                        // A null or blank number is dropped, but the contact made for its row
                        // stays in the list.
                        cursor.getString(2)?.takeIf { it.isNotBlank() }?.let { contact.addPhone(it) }
                    }
                }
                // E-mail rows join the contact already made from phone rows with the same id; an
                // id not seen yet adds a new contact at the end.
                resolver.query(
                    ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                    arrayOf(
                        ContactsContract.CommonDataKinds.Email.CONTACT_ID,
                        ContactsContract.CommonDataKinds.Email.DISPLAY_NAME,
                        ContactsContract.CommonDataKinds.Email.ADDRESS
                    ), null, null, null
                )?.use { cursor ->
                    while (cursor.moveToNext()) {
                        val contact = contacts.getOrPut(cursor.getLong(0)) {
                            ContactsModel().apply { name = cursor.getString(1) }
                        }
                        cursor.getString(2)?.takeIf { it.isNotBlank() }?.let { contact.addEmail(it) }
                    }
                }
            } catch (e: SecurityException) {
                // No contacts permission: nothing is read.
                contacts.clear()
            }
        }
        // Copies the map's values into a new list, so an empty map gives an empty list.
        return ContactsDataModel().apply { contactUserList = ArrayList(contacts.values) }
    }
}
