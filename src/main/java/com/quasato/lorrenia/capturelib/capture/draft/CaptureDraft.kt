/*
 * Saves a capture session as a draft row in a DBFlow table, with the media details kept as one
 * JSON text column. createDraft copies a CaptureInfo into a CaptureDraft: it maps the business and
 * record-mode codes to the row's integer columns, turns the video or picture data into the nested
 * DraftContent classes, then saves the row and returns its id. DraftConverter moves DraftContent
 * between objects and that JSON text through the shared Gson instance on every write and read. On
 * read it also rebuilds the vocal track entry from a bare vocal path when one is stored. The
 * @SerializedName keys are the stored format, so changing one stops older drafts from filling that
 * field.
 */
package com.quasato.lorrenia.capturelib.capture.draft

import com.google.gson.annotations.SerializedName
import com.raizlabs.android.dbflow.annotation.Column
import com.raizlabs.android.dbflow.annotation.PrimaryKey
import com.raizlabs.android.dbflow.annotation.Table
import com.raizlabs.android.dbflow.converter.TypeConverter
import com.raizlabs.android.dbflow.structure.BaseModel
import com.quasato.lorrenia.capturefacade.bean.CaptureInfo
import com.lorrenia.baserecord.model.StickerModel
import com.lorrenia.framework.utils.GsonUtils
import com.lorrenia.framework.utils.Logger
import com.lorrenia.quasato.video.model.RecordFilterBean

/**
 * 发表内容草稿对象
 */
@Table(database = CaptureDraftTable::class)
class CaptureDraft : BaseModel() {

    /**
     * Left at 0, the database assigns the key when the row is inserted. createDraft presets it
     * only when a caller passes an id, and it returns this field after a successful save().
     */
    @PrimaryKey(autoincrement = true)
    var draftId: Long = 0

    /**
     * Wall-clock time in milliseconds, set by createDraft just before saving.
     */
    @Column
    var createTime: Long = 0

    /**
     * createDraft writes either 1 or 2 here: 2 only for an incoming business code of 2, and 1 for
     * every other code.
     */
    @Column
    var businessType: Int = 1

    /**
     * createDraft sets sourceType and mediaType together from CaptureInfo.type. Both become 1 for
     * type 1 and 2 for type 2, and any other type keeps the default 1.
     */
    @Column
    var sourceType: Int = 1

    @Column
    var mediaType: Int = 1

    /**
     * Stays -1 unless the business code is 1 and the capture record mode is one of the five values
     * mapped in createDraft.
     */
    @Column
    var recordMode: Int = -1

    /**
     * Persisted as a single JSON string through DraftConverter. It reads back as null when the
     * stored text fails to parse.
     */
    @Column(typeConverter = DraftConverter::class)
    var content: DraftContent? = null

    class DraftConverter : TypeConverter<String, DraftContent>() {

        override fun getDBValue(model: DraftContent): String {
            // Serializes the whole nested tree, including null-free lists and nested audio, cover,
            // segment and group objects, into one string.
            return GsonUtils.defaultGson().toJson(model)
        }

        /**
         * Data may be null. In that case Gson's fromJson returns null, and so does this method,
         * without reaching the catch block.
         */
        override fun getModelValue(data: String?): DraftContent? {
            return try {
                // Nested classes such as ImageInfo, VideoInfo and AudioInfo have required
                // constructor parameters, so Gson builds them without running Kotlin constructors.
                // A key missing from the JSON then leaves that field 0, false or null instead of
                // its declared default.
                val tweetDraft = GsonUtils.defaultGson().fromJson(data, DraftContent::class.java)
                // Runs only when the stored vocalAudioPath is non-empty. Any vocalAudioInfo read
                // from the JSON is then replaced, not merged.
                tweetDraft?.video?.takeIf { !it.vocalAudioPath.isNullOrEmpty() }?.let {
                    // Example: a stored vocal_audio_path of "v.aac" yields vocalAudioInfo with
                    // audioPath "v.aac", selected true, volume 50 and every other AudioInfo field
                    // at its constructor default. createDraft writes vocalAudioPath as null, so
                    // drafts it creates keep their stored vocalAudioInfo.
                    tweetDraft.video?.let { video ->
                        video.vocalAudioInfo = DraftContent.VideoInfo.AudioInfo(
                            audioPath = video.vocalAudioPath ?: "",
                            selected = true,
                            volume = 50
                        )
                    }
                }
                // Returns the parsed object even when no vocal rebuild happened, including when
                // video is null.
                tweetDraft
            } catch (e: Exception) {
                // Malformed JSON or a type mismatch is swallowed here. The draft then loads with
                // null content, and only a debug log line records the failure.
                Logger.d("parse TweetDraft error: ${e.message}")
                null
            }
        }

    }

