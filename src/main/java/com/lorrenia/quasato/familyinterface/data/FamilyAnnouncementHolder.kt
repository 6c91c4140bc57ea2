/*
 * Wraps one announcement string that is kept private and cannot be read from outside.
 */
package com.lorrenia.quasato.familyinterface.data

class FamilyAnnouncementHolder(private val announcement: String)
