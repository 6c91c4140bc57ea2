/*
 * Converts between the composer's CompositeAttachment, which holds typed attachments fetched by
 * integer key, and the TweetDraft that is saved or published, and also builds composites from
 * capture results. toTweet pulls text, images, videos and repost data out of the composite and
 * derives the draft type from what it finds. fromTweet does the reverse, and fromCapture and
 * fromCaptureAndTweet start a composite from a CaptureInfo. Fields read in one direction are
 * written back in the other: for example, an image's itemId and description become captureDraftId
 * and albumFilePath.
 */
package com.lorrenia.quasato.lofter.composer.draft

import android.text.Spannable
import com.quasato.lorrenia.capturefacade.bean.CaptureInfo
import com.lorrenia.framework.utils.MimeUtils
import com.lorrenia.quasato.general.view.hashtag.HashTagUtils
import com.lorrenia.quasato.lofter.composer.attachment.CompositeAttachment
import com.lorrenia.quasato.lofter.composer.text2.TextElement
import com.lorrenia.quasato.lofter.composer.picasso.PicassoData
import com.lorrenia.quasato.lofter.composer.image.ImageListModel
import com.lorrenia.quasato.lofter.composer.trim.TrimInfo
import com.lorrenia.quasato.lofter.composer.repost.RepostData
import com.lorrenia.quasato.lofter.composer.text.TextData
import com.lorrenia.quasato.lofter.composer.video.VideoAttachment
import com.lorrenia.quasato.tweet.draft.TweetDraft
import com.lorrenia.framework.utils.CollectionUtils
import com.lorrenia.quasato.user.UserManager

/**
 * Returns null for a null composite and also when no draft type can be derived. The elvis return
 * on the type line leaves the whole function, so a composite with no text, media or repost yields
 * no draft. The public and comment flags are always set to 1, and the title holds the current user
 * id.
 */
fun toTweet(composite: CompositeAttachment?): TweetDraft? {
    return if (composite != null) {
        TweetDraft().apply {
            composite.id?.let { draftId = it }
            title = UserManager.getUserId()
            createdAt = System.currentTimeMillis()
            draftContent = TweetDraft.DraftContent().apply {
                isPublic = 1
                allowComment = 1
                text = getTopicText(composite)
                images = buildImageList(composite)
                videos = buildVideoList(composite)
                repostId = getLocationName(composite)
                originRepostId = getLocationAddress(composite)
                repostInfo = buildLocation(composite)

                // Must run after the fields above are filled, because getDraftType reads them from
                // this same content.
                type = getDraftType(this) ?: return null
            }
        }
    } else {
        null
    }
}

/**
 * Picks the first matching kind in a fixed priority: repost, then video, then image, then text. A
 * draft with both images and text is "image", and one with only an empty text string gets null.
 */
fun getDraftType(draftComposer: TweetDraft.DraftContent): String? {
    return when {
        !draftComposer.repostId.isNullOrEmpty() -> {
            "repost"
        }
        !CollectionUtils.isEmpty(draftComposer.videos) -> {
            "video"
        }
        !CollectionUtils.isEmpty(draftComposer.images) -> {
            "image"
        }
        !draftComposer.text.isNullOrEmpty() -> {
            "text"
        }
        else -> {
            null
        }
    }
}

/**
 * Reads the text of the attachment stored under key 1, cast to TextData; the result is null if the
 * composite or that attachment is absent.
 */
fun getTopicText(composite: CompositeAttachment?): String? {
    return (composite?.getAttachment(1) as TextData?)?.text
}

/**
 * Images come from the key 2 ImageListModel; the key 3 PicassoData model is used only when that
 * list is empty or missing.
 */
private fun buildImageList(composite: CompositeAttachment?): List<TweetDraft.DraftContent.ImageInfo>? {
    val imageList = (composite?.getAttachment(2) as ImageListModel?)?.imageList
    val imagePicasso = (composite?.getAttachment(3) as PicassoData?)?.model
    return if (CollectionUtils.isEmpty(imageList)) {
        // without a picture list, fall back to the single picasso image
        imagePicasso?.let { listOf(toImageInfo(it)) }
    } else {
        imageList?.map { toImageInfo(it) }
    }
}

