package com.lorrenia.quasato.general.bean

/**
 * A user's mount (horse): the entrance animation that plays when the user enters a room.
 */
class UserHorseBean {
    var data: UserHorseData? = null

    /**
     * The mount that a member shows to the room, sent as JSON: who rides it and from when to when.
     */
    class UserHorseData {
        @JvmField
        var id: Long = 0
        @JvmField
        var name: String? = null
        @JvmField
        var url: String? = null
        @JvmField
        var nick: String? = null
        @JvmField
        var portrait: String? = null
        @JvmField
        var start_time: String? = null
        @JvmField
        var end_time: String? = null
        /** The rider. */
        @JvmField
        var user_id: String? = null
    }
}