    /**
     * Root of the JSON document. createDraft fills video for type 1 and imageList for type 2,
     * never sets image, and leaves all three null for any other type.
     */
    class DraftContent(

        @SerializedName("image")
        var image: ImageInfo? = null,

        @SerializedName("image_list")
        var imageList: List<ImageInfo>? = null,

        @SerializedName("video")
        var video: VideoInfo? = null
    ) {

        /**
         * Serves both for each picture in imageList and for a video's cover frame. For the cover,
         * createDraft fills only the directory, the two paths and the stickers, leaving filterId,
         * faceThemeId and propsId at 0.
         */
        data class ImageInfo(

            @SerializedName("files_dir")
            var filesDir: String?,

            @SerializedName("origin_image_path")
            var originImagePath: String?,

            @SerializedName("compose_image_path")
            var composedImagePath: String?,

            @SerializedName("sticker_list")
            var stickerList: List<StickerInfo>?,

            /**
             * 滤镜id
             */
            @SerializedName("filter_id")
            var filterId: Int = 0,
            /**
             * 美颜id
             */
            @SerializedName("facetheme_id")
            var faceThemeId: Int = 0,
            /**
             * 道具ID
             */
            @SerializedName("props_id")
            var propsId: Long = 0
        ) {

            /**
             * Built only by toStickerInfo, which copies a StickerModel field for field. The
             * model's x and y land in positionX and positionY, the sticker's centre point.
             */
            data class StickerInfo(

                /**
                 * 贴纸 ID
                 */
                @SerializedName("sticker_style_id")
                var styleId: Int = 0,

                /**
                 * 贴纸文本
                 */
                @SerializedName("sticker_draw_text")
                var drawText: String? = null,

                /**
                 * 贴纸夹角
                 */
                @SerializedName("sticker_rotation")
                var rotation: Float = 0f,

                /**
                 * 贴纸x方向的缩放比例
                 */
                @SerializedName("sticker_scale_x")
                var scaleX: Float = 0f,

                /**
                 * 贴纸y方向的缩放比例
                 */
                @SerializedName("sticker_scale_y")
                var scaleY: Float = 0f,

                /**
                 * 贴纸中心点x
                 */
                @SerializedName("sticker_position_x")
                var positionX: Float = 0f,
                /**
                 * 贴纸中心点y
                 */
                @SerializedName("sticker_position_y")
                var positionY: Float = 0f
            )
        }

        /**
         * Filled by createDraft from CaptureInfo.videoInfo for capture type 1. Both plain path
         * fields, vocalAudioPath and bgmAudioPath, are always written as null there, and the track
         * details live in vocalAudioInfo and bgmAudioInfo instead.
         */
        data class VideoInfo(
            @SerializedName("files_dir")
            var filesDir: String?,

            /**
             * 原始视频录制路径
             */
            @SerializedName("origin_video_path")
            val originVideoPath: String?,
            @SerializedName("vocal_audio_path")
            val vocalAudioPath: String?,
            @SerializedName("vocal_audio_info")
            var vocalAudioInfo: AudioInfo?,
            @SerializedName("bgm_audio_path")
            val bgmAudioPath: String?,
            @SerializedName("bgm_audio_info")
            var bgmAudioInfo: AudioInfo?,

            /**
             * 合成视频输出路径
             */
            @SerializedName("compose_video_path")
            var composedVideoPath: String?,
            /**
             * 封面信息
             */
            @SerializedName("cover_info")
            var coverInfo: CoverInfo,

            /**
             * 视频时长
             */
            @SerializedName("video_duration")
            var duration: Long = 0L,
            /**
             * 视频宽度
             */
            @SerializedName("video_width")
            var width: Int = 0,
            /**
             * 视频高度
             */
            @SerializedName("video_height")
            var height: Int = 0,
            /**
             * 源视频路径
             */
            @SerializedName("source_video_path")
            var sourceVideoPath: String?,
            /**
             * 是否显示歌词
             */
            @SerializedName("need_show_lyric")
            var needShowLyric: Boolean,
            /**
             * 分段信息列表
             */
            @SerializedName("segment_list")
            var segmentList: List<SegmentInfo>,
            /**
             * 模板信息
             */
            @SerializedName("group_info")
            var groupInfo: GroupInfo?
        ) {

            /**
             * 视频片段信息
             */
            data class SegmentInfo(
                /**
                 * 当前片段对应的视频输出路径
                 */
                @SerializedName("segment_output_path")
                var outputPath: String?,
                /**
                 * 当前视频片段的开始位置
                 */
                @SerializedName("segment_start_time")
                var startTimeMs: Long,
                /**
                 * 当前视频片段的结束位置
                 */
                @SerializedName("segment_end_time")
                var endTimeMs: Long,
                /**
                 * 当前视频使用的滤镜信息
                 */
                @SerializedName("segment_filter")
                var filterBean: RecordFilterBean?,
                /**
                 * 当前视频使用的美颜信息
                 */
                @SerializedName("segment_facetheme")
                var faceThemeBean: RecordFilterBean?,
                /**
                 * 当前视频使用的道具信息
                 */
                @SerializedName("props_id")
                var propsId: Long,
                /**
                 * 片段的播放速度
                 */
                @SerializedName("segment_speed")
                var speed: Int,
                /**
                 * 当前片段的 ghost 图片路径
                 */
                @SerializedName("segment_ghost_pic_path")
                var ghostPicPath: String?
            )

            /**
             * 视频模板信息
             */
            data class GroupInfo(
                /**
                 * 模板id
                 */
                @SerializedName("template_id")
                var templateId: Long,
                /**
                 * 模板的本地路径
                 */
                @SerializedName("local_path")
                var localPath: String?,
                /**
                 * 模板的版本信息
                 */
                @SerializedName("version")
                var version: String?,
                /**
                 * 素材列表
                 */
                @SerializedName("material_list")
                var materialList: List<AudioInfo>
            )

            /**
             * The same shape holds the vocal track, the background music and each template
             * material. createDraft copies each field one to one from the capture model, and when
             * a source track is absent it substitutes 0, false, null or a volumeGain of 1f.
             */
            data class AudioInfo(
                @SerializedName("audio_id")
                val audioId: Long = 0,
                @SerializedName("audio_path")
                val audioPath: String?,

                /**
                 * The start position of trim audio
                 */
                @SerializedName("start_time")
                val startTime: Long = 0,

                /**
                 * The end position of trim audio
                 */
                @SerializedName("end_time")
                val endTime: Long = 0,

                @SerializedName("audio_name")
                val audioName: String? = null,

                @SerializedName("audio_author")
                val audioAuthor: String? = null,

                @SerializedName("audio_cover_url")
                val coverUrl: String? = null,

                /**
                 * 音量大小
                 */
                @SerializedName("audio_volume")
                var volume: Int = 0,
                /**
                 * 音量增益
                 */
                @SerializedName("audio_volume_gain")
                var volumeGain: Float = 1f,

                /**
                 * 音频时长
                 */
                @SerializedName("audio_duration")
                var duration: Long = 0L,

                /**
                 * 是否处于选中状态
                 */
                @SerializedName("is_selected")
                val selected: Boolean = false,

                /**
                 * 是否为视频文件
                 */
                @SerializedName("is_video_file")
                val videoFile: Boolean = false,
                /**
                 * 歌曲包的子版本号
                 */
                @SerializedName("sub_id")
                val subId: Long = 0,
                /**
                 * 歌词文件路径
                 */
                @SerializedName("lyric_path")
                val lyricPath: String? = null,

                /**
                 * 音频截取的开始时间
                 */
                @SerializedName("lyric_trimmer_start_time")
                val trimStartTime: Long = 0,
                /**
                 * 音频 id 的业务类型
                 */
                @SerializedName("audio_id_business_type")
                val idBusinessType: Int = 0,
                @SerializedName("start_in_record_time")
                val startInRecordTime: Long = 0,
                /**
                 * 是否需要解密
                 */
                @SerializedName("need_decrypt")
                val needDecrypt: Boolean = false

            )

            /**
             * createDraft always builds one, even when the capture has no cover info. In that case
             * timeMs is 0 and imageInfo holds only filesDir, with null paths and stickers.
             */
            data class CoverInfo(
                /**
                 * 封面帧的时间
                 */
                @SerializedName("cover_time_in_video")
                val timeMs: Long = 0,
                @SerializedName("cover_image_info")
                val imageInfo: ImageInfo? = null
            )

        }

    }

