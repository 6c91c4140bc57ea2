package com.lorrenia.quasato.familyinterface.event

import com.lorrenia.quasato.familyinterface.bean.FamilyInfoBean

/**
 * 家族角色变化事件: the user's new role in the family.
 */
class FamilyRoleChangeEvent(val userId: String?, val familyId: String?, val role: FamilyInfoBean.RoleBean?)
