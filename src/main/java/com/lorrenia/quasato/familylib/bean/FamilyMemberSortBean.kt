package com.lorrenia.quasato.familylib.bean

/** The order the member list is asked for (the sort_by query). */
data class FamilyMemberSortBean(val sortId: Int?)
