package com.lorrenia.livelib.cache

import android.content.Context
import android.content.SharedPreferences
import com.lorrenia.framework.App

/**
 * The live room's settings on this device: the viewer's lyric switch (the drawer's lyric entry),
 * whether PK results stop opening by themselves, the drawer entries whose guide was seen, the
 * stream types picked in the debug settings, and whether live logs are uploaded. The room's
 * features that the server may turn off in other versions (PK punishment props, the host's tasks)
 * and singing in a live are on here; a live's audio uses the default sample rate when none is stored.
 */
object LiveConfigHolder {

    private const val KEY_LYRIC = "lyric_enabled"
    private const val KEY_PK_AUTO_SHOW_CLOSED = "pk_auto_show_closed"
    private const val KEY_STREAM_TYPES = "stream_types"
    private const val KEY_GUIDE = "guide_seen_"
    private const val KEY_LOG_UPLOAD = "log_upload_enabled"
    private const val DEFAULT_SAMPLE_RATE = 44100L
    private const val DEFAULT_AUDIO_BITRATE = 48000

    private val prefs: SharedPreferences
        get() = App.INSTANCE.getSharedPreferences("live_config", Context.MODE_PRIVATE)

    /** Whether live logs are uploaded. */
    class Config internal constructor() {
        val isLogUploadEnabled: Boolean
            get() = prefs.getBoolean(KEY_LOG_UPLOAD, false)

        fun setLogUploadEnabled(enabled: Boolean) {
            prefs.edit().putBoolean(KEY_LOG_UPLOAD, enabled).apply()
        }
    }

    @JvmStatic
    val config = Config()

    /** The viewer's lyric switch: on until the viewer turns it off. */
    val lyricSwitch: Boolean
        get() = isLyricEnabled()

    fun isLyricEnabled(): Boolean = prefs.getBoolean(KEY_LYRIC, true)

    fun setLyricEnabled(enabled: Boolean) {
        prefs.edit().putBoolean(KEY_LYRIC, enabled).apply()
    }

    /** Whether the room shows the host's lyrics to this viewer. */
    fun isLyricAllowed(): Boolean = isLyricEnabled()

    fun isPkAutoShowClosed(): Boolean = prefs.getBoolean(KEY_PK_AUTO_SHOW_CLOSED, false)

    fun setPkAutoShowClosed(closed: Boolean) {
        prefs.edit().putBoolean(KEY_PK_AUTO_SHOW_CLOSED, closed).apply()
    }

    /** Whether hosts sing in their lives (songs, accompaniment and lyrics). */
    fun isSingModeEnabled(): Boolean = true

    fun isPunishPropsEnabled(): Boolean = true

    fun isAnchorTaskEnabled(): Boolean = true

    fun getDefaultSampleRate(): Long = DEFAULT_SAMPLE_RATE

    /** The live stream's audio bitrate (bit/s), the publishers' AAC rate. */
    fun getDefaultAudioBitrate(): Int = DEFAULT_AUDIO_BITRATE

    /** A drawer entry's guide was seen: the cached entries of its type are no longer new. */
    fun showLiveGuide(key: String?, type: String?) {
        prefs.edit().putBoolean(KEY_GUIDE + (key ?: type), true).apply()
        LiveCache.drawerItems?.forEach {
            if (it.type == type) {
                it.isShowNew = false
            }
        }
    }

    fun getSavedStreamTypes(): ArrayList<String>? =
        prefs.getString(KEY_STREAM_TYPES, null)?.let { saved ->
            ArrayList(saved.split(',').filter { it.isNotEmpty() })
        }

    fun saveStreamTypes(types: List<String>) {
        prefs.edit().putString(KEY_STREAM_TYPES, types.joinToString(",")).apply()
    }
}