/**
 * The MIME type is derived from the image path, and the item's itemId, description and source are
 * stored as captureDraftId, albumFilePath and source, which fromTweet maps back.
 */
private fun toImageInfo(item: ImageListModel.ImageItem): TweetDraft.DraftContent.ImageInfo {
    return TweetDraft.DraftContent.ImageInfo(
        item.imageWidth,
        item.imageHeight,
        MimeUtils.getMimeType(item.imagePath),
        item.imageType,
        item.imagePath)
        .also {
            it.captureDraftId = item.itemId
            it.albumFilePath = item.description
            it.source = item.source
        }
}

/**
 * Returns null, not an empty list, when the key 4 VideoAttachment is missing or has no videos.
 */
private fun buildVideoList(composite: CompositeAttachment?): List<TweetDraft.DraftContent.VideoInfo>? {
    val videoList = (composite?.getAttachment(4) as VideoAttachment?)?.videoList
    return if (videoList.isNullOrEmpty()) {
        null
    } else {
        videoList.map { toVideoInfo(it) }
    }
}

/**
 * Copies the model's size, duration, path-derived MIME type, cover, stickers, props, background
 * music and lyric fields; the template id is set from groupInfo only when a group is attached.
 */
private fun toVideoInfo(model: VideoAttachment.SoundModel): TweetDraft.DraftContent.VideoInfo {
    return TweetDraft.DraftContent.VideoInfo(
        model.width,
        model.height,
        model.duration,
        MimeUtils.getMimeType(model.filePath),
        model.filePath,
        model.source,
        model.coverPath,
        model.stickers,
        model.propsIds).also {
        it.captureDraftId = model.captureDraftId
        it.albumFilePath = model.albumFilePath
        it.bgmSmId = model.bgmSmId
        it.bgmUploadId = model.bgmUploadId
        it.bgmStart = model.bgmStart
        it.bgmEnd = model.bgmEnd
        it.lyricShow = model.lyricShow
        it.lyricStartTime = model.lyricStartTime
        it.lyricLocalPath = model.lyricLocalPath
        model.groupInfo?.let { group -> it.tplId = group.id }
    }
}

/**
 * toTweet writes this key 5 subtitle into repostId, and since getDraftType checks repostId first,
 * any non-empty subtitle makes the draft a repost.
 */
private fun getLocationName(composite: CompositeAttachment?): String? {
    return (composite?.getAttachment(5) as RepostData?)?.subtitle
}

/**
 * The repost footer becomes originRepostId, and fromTweet writes it back to footer.
 */
private fun getLocationAddress(composite: CompositeAttachment?): String? {
    return (composite?.getAttachment(5) as RepostData?)?.footer
}

/**
 * Returns null when no RepostData is stored; otherwise its title, content and image URL form the
 * RepostInfo, which fromTweet reads back as title, desc and image.
 */
private fun buildLocation(composite: CompositeAttachment?): TweetDraft.DraftContent.RepostInfo? {
    return (composite?.getAttachment(5) as RepostData?)?.let {
        TweetDraft.DraftContent.RepostInfo(
            it.title,
            it.content,
            it.imageUrl)
    }
}

/**
 * Returns null for null info; otherwise it returns a composite whose captureDraftId is draftId.
 * Only types 1 and 2 add attachments, so any other type gives an empty composite.
 */
