package com.lorrenia.quasato.familyinterface.event

/**
 * 申请加入家族事件: the user and the family.
 */
class FamilyApplyEvent(val userId: String?, val familyId: String?)
