package com.lorrenia.quasato.familylib.event

import com.lorrenia.quasato.familylib.adapter2.MemberAdapter

/** Asks the members list to give [member] the role [role] (1 member, 10 admin, 20 elder). */
class RoleChangeEvent(val member: MemberAdapter.MemberModel?, val role: Long)