fun fromCapture(info: CaptureInfo?, draftId: Long? = null): CompositeAttachment? {
    if (info == null) {
        return null
    }
    val composite = CompositeAttachment()
    composite.captureDraftId = draftId
    when (info.type) {
        // video capture
        1 -> {
            val videoInfo = info.videoInfo
            val videoAttachment = VideoAttachment()
            // The source is "shoot" for a fresh capture and "album" otherwise, and the cover path
            // comes from the cover picture's output, null when there is no cover.
            val soundModel = VideoAttachment.SoundModel(videoInfo.originVideoOutputFilePath,
                videoInfo.duration,
                videoInfo.outputVideoWidth,
                videoInfo.outputVideoHeight,
                if (info.isFromCapture) "shoot" else "album",
                videoInfo.coverInfo?.pictureItemInfo?.outputPath).apply {
                // Stickers with no draw text become empty strings, so the list keeps one entry per
                // sticker.
                stickers = videoInfo.coverInfo?.pictureItemInfo?.stickerList?.map { it.drawText ?: "" }
                // Only segments with a positive propsId are kept; for example, ids 0, 7, 0, 12
                // give [7, 12].
                propsIds = videoInfo.segmentList
                    .filter { it.propsId > 0 }
                    .map { it.propsId.toInt() }
                    .toList()
            }

            info.videoInfo?.audioBGM?.let { bgm ->
                soundModel.bgmName = bgm.name
                // A positive id goes to bgmSmId when idBusinessType is 0 and to bgmUploadId for
                // any other business type; for example, id 42 with type 1 sets only bgmUploadId.
                if (bgm.id > 0) {
                    if (bgm.idBusinessType == 0) {
                        soundModel.bgmSmId = bgm.id
                    } else {
                        soundModel.bgmUploadId = bgm.id
                    }
                }
                // Start and end times are copied only when positive, so zero or negative values
                // leave the model's own values in place.
                if (bgm.startTime > 0) {
                    soundModel.bgmStart = bgm.startTime
                }
                if (bgm.endTime > 0) {
                    soundModel.bgmEnd = bgm.endTime
                }
                soundModel.lyricLocalPath = bgm.lyricPath
                soundModel.lyricStartTime = bgm.trimStartTime
                // lyricShow is true only when needShowLyric is exactly true; a null flag gives
                // false.
                soundModel.lyricShow = info.videoInfo?.needShowLyric == true
            }
            info.videoInfo?.groupInfo?.let {
                soundModel.groupInfo = it
            }
            soundModel.captureDraftId = draftId
            videoAttachment.videoList.add(soundModel)
            composite.addAttachment(videoAttachment)
        }

        // picture capture
        2 -> {
            val pictureInfo = info.pictureInfo
            // Each picture becomes an ImageItem built from its original path with image type 2,
            // with its output path as the description. An empty list adds no image attachment.
            if (pictureInfo.pictureList.isNotEmpty()) {
                val imageModel = ImageListModel()
                pictureInfo.pictureList.forEach {
                    imageModel.imageList.add(ImageListModel.ImageItem(it.originPath, 2)
                        .apply {
                            description = it.outputPath
                        })
                }
                composite.addAttachment(imageModel)
            }
        }
    }
    return composite
}

/**
 * Rebuilds the capture part without a draftId, then gives it the draft's id, decoded text and any
 * location TrimInfo. It also writes the draft's captureSource and promoteId back into the passed
 * CaptureInfo, so the caller's object changes. Nothing is added or changed when info is null,
 * since fromCapture then returns null.
 */
fun fromCaptureAndTweet(info: CaptureInfo?, draft: TweetDraft?): CompositeAttachment? {
    val composite = fromCapture(info)
    val draftContent = draft?.draftContent
    composite?.id = draft?.draftId
    draftContent?.text?.let {
        if (composite != null) {
            composite.addAttachment(TextData(HashTagUtils.decodeText(it), null))
        }
    }
    // A TrimInfo is added when any one of place, lat or lng is set, for example a place name with
    // no coordinates.
    if (draftContent?.place != null || draftContent?.lat != null || draftContent?.lng != null) {
        if (composite != null) {
            composite.addAttachment(TrimInfo(draftContent.lat, draftContent.lng, draftContent.place))
        }
    }
    if (draftContent != null) {
        info?.captureSource = draftContent.captureSource
        info?.promoteId = draftContent.promoteId
    }
    return composite
}

