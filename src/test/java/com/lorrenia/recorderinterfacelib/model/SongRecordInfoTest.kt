/*
 * Checks that a take's info survives both ways it leaves the record page: through a Parcel and
 * through a JSON draft. It also checks how the server's media type strings map onto the take's
 * type flags. The take helper fills at least one field in each nested part (audio, chorus, score,
 * lyric, video, log), so a field lost on the way fails a single assertion. setUp points
 * App.INSTANCE at the test application before any take is built, and the draft test reads its
 * files directory.
 */
package com.lorrenia.recorderinterfacelib.model

import android.app.Application
import android.os.Parcel
import com.lorrenia.framework.App
import com.lorrenia.framework.utils.JsonUtils
import com.lorrenia.quasato.audio.SMKeyChange
import com.lorrenia.quasato.audio.effect.AudioEffectType
import com.lorrenia.quasato.audio.parms.effect.AEToneShiftParam
import com.lorrenia.quasato.general.bean.SMMediaBean
import com.lorrenia.quasato.video.model.RecordFilterBean
import com.lorrenia.recorderinterfacelib.bean.MicrophoneItemModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SongRecordInfoTest {

    @Before
    fun setUp() {
        // Set before every test, so code that reaches App.INSTANCE finds the Robolectric
        // application.
        App.INSTANCE = RuntimeEnvironment.getApplication()
    }

    /** A take of a video duet joined, with a raised key, as the record page fills it. */
    private fun take(): SongRecordInfo {
        val info = SongRecordInfo()
        // type holds a numeric code looked up from the server's string. mediaInfo is filled
        // separately with the same string.
        info.type = SongRecordInfo.getMediaTypeByString("video_collab_join")
        info.recordType = "video"
        info.mediaInfo = SMMediaBean().apply { mediaType = "video_collab_join" }
        info.audioInfo.keyChanges = listOf(SMKeyChange(2, 0, 1.5f))
        info.audioInfo.audioVocal.effect = AudioEffectModel(AudioEffectType.TONESHIFT, AEToneShiftParam().apply { toneShift = 2 })
        info.audioInfo.adjustLatency = 120
        info.chorusInfo.playRole = 2
        info.chorusInfo.setPlayList(listOf(1, 2, 3))
        info.scoreModel.score = 250
        // From these three lyric sentences, the parcel test expects a maxScore of 300.
        info.scoreModel.lyricSentences = 3
        info.lyricInfo.lyricPath = "/songs/s1.lrc"
        info.videoInfo.filter = RecordFilterBean(30002, level = 0.5f)
        info.logRecordParams = SongLogRecordParams().apply { entrance = "duet" }
        return info
    }

    @Test
    fun aTakeHandedToTheEditPageComesBackWhole() {
        val sent = take()
        val parcel = Parcel.obtain()
        parcel.writeParcelable(sent, 0)
        // Rewinds the parcel so the read starts at what was just written; otherwise it would start
        // past the end.
        parcel.setDataPosition(0)

        val got = parcel.readParcelable<SongRecordInfo>(SongRecordInfo::class.java.classLoader)!!
        parcel.recycle()

        assertTrue(got.isVideoChorusJoin && got.isChorusJoin && got.isVideoRecordType)
        assertEquals("video_collab_join", got.mediaInfo.mediaType)
        // take() never sets the vocal path, yet it comes back as vocal.m4a inside the take's
        // filesDir.
        assertEquals(File(sent.filesDir, "vocal.m4a").path, got.audioInfo.audioVocal.path)
        assertEquals(2, (got.audioInfo.audioVocal.effect!!.effectParam as AEToneShiftParam).toneShift)
        assertEquals(1.5f, got.audioInfo.keyChanges[0].time)
        assertEquals(120, got.audioInfo.adjustLatency)
        assertEquals(2, got.chorusInfo.playRole)
        // The 300 follows from the three lyric sentences; the score of 250 itself is not compared
        // here.
        assertEquals(300, got.scoreModel.maxScore)
        assertEquals("/songs/s1.lrc", got.lyricInfo.lyricPath)
        assertEquals(0.5f, got.videoInfo.filter.level)
        // Like the vocal path, the unset video output path comes back as origin.mp4 inside
        // filesDir.
        assertEquals(File(sent.filesDir, "origin.mp4").path, got.videoInfo.originVideoOutputPath)
        assertEquals("duet", got.logRecordParams.entrance)
    }

    @Test
    fun aDraftWrittenAsJsonIsReadBackInItsOwnFolder() {
        val sent = take()
        val draft = SongRecordDraftInfo().apply { songRecordInfo = sent }
        // Counts the folders under files/record before the draft is read, so the assertion at the
        // end can show that reading it made no new folder.
        val folders = File(App.INSTANCE.filesDir, "record").list()!!.size

        val got = SongRecordDraftInfo.fromJsonStr(JsonUtils.toJson(draft), "3")!!.songRecordInfo!!

        // The take read back keeps the sent take's files directory instead of being given a new
        // one.
        assertEquals(sent.filesDir, got.filesDir)
        assertEquals(folders, File(App.INSTANCE.filesDir, "record").list()!!.size)
        assertEquals(AudioEffectType.TONESHIFT, got.audioInfo.audioVocal.effect!!.effectType)
        assertEquals(2, (got.audioInfo.audioVocal.effect!!.effectParam as AEToneShiftParam).toneShift)
        // Through JSON the key change keeps its key; its time is checked in the parcel test.
        assertEquals(2, got.audioInfo.keyChanges[0].key)
        assertEquals(30002, got.videoInfo.filter.filterType)
    }

    @Test
    fun anEffectOfAnUnknownTypeInADraftReadsAsNone() {
        // The effect's type here is a name the reader does not recognise.
        val json = """{"songRecordInfo":{"audioInfo":{"audioVocal":{"path":"/v.m4a",""" +
            """"effect":{"effectType":"ROBOT","effectParam":{}}}}}}"""

        val got = SongRecordDraftInfo.fromJsonStr(json, "3")!!.songRecordInfo!!

        // Only the effect is dropped; the path beside it still reads.
        assertEquals("/v.m4a", got.audioInfo.audioVocal.path)
        assertNull(got.audioInfo.audioVocal.effect)
    }

    @Test
    fun mediaTypesOfTheServerMapToTakeTypes() {
        val info = SongRecordInfo()
        info.type = SongRecordInfo.getMediaTypeByString("video_native")
        assertTrue(info.isSoloVideoMediaType)
        assertEquals("video", info.mediaTypeString)

        info.type = SongRecordInfo.getMediaTypeByString("audio_freestyle")
        assertTrue(info.isFreeStyle && info.isAudioFreeStyle)

        // karaoke_3d maps to the solo audio type.
        info.type = SongRecordInfo.getMediaTypeByString("karaoke_3d")
        assertTrue(info.isSoloAudioMediaType)
        // 42 matches none of the strings above, and the test expects it to read as "audio".
        info.type = 42
        assertEquals("audio", info.mediaTypeString)
    }
}
