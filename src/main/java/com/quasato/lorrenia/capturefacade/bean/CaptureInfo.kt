package com.quasato.lorrenia.capturefacade.bean

import android.os.Parcel
import android.os.Parcelable
import com.lorrenia.baserecord.model.EditPictureItemInfo
import com.lorrenia.baserecord.model.EditVideoCoverModel
import com.lorrenia.framework.App
import com.lorrenia.quasato.video.model.RecordFilterBean
import java.io.File

/**
 * A capture handed between the capture pages and kept as a draft: a shot or trimmed video (type 1)
 * or a set of pictures (type 2). businessType 1 is a capture shot on the capture page, 2 one made
 * from the album or the trimmer. A capture made with an id gets its own working folder, which
 * holds the files that its pages write.
 */
class CaptureInfo() : Parcelable {
    var id: Long = 0
    var type: Int = 0
    var businessType: Int = 0
    var recordMode: Int = -1
    var filesDir: String? = null
    var videoInfo: VideoInfo = VideoInfo()
    var pictureInfo: PictureInfo = PictureInfo()
    /** Where the capture was started from (logged with it and kept with its post's draft). */
    var captureSource: String? = null
    /** The promotion the capture was made for, if any. */
    var promoteId: String? = null
    /** The tweet draft saved from this capture (0: none yet). */
    var tweetDraftId: Long = 0

    /** Shot on the capture page (businessType 1), not made from the album or the trimmer. */
    val isFromCapture: Boolean
        get() = businessType == 1

    constructor(id: Long, type: Int, businessType: Int) : this() {
        this.id = id
        this.type = type
        this.businessType = businessType
        val dir = File(File(App.INSTANCE.filesDir, "capture"), id.toString())
        dir.mkdirs()
        filesDir = dir.path
        videoInfo.filesDir = dir.path
        videoInfo.originVideoOutputFilePath = File(dir, "origin.mp4").path
        videoInfo.composedVideoOutputFilePath = File(dir, "composed.mp4").path
        videoInfo.audioVocal = CaptureAudioModel(File(dir, "vocal.m4a").path)
        videoInfo.audioBGM = CaptureAudioModel()
    }

    private constructor(parcel: Parcel) : this() {
        id = parcel.readLong()
        type = parcel.readInt()
        businessType = parcel.readInt()
        recordMode = parcel.readInt()
        filesDir = parcel.readString()
        videoInfo = parcel.readParcelable(VideoInfo::class.java.classLoader) ?: VideoInfo()
        pictureInfo = parcel.readParcelable(PictureInfo::class.java.classLoader) ?: PictureInfo()
        captureSource = parcel.readString()
        promoteId = parcel.readString()
        tweetDraftId = parcel.readLong()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeInt(type)
        parcel.writeInt(businessType)
        parcel.writeInt(recordMode)
        parcel.writeString(filesDir)
        parcel.writeParcelable(videoInfo, flags)
        parcel.writeParcelable(pictureInfo, flags)
        parcel.writeString(captureSource)
        parcel.writeString(promoteId)
        parcel.writeLong(tweetDraftId)
    }

    override fun describeContents(): Int = 0

    /** The files of the recorded segments, in order. */
    val videoPaths: List<String>
        get() = videoInfo.segmentList.mapNotNull { it.videoOutputPath }

    /** Tells one set of recorded segments from another: equal for the same files and spans. */
    val videoHashCode: Long
        get() = videoInfo.segmentList.fold(17L) { hash, segment ->
            31L * hash + (segment.videoOutputPath?.hashCode() ?: 0) * 31L + segment.startTimeMs * 7L + segment.endTimeMs
        }

    companion object CREATOR : Parcelable.Creator<CaptureInfo> {
        override fun createFromParcel(parcel: Parcel): CaptureInfo = CaptureInfo(parcel)

        override fun newArray(size: Int): Array<CaptureInfo?> = arrayOfNulls(size)

        /**
         * Opens the next segment at the end of the last one, recorded at the given speed, with its
         * file and its ghost picture (the last frame, shown while the next is lined up) in the
         * capture's folder.
         */
        fun addSegment(info: CaptureInfo, speed: Int) {
            val list = info.videoInfo.segmentList
            val dir = File(info.filesDir ?: App.INSTANCE.cacheDir.path)
            val index = list.size
            val segment = SegmentInfo(File(dir, "section_$index.mp4").path, list.lastOrNull()?.endTimeMs ?: 0L, speed)
            segment.endTimeMs = segment.startTimeMs
            segment.ghostPicturePath = File(dir, "ghost_$index.jpg").path
            list.add(segment)
        }

        /** Closes the last segment at the given position (ms). */
        fun completeSegment(info: CaptureInfo, position: Long) {
            info.videoInfo.segmentList.lastOrNull()?.endTimeMs = position
        }

        /** Drops the last segment and its files. */
        fun deleteSegment(info: CaptureInfo) {
            val list = info.videoInfo.segmentList
            if (list.isNotEmpty()) deleteFiles(list.removeAt(list.size - 1))
        }

        /** Drops every segment and their files. */
        fun deleteAllSegment(info: CaptureInfo) {
            info.videoInfo.segmentList.forEach { deleteFiles(it) }
            info.videoInfo.segmentList.clear()
        }

        /**
         * Adds a picture to be taken into the capture's folder; with single, it replaces the
         * pictures before it.
         */
        fun addPicture(info: CaptureInfo, single: Boolean) {
            val list = info.pictureInfo.pictureList
            if (single) list.clear()
            val dir = File(info.filesDir ?: App.INSTANCE.cacheDir.path)
            list.add(EditPictureItemInfo(File(dir, "picture_${System.currentTimeMillis()}.jpg").path, null))
        }

        private fun deleteFiles(segment: SegmentInfo) {
            segment.videoOutputPath?.let { File(it).delete() }
            segment.ghostPicturePath?.let { File(it).delete() }
        }
    }

