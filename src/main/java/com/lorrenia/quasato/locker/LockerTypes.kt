/*
 * Holds the integer codes that LockerManager passes to LockScreenActivity to pick a lock-screen
 * variant, with three local-scheme URL strings kept alongside. typeNone is never passed by
 * LockerManager.
 */
package com.lorrenia.quasato.locker

public class LockerTypes {
    public companion object {
        /*单元类型*/
        public val typeNone = 0
        public val typePlay = 1
        public val typeRecommend = 2
        public val typeKtv = 3
        public val typeLive = 4

        public val playLiveUrl: String = "local://playlive"
        public val partyRoomUrl: String = "local://party_room"
        public val playDetailUrl: String = "local://play_detail"
    }
}
