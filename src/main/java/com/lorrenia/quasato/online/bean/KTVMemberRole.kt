package com.lorrenia.quasato.online.bean

/**
 * The roles a user can hold in a party room, by the ids that the server sends. An id that names
 * no role reads as a plain member.
 */
enum class KTVMemberRole(val id: Int) {
    Member(0),
    Founder(1),
    CoFounder(2),
    Admin(3),
    ContractSinger(4);

    companion object {
        @JvmStatic
        fun getRoleByID(id: Int?): KTVMemberRole = values().firstOrNull { it.id == id } ?: Member
    }
}
