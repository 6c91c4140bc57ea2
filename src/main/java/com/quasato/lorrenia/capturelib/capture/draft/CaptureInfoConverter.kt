/*
 * Rebuilds a CaptureInfo from a saved CaptureDraft. It copies the ids and types and maps the
 * draft's record type back to a capture page mode. Then, by media type, it fills either the video
 * part (paths, tracks, cover, segments, group template) or the picture list. toAudioModel converts
 * the vocal, BGM and group material tracks, and toPicture converts both the pictures and the cover
 * image. No working folder is created: every path comes from the draft.
 */
package com.quasato.lorrenia.capturelib.capture.draft

import com.lorrenia.baserecord.model.EditPictureItemInfo
import com.lorrenia.baserecord.model.EditVideoCoverModel
import com.lorrenia.baserecord.model.StickerModel
import com.quasato.lorrenia.capturefacade.bean.CaptureAudioModel
import com.quasato.lorrenia.capturefacade.bean.CaptureGroupModel
import com.quasato.lorrenia.capturefacade.bean.CaptureInfo

/**
 * Turns a saved draft back into the capture state that [CaptureDraft.createDraft] saved it from.
 */
object CaptureInfoConverter {

    /** Null for no draft, or for a draft whose content could not be read. */
    @JvmStatic
    fun toCaptureInfo(draft: CaptureDraft?): CaptureInfo? {
        // A null draft or a draft without content returns null before any CaptureInfo is built.
        val content = draft?.content ?: return null
        // The no-argument constructor makes no folder and derives no file paths, unlike
        // CaptureInfo(id, type, businessType).
        val info = CaptureInfo()
        info.id = draft.draftId
        info.type = draft.mediaType
        info.businessType = draft.businessType
        // The inverse of the draft's record types (createDraft: 0 -> 1, 3 -> 2, 4 -> 3, 5 -> 4, 6 -> 5).
        info.recordMode = when (draft.recordMode) {
            // For example, draft type 2 gives mode 3 (video), while 0 or any unknown value gives
            // -1, the unset default of a new CaptureInfo.
            1 -> 0
            2 -> 3
            3 -> 4
            4 -> 5
            5 -> 6
            else -> -1
        }
        // Any other media type, or a missing video or image list, leaves filesDir null and
        // videoInfo and pictureInfo at their empty defaults.
        when (draft.mediaType) {
            1 -> content.video?.let { video ->
                info.filesDir = video.filesDir
                // The whole VideoInfo is replaced, so fields the draft lacks, such as descInfo,
                // keep the VideoInfo defaults.
                info.videoInfo = CaptureInfo.VideoInfo().apply {
                    filesDir = video.filesDir
                    originVideoOutputFilePath = video.originVideoPath
                    composedVideoOutputFilePath = video.composedVideoPath
                    sourceVideoPath = video.sourceVideoPath
                    audioVocal = video.vocalAudioInfo?.let { toAudioModel(it) }
                    audioBGM = video.bgmAudioInfo?.let { toAudioModel(it) }
                    duration = video.duration
                    outputVideoWidth = video.width
                    outputVideoHeight = video.height
                    needShowLyric = video.needShowLyric
                    // Gson leaves a missing list or cover null, whatever the declared type says.
                    val cover: CaptureDraft.DraftContent.VideoInfo.CoverInfo? = video.coverInfo
                    coverInfo = cover?.let { EditVideoCoverModel(it.timeMs, it.imageInfo?.let { image -> toPicture(image) }) }
                    val segments: List<CaptureDraft.DraftContent.VideoInfo.SegmentInfo>? = video.segmentList
                    // orEmpty plus toMutableList gives the mutable list that addSegment appends to
                    // and deleteSegment removes from, even when no segments were saved.
                    segmentList = segments.orEmpty().map { segment ->
                        CaptureInfo.SegmentInfo(segment.outputPath, segment.startTimeMs, segment.speed).apply {
                            endTimeMs = segment.endTimeMs
                            filterBean = segment.filterBean
                            faceThemeBean = segment.faceThemeBean
                            propsId = segment.propsId
                            ghostPicturePath = segment.ghostPicPath
                        }
                    }.toMutableList()
                    // templateId becomes the model's id and localPath its folder. Duration is not
                    // set here, so it stays 0.
                    groupInfo = video.groupInfo?.let { group ->
                        CaptureGroupModel(group.templateId, group.localPath).apply {
                            version = group.version
                            val materials: List<CaptureDraft.DraftContent.VideoInfo.AudioInfo>? = group.materialList
                            // A missing material list becomes an empty one, keeping
                            // getMaterialList non-null.
                            materialList = materials.orEmpty().map { toAudioModel(it) }.toMutableList()
                        }
                    }
                }
            }
            // Picture drafts take their folder from the first image, so an empty list leaves
            // filesDir null. Pictures keep their saved order.
            2 -> content.imageList?.let { images ->
                info.filesDir = images.firstOrNull()?.filesDir
                images.forEach { info.pictureInfo.pictureList.add(toPicture(it)) }
            }
        }
        return info
    }

    /**
     * The saved audio path goes through the constructor, and the other fields are copied one by
     * one.
     */
    private fun toAudioModel(audio: CaptureDraft.DraftContent.VideoInfo.AudioInfo): CaptureAudioModel =
        CaptureAudioModel(audio.audioPath).apply {
            id = audio.audioId
            startTime = audio.startTime
            endTime = audio.endTime
            name = audio.audioName
            author = audio.audioAuthor
            coverUrl = audio.coverUrl
            volume = audio.volume
            volumeGain = audio.volumeGain
            duration = audio.duration
            isSelected = audio.selected
            isVideoFile = audio.videoFile
            subId = audio.subId
            lyricPath = audio.lyricPath
            trimStartTime = audio.trimStartTime
            idBusinessType = audio.idBusinessType
            startInRecordTime = audio.startInRecordTime
            needDecrypt = audio.needDecrypt
        }

    private fun toPicture(image: CaptureDraft.DraftContent.ImageInfo): EditPictureItemInfo =
        EditPictureItemInfo(image.originImagePath, image.composedImagePath).apply {
            // A null sticker list adds nothing. Saved positionX and positionY become the sticker's
            // x and y.
            image.stickerList?.forEach { sticker ->
                stickerList.add(StickerModel().apply {
                    styleId = sticker.styleId
                    drawText = sticker.drawText
                    rotation = sticker.rotation
                    scaleX = sticker.scaleX
                    scaleY = sticker.scaleY
                    x = sticker.positionX
                    y = sticker.positionY
                })
            }
            filterId = image.filterId
            faceThemeId = image.faceThemeId
            propsId = image.propsId
        }
}
