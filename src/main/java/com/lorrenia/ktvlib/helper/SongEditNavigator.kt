package com.lorrenia.ktvlib.helper

import android.app.Activity
import android.content.Context
import com.lorrenia.framework.utils.DeepLinks
import com.lorrenia.quasato.activity.SearchActivity
import com.lorrenia.quasato.general.bean.RoomEditSongBean
import com.lorrenia.quasato.general.bean.SMMediaBean
import com.lorrenia.quasato.share.ShareHelper4
import com.lorrenia.voicex.MusicListActivity

/**
 * Opens, from the party rooms, the app's pages that pick and edit a room's songs (the song search
 * page in its room modes, the background music list), and shares a room to a chat.
 */
object SongEditNavigator {
    /** The search page's room song modes (SearchActivity opens RoomSearchSongFragment for them). */
    private const val FROM_ROOM_EDIT_SONGS = 17
    private const val FROM_ROOM_SEARCH = 18

    /** The page over which a room opens on the white transit theme: the song search page. */
    @JvmStatic
    fun getWhiteThemeActivityName(): String = SearchActivity::class.java.simpleName

    /** The search page that adds songs to a room's jukebox; [bean] holds the songs listed now. */
    @JvmStatic
    fun openEditSongs(activity: Activity?, bean: RoomEditSongBean) {
        activity ?: return
        SearchActivity.launchForRoomSong(activity, FROM_ROOM_EDIT_SONGS, bean)
    }

    /** The search page for a song to sing in the room. */
    @JvmStatic
    fun openSearch(activity: Activity?) {
        activity ?: return
        SearchActivity.launchForRoomSong(activity, FROM_ROOM_SEARCH, null)
    }

    /** The background music list, where the room's music is added. */
    @JvmStatic
    fun openAddSongPage(context: Context) {
        MusicListActivity.start(context)
    }

    /** A song can be sung when it has its accompaniment. */
    @JvmStatic
    fun checkCanSing(activity: Activity, mediaBean: SMMediaBean, showTip: Boolean): Boolean {
        return !mediaBean.song?.instrumental.isNullOrEmpty()
    }

    /** Shares the room to a chat, as a card with its cover that opens the room. */
    @JvmStatic
    fun shareToChart(roomName: String?, roomId: String, roomIndex: String, cover: String?, content: String?,
                     userId: String, avatar: String?, stageName: String?, logParams: Map<String, Any?>?) {
        ShareHelper4.shareToChat(roomName, content, DeepLinks.getRoomUrl(roomId), cover)
    }
}
