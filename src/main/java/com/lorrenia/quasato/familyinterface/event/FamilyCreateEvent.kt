package com.lorrenia.quasato.familyinterface.event

/**
 * 创建家族事件: the user and the family.
 */
class FamilyCreateEvent(val userId: String?, val familyId: String?)