    /**
     * createDraft is the single entry point that builds and persists a draft from capture data;
     * toStickerInfo is its private helper.
     */
    companion object {
        /**
         * Returns the saved row's id, or null when save() reports failure. Passing draftId targets
         * that key instead of leaving it to autoincrement.
         */
        fun createDraft(info: CaptureInfo, draftId: Long? = null): Long? {
            val draft = CaptureDraft()
            // Only a non-null argument overrides the default 0; a null leaves key assignment to
            // the database.
            draftId?.let { draft.draftId = it }
            // The timestamp is taken on every call, including when an existing id is reused.
            draft.createTime = System.currentTimeMillis()
            // Only business code 1 gets a record mode. Code 2 and any unknown code leave
            // recordMode at -1, and unknown codes are stored as business type 1.
            when (info.businessType) {
                1 -> {
                    draft.businessType = 1
                    // 采集的录制模式转换为草稿记录的录制类型
                    draft.recordMode = when (info.recordMode) {
                        // Capture modes translate to draft modes as 0 to 1, 3 to 2, 4 to 3, 5 to 4
                        // and 6 to 5. For example, a capture recordMode of 4 is stored as 3, and
                        // modes 1, 2 or 7 fall through to -1.
                        0 -> 1
                        3 -> 2
                        4 -> 3
                        5 -> 4
                        6 -> 5
                        else -> -1
                    }
                }
                2 -> {
                    draft.businessType = 2
                }
                else -> {
                    draft.businessType = 1
                }
            }
            // Created empty, then filled by at most one branch below. It is assigned to the draft
            // even when no branch adds data.
            val content = DraftContent()
            when (info.type) {
                1 -> {
                    draft.mediaType = 1
                    draft.sourceType = 1
                    // info.videoInfo is read without a null check, so this branch assumes type 1
                    // always carries video data.
                    val videoInfo = info.videoInfo
                    content.video = DraftContent.VideoInfo(
                        filesDir = info.filesDir,
                        originVideoPath = videoInfo.originVideoOutputFilePath,
                        vocalAudioPath = null,
                        vocalAudioInfo = videoInfo.audioVocal.let {
                            // The let block runs whether or not audioVocal is null, so
                            // vocalAudioInfo is never null in a new draft. A missing track becomes
                            // an entry with id 0 and a null path.
                            DraftContent.VideoInfo.AudioInfo(
                                audioId = it?.id ?: 0,
                                audioPath = it?.path,
                                startTime = it?.startTime ?: 0,
                                endTime = it?.endTime ?: 0,
                                audioName = it?.name,
                                audioAuthor = it?.author,
                                coverUrl = it?.coverUrl,
                                volume = it?.volume ?: 0,
                                volumeGain = it?.volumeGain ?: 1f,
                                duration = it?.duration ?: 0,
                                selected = it?.isSelected ?: false,
                                videoFile = it?.isVideoFile ?: false,
                                subId = it?.subId ?: 0,
                                lyricPath = it?.lyricPath,
                                trimStartTime = it?.trimStartTime ?: 0,
                                idBusinessType = it?.idBusinessType ?: 0,
                                startInRecordTime = it?.startInRecordTime ?: 0,
                                needDecrypt = it?.needDecrypt ?: false
                            )
                        },
                        bgmAudioPath = null,
                        bgmAudioInfo = videoInfo.audioBGM.let {
                            // Same mapping as the vocal track, with the same rule: bgmAudioInfo is
                            // always present, and every value falls back to its default when
                            // audioBGM is null.
                            DraftContent.VideoInfo.AudioInfo(
                                audioId = it?.id ?: 0,
                                audioPath = it?.path,
                                startTime = it?.startTime ?: 0,
                                endTime = it?.endTime ?: 0,
                                audioName = it?.name,
                                audioAuthor = it?.author,
                                coverUrl = it?.coverUrl,
                                volume = it?.volume ?: 0,
                                volumeGain = it?.volumeGain ?: 1f,
                                duration = it?.duration ?: 0,
                                selected = it?.isSelected ?: false,
                                videoFile = it?.isVideoFile ?: false,
                                subId = it?.subId ?: 0,
                                lyricPath = it?.lyricPath,
                                trimStartTime = it?.trimStartTime ?: 0,
                                idBusinessType = it?.idBusinessType ?: 0,
                                startInRecordTime = it?.startInRecordTime ?: 0,
                                needDecrypt = it?.needDecrypt ?: false
                            )
                        },
                        composedVideoPath = videoInfo.composedVideoOutputFilePath,
                        duration = videoInfo.duration,
                        width = videoInfo.outputVideoWidth,
                        height = videoInfo.outputVideoHeight,
                        needShowLyric = videoInfo.needShowLyric,
                        coverInfo = videoInfo.coverInfo.let {
                            // The cover's optional pictureItemInfo supplies the original and
                            // composed paths and the stickers. Any missing link in that chain
                            // leaves the matching field null.
                            DraftContent.VideoInfo.CoverInfo(
                                timeMs = it?.timeMs ?: 0,
                                imageInfo = DraftContent.ImageInfo(
                                    filesDir = info.filesDir,
                                    originImagePath = it?.pictureItemInfo?.originPath,
                                    composedImagePath = it?.pictureItemInfo?.outputPath,
                                    stickerList = it?.pictureItemInfo?.stickerList?.mapNotNull { model ->
                                        toStickerInfo(model)
                                    }
                                )
                            )
                        },
                        sourceVideoPath = videoInfo.sourceVideoPath,
                        segmentList = videoInfo.segmentList.map {
                            // Segments map one to one and keep their order. The filter and
                            // face-theme beans are stored by reference and serialized in full
                            // through Gson.
                            DraftContent.VideoInfo.SegmentInfo(
                                outputPath = it.videoOutputPath,
                                startTimeMs = it.startTimeMs,
                                endTimeMs = it.endTimeMs,
                                filterBean = it.filterBean,
                                faceThemeBean = it.faceThemeBean,
                                propsId = it.propsId,
                                speed = it.speed,
                                ghostPicPath = it.ghostPicturePath
                            )
                        },
                        groupInfo = videoInfo.groupInfo?.let {
                            // groupInfo stays null when the capture has no template. A null
                            // template id becomes 0, and a null material list becomes an empty
                            // list so the non-null field is always filled.
                            DraftContent.VideoInfo.GroupInfo(
                                templateId = it.id ?: 0,
                                localPath = it.templateDirPath,
                                version = it.version,
                                materialList = it.materialList?.map { model ->
                                    DraftContent.VideoInfo.AudioInfo(
                                        audioId = model.id,
                                        audioPath = model.path,
                                        startTime = model.startTime,
                                        endTime = model.endTime,
                                        audioName = model.name,
                                        audioAuthor = model.author,
                                        coverUrl = model.coverUrl,
                                        volume = model.volume,
                                        volumeGain = model.volumeGain,
                                        duration = model.duration,
                                        selected = model.isSelected,
                                        videoFile = model.isVideoFile,
                                        subId = model.subId,
                                        lyricPath = model.lyricPath,
                                        trimStartTime = model.trimStartTime,
                                        idBusinessType = model.idBusinessType,
                                        startInRecordTime = model.startInRecordTime,
                                        needDecrypt = model.needDecrypt
                                    )
                                } ?: arrayListOf()
                            )
                        }
                    )
                }
                // Picture capture sets both type columns to 2 and stores every picture in
                // imageList, keeping their order.
                2 -> {
                    draft.mediaType = 2
                    draft.sourceType = 2
                    // Unlike the cover stickers, each picture's stickerList is read without a null
                    // check, while null entries inside it are still dropped.
                    info.pictureInfo.pictureList.map {
                        DraftContent.ImageInfo(
                            filesDir = info.filesDir,
                            originImagePath = it.originPath,
                            composedImagePath = it.outputPath,
                            stickerList = it.stickerList.mapNotNull { model -> toStickerInfo(model) },
                            filterId = it.filterId,
                            faceThemeId = it.faceThemeId,
                            propsId = it.propsId
                        )
                    }.let { content.imageList = it }
                }
                else -> {

                }
            }
            // Set here so DraftConverter serializes the content as part of save().
            draft.content = content
            // DBFlow's save() returns false when the write fails. The draftId read on success is
            // the key the row was stored under.
            return if (draft.save()) {
                draft.draftId
            } else {
                null
            }
        }

        /**
         * Accepts nullable models so callers can use it with mapNotNull and drop null stickers in
         * a single pass.
         */
        private fun toStickerInfo(model: StickerModel?): DraftContent.ImageInfo.StickerInfo? {
            // Null in, null out; otherwise the result has exactly the seven sticker fields copied,
            // with nothing derived or scaled.
            return model?.let {
                DraftContent.ImageInfo.StickerInfo(
                    styleId = model.styleId,
                    drawText = model.drawText,
                    rotation = model.rotation,
                    scaleX = model.scaleX,
                    scaleY = model.scaleY,
                    positionX = model.x,
                    positionY = model.y
                )
            }
        }
    }
}