/**
 * Returns null for a null draft or one with no content. Each content part present adds one
 * attachment: text, images, videos and location, plus, for reposts, the repost data and a
 * TextElement carrying the comment flag.
 */
fun fromTweet(draft: TweetDraft?): CompositeAttachment? {
    if (draft == null) return null
    val draftContent = draft.draftContent ?: return null
    val composite = CompositeAttachment().apply { id = draft.draftId }
    draftContent.text?.let { composite.addAttachment(TextData(HashTagUtils.decodeText(it), null)) }
    draftContent.images?.let { images ->
        val imageListModel = ImageListModel()
        images.forEach {
            imageListModel.imageList.add(
                ImageListModel.ImageItem(
                    it.localFilePath, it.imageType, it.width, it.height)
                    .apply {
                        itemId = it.captureDraftId
                        description = it.albumFilePath
                        source = it.source
                    })
        }
        composite.addAttachment(imageListModel)
    }
    draftContent.videos?.let { videos ->
        val videoAttachment = VideoAttachment()
        // Only the capture id, album path, stickers and props ids are set on each video model
        // here; the music, lyric and template fields that toVideoInfo writes are not read back.
        videos.forEach {
            videoAttachment.videoList.add(
                VideoAttachment.SoundModel(
                    it.localFilePath, it.duration, it.width, it.height, it.source, it.coverPath)
                    .apply {
                        captureDraftId = it.captureDraftId
                        albumFilePath = it.albumFilePath
                        stickers = it.stickers
                        propsIds = it.propsIds
                    })
        }
        composite.addAttachment(videoAttachment)
    }
    if (draftContent.place != null || draftContent.lat != null || draftContent.lng != null) {
        composite.addAttachment(TrimInfo(draftContent.lat, draftContent.lng, draftContent.place))
    }
    // repostId goes back to subtitle and originRepostId to footer, the reverse of getLocationName
    // and getLocationAddress.
    if (draftContent.isRepost) {
        composite.addAttachment(RepostData().apply {
            subtitle = draftContent.repostId
            footer = draftContent.originRepostId
            title = draftContent.repostInfo?.title
            content = draftContent.repostInfo?.desc
            imageUrl = draftContent.repostInfo?.image
        })
        composite.addAttachment(TextElement(draftContent.isComment))
    }
    return composite
}

/**
 * Null or blank input gives an empty TextData. Otherwise the text is encoded with HashTagUtils and
 * every match of LINE_BREAK_PATTERN is replaced with two newlines; with no match, the encoded text
 * is used as it is.
 */
fun fromSpannable(spannable: Spannable?): TextData {
    if (spannable == null || spannable.isBlank()) {
        return TextData("")
    } else {
        val text = HashTagUtils.encodeText(spannable)
        val matcher = HashTagUtils.LINE_BREAK_PATTERN.matcher(text)
        return TextData(if (matcher.find()) matcher.replaceAll("\n\n") else text)
    }
}

/** The converters under the object name that the capture and publish code calls them by. */
object DraftConverter {
    /**
     * Each call uses the full package name because an unqualified call of the same name here would
     * resolve to this member and call itself endlessly.
     */
    fun toTweet(composite: CompositeAttachment?) = com.lorrenia.quasato.lofter.composer.draft.toTweet(composite)
    fun getTopicText(composite: CompositeAttachment?) = com.lorrenia.quasato.lofter.composer.draft.getTopicText(composite)
    fun fromCapture(info: CaptureInfo?, draftId: Long? = null) = com.lorrenia.quasato.lofter.composer.draft.fromCapture(info, draftId)
    fun fromCaptureAndTweet(info: CaptureInfo?, draft: TweetDraft?) = com.lorrenia.quasato.lofter.composer.draft.fromCaptureAndTweet(info, draft)
    fun fromSpannable(spannable: Spannable?) = com.lorrenia.quasato.lofter.composer.draft.fromSpannable(spannable)
}
