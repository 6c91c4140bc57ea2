/*
 * Carries an announcement's text and id plus admin and membership flags, each defaulted.
 */
package com.lorrenia.quasato.familyinterface.bean

class FamilyTrendAnnouncementBean (
        var isAdmin: Boolean = false,
        var announcement: String = "",
        var id: String = "",
        var isInFamily: Boolean = false
)
