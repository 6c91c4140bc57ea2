/*
 * Stores the play mode and the playlist in the "playlist" shared preferences file. The keys end
 * with the user id that is read when the object is first used. The playlist is saved as JSON of
 * Recordings and loaded back as MediaItem objects with a fixed player_list page log.
 */
package com.lorrenia.quasato.player.playlist

import android.content.Context
import com.google.gson.reflect.TypeToken
import com.lorrenia.framework.App
import com.lorrenia.framework.log.model.LogRecordBean
import com.lorrenia.framework.preferences.PreferenceDelegate
import com.lorrenia.framework.utils.Gsons
import com.lorrenia.framework.utils.Logger2
import com.lorrenia.quasato.general.bean.Recordings
import com.lorrenia.quasato.user.UserManager

/**
 * 保存播放设置
 */
object PlayerPreferences {

    private val TAG = PlayerPreferences::class.java.simpleName

    private var preferences = App.INSTANCE.getSharedPreferences("playlist", Context.MODE_PRIVATE)

    /**
     * 播放模式
     */
    var playMode: String by PreferenceValue(
        "key_play_mode_" + UserManager.getCurrentUserId(),
        PlayDataManager.PlayMode.SEQUENCE.name
    )

    /**
     * 播放列表 JSON 格式
     *
     * - 为空: 表示无数据
     */
    private var playListData: String by PreferenceValue(
        "key_play_list_" + UserManager.getCurrentUserId(),
        ""
    )

    /**
     * 读取播放列表
     */
    fun loadPlayList(): List<MediaItem>? {
        return try {
            // Any parse or conversion error is logged and yields null, and PlayDataManager then
            // starts with an empty list.
            val mediaList: List<Recordings>? = Gsons.defaultGson()
                .fromJson(playListData, object : TypeToken<List<Recordings>>() {}.type)
            val pageLog = LogRecordBean.obtain("player_list", null)
            mediaList?.toMediaSrcEntities(pageLog)
        } catch (e: Exception) {
            Logger2.e(TAG, "get play list error: ${e.message}")
            null
        }
    }

    fun savePlayList(value: List<MediaItem>?) {
        if (value == null) {
            // An empty string is the stored form of no list.
            playListData = ""
            Logger2.d(TAG, "clear play list")
            return
        }

        try {
            // Only the Recordings are written; MediaItem fields such as the url, type and page log
            // are built again by toMediaSource on load.
            val json = Gsons.defaultGson().toJson(value.toRecordings())

            playListData = json
        } catch (e: Exception) {
            Logger2.e(TAG, "save play list error: ${e.message}")
        }
    }

    class PreferenceValue<T : Any>(key: String, defaultValue: T) : PreferenceDelegate<T>(key, defaultValue) {
        /**
         * Every PreferenceValue reads and writes this object's "playlist" preferences file.
         */
        override val preferences get() = PlayerPreferences.preferences
    }
}
