/*
 * Page keys for native ad placement, each held as a string in key. SING_PAGE's key is a pattern
 * with a %s slot rather than a literal key.
 */
package com.lorrenia.quasato.nativead

enum class NativeAdPage(val key: String) {
    SING_PAGE("sing_%s"),
    SONG_DETAIL_PAGE("song_detail"),
    PLAY_DETAIL_PAGE("play_detail"),
    SEARCH_SONGS_PAGE("search_result_songs"),
    CHAT_PAGE("message_chatlist"),
    RECORD_EXIT_PAGE("record_exit"),
    RECORDING_FINISH_PAGE("recording_finish"),
    NOTIFICATION_COMMENT_PAGE("notification_comment"),
    NOTIFICATION_MENTION_PAGE("notification_mention"),
    NOTIFICATION_SYSTEM_PAGE("notification_system"),
    NOTIFICATION_GIFT_PAGE("notification_gift"),
    NOTIFICATION_FOLLOWING_PAGE("notification_following"),
    FOLLOWERS_PAGE("followers"),
    FOLLOWING_PAGE("following"),
    SEARCH_ALL_PAGE("search_result_all"),
    SEARCH_PAGE("search")
}
