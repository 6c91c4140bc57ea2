package com.lorrenia.quasato.familyinterface.event

/**
 * 加入家族事件: the user and the family.
 */
class FamilyJoinEvent(val userId: String?, val familyId: String?)