    /**
     * The video of a capture: where the recording, the vocal and the composed video are written,
     * the source it was trimmed from, its tracks, size and length (ms), cover (frame time and picture), recorded segments
     * and group template.
     */
    class VideoInfo() : Parcelable {
        var filesDir: String? = null
        var originVideoOutputFilePath: String? = null
        var composedVideoOutputFilePath: String? = null
        var sourceVideoPath: String? = null
        var audioVocal: CaptureAudioModel? = null
        var audioBGM: CaptureAudioModel? = null
        var duration: Long = 0
        var outputVideoWidth: Int = 0
        var outputVideoHeight: Int = 0
        var needShowLyric: Boolean = false
        var descInfo: String? = null
        var coverInfo: EditVideoCoverModel? = null
        var segmentList: MutableList<SegmentInfo> = ArrayList()
        var groupInfo: CaptureGroupModel? = null

        private constructor(parcel: Parcel) : this() {
            filesDir = parcel.readString()
            originVideoOutputFilePath = parcel.readString()
            composedVideoOutputFilePath = parcel.readString()
            sourceVideoPath = parcel.readString()
            audioVocal = parcel.readParcelable(CaptureAudioModel::class.java.classLoader)
            audioBGM = parcel.readParcelable(CaptureAudioModel::class.java.classLoader)
            duration = parcel.readLong()
            outputVideoWidth = parcel.readInt()
            outputVideoHeight = parcel.readInt()
            needShowLyric = parcel.readByte().toInt() != 0
            descInfo = parcel.readString()
            coverInfo = parcel.readParcelable(EditVideoCoverModel::class.java.classLoader)
            parcel.readTypedList(segmentList, SegmentInfo.CREATOR)
            groupInfo = parcel.readParcelable(CaptureGroupModel::class.java.classLoader)
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(filesDir)
            parcel.writeString(originVideoOutputFilePath)
            parcel.writeString(composedVideoOutputFilePath)
            parcel.writeString(sourceVideoPath)
            parcel.writeParcelable(audioVocal, flags)
            parcel.writeParcelable(audioBGM, flags)
            parcel.writeLong(duration)
            parcel.writeInt(outputVideoWidth)
            parcel.writeInt(outputVideoHeight)
            parcel.writeByte(if (needShowLyric) 1 else 0)
            parcel.writeString(descInfo)
            parcel.writeParcelable(coverInfo, flags)
            parcel.writeTypedList(segmentList)
            parcel.writeParcelable(groupInfo, flags)
        }

        override fun describeContents(): Int = 0

        companion object CREATOR : Parcelable.Creator<VideoInfo> {
            override fun createFromParcel(parcel: Parcel): VideoInfo = VideoInfo(parcel)

            override fun newArray(size: Int): Array<VideoInfo?> = arrayOfNulls(size)
        }
    }

    /** One recorded piece of a video: its file, its span in the recording (ms) and how it was shot. */
    class SegmentInfo(var videoOutputPath: String?, var startTimeMs: Long, var speed: Int) : Parcelable {
        var endTimeMs: Long = 0
        var filterBean: RecordFilterBean? = null
        var faceThemeBean: RecordFilterBean? = null
        var propsId: Long = 0
        var ghostPicturePath: String? = null

        private constructor(parcel: Parcel) : this(parcel.readString(), parcel.readLong(), parcel.readInt()) {
            endTimeMs = parcel.readLong()
            filterBean = parcel.readSerializable() as RecordFilterBean?
            faceThemeBean = parcel.readSerializable() as RecordFilterBean?
            propsId = parcel.readLong()
            ghostPicturePath = parcel.readString()
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(videoOutputPath)
            parcel.writeLong(startTimeMs)
            parcel.writeInt(speed)
            parcel.writeLong(endTimeMs)
            parcel.writeSerializable(filterBean)
            parcel.writeSerializable(faceThemeBean)
            parcel.writeLong(propsId)
            parcel.writeString(ghostPicturePath)
        }

        override fun describeContents(): Int = 0

        override fun toString(): String =
            "SegmentInfo(videoOutputPath=$videoOutputPath, startTimeMs=$startTimeMs, endTimeMs=$endTimeMs, speed=$speed, propsId=$propsId)"

        companion object CREATOR : Parcelable.Creator<SegmentInfo> {
            override fun createFromParcel(parcel: Parcel): SegmentInfo = SegmentInfo(parcel)

            override fun newArray(size: Int): Array<SegmentInfo?> = arrayOfNulls(size)
        }
    }

    /** The pictures of a picture capture, in order. */
    class PictureInfo() : Parcelable {
        var pictureList: ArrayList<EditPictureItemInfo> = ArrayList()

        private constructor(parcel: Parcel) : this() {
            parcel.readTypedList(pictureList, EditPictureItemInfo.CREATOR)
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeTypedList(pictureList)
        }

        override fun describeContents(): Int = 0

        companion object CREATOR : Parcelable.Creator<PictureInfo> {
            override fun createFromParcel(parcel: Parcel): PictureInfo = PictureInfo(parcel)

            override fun newArray(size: Int): Array<PictureInfo?> = arrayOfNulls(size)
        }
    }
}
