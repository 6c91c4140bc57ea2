package com.lorrenia.quasato.familyinterface.event

/**
 * 退出家族事件: the user and the family.
 */
class FamilyExitEvent(val userId: String?, val familyId: String?)
