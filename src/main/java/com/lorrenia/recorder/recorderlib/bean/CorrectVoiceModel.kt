/*
 * Holds the level, working directory and results of one voice correction run, and moves them
 * across Android Parcels or duplicates them via clone. Results are the success flag, source and
 * output note tracks, output WAV path, unrepaired sentence indices, start and end times, and
 * repaired count. The parcel constructor must read fields in exactly the order writeToParcel
 * writes them.
 */
package com.lorrenia.recorder.recorderlib.bean

import android.os.Parcel
import android.os.Parcelable
import com.lorrenia.quasato.audio.SMMidiNote
import java.io.File

class CorrectVoiceModel constructor(val level: Int, val recordDir: String?) : Parcelable, Cloneable {

    // 是否成功
    var isSuccess: Boolean = false

    // 旋律轨
    var srcMidiList: ArrayList<SMMidiNote>? = null

    // 输出的旋律轨
    var outMidiList: ArrayList<SMMidiNote>? = null

    // 经过矫正后的干音文件
    var correctAudioOutputPath: String = generateCorrectAudioOutputPath()

    // 未矫正句子的index
    var unRepairSentenceIndexList: List<Int>? = null

    // 开始矫正的时间
    var startCorrectTime: Long = 0

    // 结束矫正的时间
    var endCorrectTime: Long = 0

    // 已矫正的句子数目
    var repairSentenceCount : Int = 0

    /**
     * Object.clone makes a shallow copy, so the copy shares the same note and index list instances
     * and a change through one model shows in the other.
     */
    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }

    private fun generateCorrectAudioOutputPath(): String {
        // The name embeds the level, e.g. level 2 gives audio_correct_voice_as_2.wav under
        // recordDir; with a null recordDir File treats the name as relative, so absolutePath
        // resolves against the working directory.
        return File(recordDir, "audio_correct_voice_as_${level}.wav").absolutePath
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(level)
        parcel.writeString(recordDir)
        parcel.writeByte(if (isSuccess) 1.toByte() else 0.toByte())
        parcel.writeList(srcMidiList)
        parcel.writeList(outMidiList)
        parcel.writeString(correctAudioOutputPath)
        parcel.writeList(unRepairSentenceIndexList)
        parcel.writeLong(startCorrectTime)
        parcel.writeLong(endCorrectTime)
        parcel.writeInt(repairSentenceCount)
    }

    /**
     * Level and recordDir come first through the primary constructor, which also computes a
     * default output path; the stored path read below replaces it, and only a null string falls
     * back to regenerating it.
     */
    constructor(parcel: Parcel) : this(parcel.readInt(), parcel.readString()) {
        isSuccess = parcel.readByte().toInt() != 0
        srcMidiList = parcel.readArrayList(SMMidiNote::class.java.classLoader) as ArrayList<SMMidiNote>?
        outMidiList = parcel.readArrayList(SMMidiNote::class.java.classLoader) as ArrayList<SMMidiNote>?
        correctAudioOutputPath = parcel.readString() ?: generateCorrectAudioOutputPath()
        unRepairSentenceIndexList = parcel.readArrayList(Int::class.java.classLoader) as List<Int>?
        startCorrectTime = parcel.readLong()
        endCorrectTime = parcel.readLong()
        repairSentenceCount = parcel.readInt()
    }

    companion object CREATOR : Parcelable.Creator<CorrectVoiceModel> {
        override fun createFromParcel(parcel: Parcel): CorrectVoiceModel {
            return CorrectVoiceModel(parcel)
        }

        override fun newArray(size: Int): Array<CorrectVoiceModel?> {
            return arrayOfNulls(size)
        }
    }
}
