/*
 * Stores a tweet draft as a DBFlow table row whose post payload lives in one column as JSON.
 * TweetDraftConverter turns a DraftContent into a Gson string on save and parses it back on load.
 * When parsing throws it yields null, so draftContent can be null even for a stored row.
 * DraftContent holds the post kind in type, and its derived properties read the cover, repost flag
 * and first video id from that type and the first media entry. ImageInfo, VideoInfo and RepostInfo
 * are nested value holders whose equality covers only their constructor fields.
 */
package com.lorrenia.quasato.tweet.draft

import com.google.gson.annotations.SerializedName
import com.raizlabs.android.dbflow.annotation.Column
import com.raizlabs.android.dbflow.annotation.PrimaryKey
import com.raizlabs.android.dbflow.annotation.Table
import com.raizlabs.android.dbflow.converter.TypeConverter
import com.raizlabs.android.dbflow.structure.BaseModel
import com.quasato.lorrenia.capturefacade.CaptureFacade
import com.lorrenia.framework.utils.Gsons
import com.lorrenia.framework.utils.Logger
import com.lorrenia.quasato.common.db.AppDatabase
import com.lorrenia.framework.utils.ext.isNullOrEmpty
import com.lorrenia.quasato.user.UserManager

@Table(database = AppDatabase::class)
class TweetDraft : BaseModel() {
    /**
     * The key is assigned by whoever builds the draft, since it starts at 0 and is not marked
     * auto-increment; TweetDrafts looks rows up, deletes and updates them by this value.
     */
    @PrimaryKey
    var draftId: Long = 0L
    @Column
    var title: String? = null
    @Column
    var createdAt: Long = 0L
    /**
     * TweetDrafts.availableDrafts lists rows with status 1, availableUploadDrafts those with
     * status 2, and updateStatus moves a row between values.
     */
    @Column
    var status: Int = 1
    /**
     * Stored as one JSON string by TweetDraftConverter; reads back as null when the stored text
     * cannot be parsed.
     */
    @Column(typeConverter = TweetDraftConverter::class)
    var draftContent: TweetDraft.DraftContent? = null

    class DraftContent {
        /**
         * The getters below recognise only "repost", "text", "image" and "video"; any other value
         * gives a null cover and no first video id.
         */
        @SerializedName("type")
        var type: String = "text"// default text
        @SerializedName("is_public")
        var isPublic: Int = 1
        @SerializedName("allow_comment")
        var allowComment: Int = 1
        @SerializedName("text")
        var text: String? = null
        @SerializedName("lat")
        var lat: Float? = null
        @SerializedName("lng")
        var lng: Float? = null
        @SerializedName("place")
        var place: String? = null
        @SerializedName("lang")
        var lang: String? = null
        @SerializedName("images")
        var images: List<ImageInfo>? = null
        @SerializedName("videos")
        var videos: List<VideoInfo>? = null
        @SerializedName("repost_id")
        var repostId: String? = null
        @SerializedName("origin_repost_id")
        var originRepostId: String? = null
        @SerializedName("repost_info")
        var repostInfo: RepostInfo? = null
        @SerializedName("save_to_album")
        var saveToAlbum = false
        @SerializedName("promote_id")
        var promoteId: String? = null
        @SerializedName("capture_source")
        var captureSource: String? = null
        @SerializedName("is_comment")
        var isComment = 2

        /**
         * Computed on each read, not stored. For "text" and "repost" it is the current user's
         * avatar, or null when there is no current user. For "image" it is the first image's local
         * path. For "video" it is the first video's cover path, falling back to its local path, so
         * a first video with coverPath null and localFilePath "/v.mp4" gives "/v.mp4".
         */
        val coverUrl: String?
            get() {
                when (type) {
                    "repost", "text" -> return UserManager.getCurrentUser()?.avatar
                    "image" -> {
                        if (images.isNullOrEmpty()) return null
                        // The !! holds because the emptiness check above has already returned on a
                        // null list.
                        return images!![0].localFilePath
                    }
                    "video" -> {
                        if (videos.isNullOrEmpty()) return null
                        return videos!![0].coverPath ?: videos!![0].localFilePath
                    }
                }
                return null
            }

        val isRepost: Boolean
            get() = ("repost" == type)

        /**
         * Null unless type is "video" and at least one video exists; also null when the first
         * video has no captureDraftId.
         */
        val firstVideoId: Long?
            get() = if ("video" == type && !videos.isNullOrEmpty()) videos!![0].captureDraftId else null

        /**
         * Deletes, through CaptureFacade, the capture draft behind every video and then every
         * image. Entries with no captureDraftId are skipped. It neither clears these lists nor
         * deletes the TweetDraft row.
         */
        fun deleteMedia() {
            videos?.forEach {
                if (it.captureDraftId != null) {
                    // The !! follows the null check because a mutable property is not smart-cast.
                    CaptureFacade.deleteCaptureDraft(it.captureDraftId!!)
                }
            }
            images?.forEach {
                if (it.captureDraftId != null) {
                    CaptureFacade.deleteCaptureDraft(it.captureDraftId!!)
                }
            }
        }

        class ImageInfo(
                @field:SerializedName("width")
                val width: Int,
                @field:SerializedName("height")
                val height: Int,
                @field:SerializedName("content_type")
                val contentType: String?,
                @field:SerializedName("image_type")
                val imageType: Int,
                @field:SerializedName("local_path")
                var localFilePath: String?
        ) {

            /**
             * These fields sit outside the constructor and are left out of equals, hashCode and
             * toString, so two images that differ only here compare equal.
             */
            @SerializedName("capture_draft_id")
            var captureDraftId: Long? = null
            @SerializedName("album_file_path")
            var albumFilePath: String? = null
            @SerializedName("upload_db_id")
            var uploadDbId: Long? = null
            @SerializedName("source")
            var source: String? = "album"

            override fun equals(other: Any?): Boolean {
                if (this === other) return true
                if (other is ImageInfo) {
                    return this.width == other.width &&
                            this.height == other.height &&
                            this.contentType == other.contentType &&
                            this.imageType == other.imageType &&
                            this.localFilePath == other.localFilePath
                }
                return false
            }

            /**
             * Folds the same five fields as equals with the factor 31, with nulls adding 0, so
             * equal images hash alike. Width 2, height 3, both strings null and imageType 0 gives
             * 2, then 65, 2015, 62465 and finally 1936415.
             */
            override fun hashCode(): Int {
                var result = width
                result = 31 * result + height
                result = 31 * result + (contentType?.hashCode() ?: 0)
                result = 31 * result + imageType
                result = 31 * result + (localFilePath?.hashCode() ?: 0)
                return result
            }

            override fun toString(): String {
                return "ImageInfo(width=$width, height=$height, contentType=$contentType, imageType=$imageType, localFilePath=$localFilePath)"
            }
        }

        class VideoInfo(
                @field:SerializedName("width")
                val width: Int,
                @field:SerializedName("height")
                val height: Int,
                @field:SerializedName("duration")
                val duration: Long,
                @field:SerializedName("content_type")
                var contentType: String?,
                @field:SerializedName("local_path")
                var localFilePath: String?,
                @field:SerializedName("source")
                val source: String?,
                @field:SerializedName("cover_path")
                var coverPath: String?,
                @field:SerializedName("stickers")
                val stickers: List<String>?,
                @field:SerializedName("props_ids")
                val propsIds: List<Int>?
        ) {
            /**
             * Like the fields after it, this is not part of equals, hashCode or toString.
             */
            @SerializedName("lyric_show")
            var lyricShow = true

            @SerializedName("capture_draft_id")
            var captureDraftId: Long? = null
            @SerializedName("album_file_path")
            var albumFilePath: String? = null
            @SerializedName("upload_db_id")
            var uploadDbId: Long? = null
            @SerializedName("upload_cover_db_id")
            var uploadCoverDbId: Long? = null
            @SerializedName("record_id")
            var recordId: Long? = null
            @SerializedName("bgm_sm_id")
            var bgmSmId: Long? = null
            @SerializedName("bgm_upload_id")
            var bgmUploadId: Long? = null
            @SerializedName("bgm_start")
            var bgmStart: Long? = null
            @SerializedName("bgm_end")
            var bgmEnd: Long? = null
            @SerializedName("lyric_start_time")
            var lyricStartTime: Long? = null
            @SerializedName("lyric_local_path")
            var lyricLocalPath: String? = null
            @SerializedName("tpl_id")
            var tplId: Long? = null

            /**
             * The stickers and propsIds lists are compared with ==, which compares their elements
             * in order, not their identity.
             */
            override fun equals(other: Any?): Boolean {
                if (this === other) return true
                if (other is VideoInfo) {
                    return this.width == other.width &&
                            this.height == other.height &&
                            this.duration == other.duration &&
                            this.contentType == other.contentType &&
                            this.localFilePath == other.localFilePath &&
                            this.source == other.source &&
                            this.coverPath == other.coverPath &&
                            this.stickers == other.stickers &&
                            this.propsIds == other.propsIds
                }
                return false
            }

            override fun hashCode(): Int {
                var result = width
                result = 31 * result + height
                // Long.hashCode mixes the high and low 32 bits, so long durations still affect the
                // hash.
                result = 31 * result + duration.hashCode()
                result = 31 * result + (contentType?.hashCode() ?: 0)
                result = 31 * result + (localFilePath?.hashCode() ?: 0)
                result = 31 * result + (source?.hashCode() ?: 0)
                result = 31 * result + (coverPath?.hashCode() ?: 0)
                result = 31 * result + (stickers?.hashCode() ?: 0)
                result = 31 * result + (propsIds?.hashCode() ?: 0)
                return result
            }

            override fun toString(): String {
                return "VideoInfo(width=$width, height=$height, duration=$duration, contentType=$contentType, localFilePath=$localFilePath, source=$source, coverPath=$coverPath, stickersTextList=$stickers, propsIdList=$propsIds)"
            }
        }

        /**
         * Every parameter defaults to null, so an empty RepostInfo can be built with no arguments.
         */
        class RepostInfo(
                @field:SerializedName("title")
                val title: String? = null,
                @field:SerializedName("desc")
                val desc: String? = null,
                @field:SerializedName("image")
                val image: String? = null) {
            override fun equals(other: Any?): Boolean {
                if (this === other) return true
                if (other is RepostInfo) {
                    return this.title == other.title &&
                            this.desc == other.desc &&
                            this.image == other.image
                }
                return false
            }

            /**
             * Folds title, desc and image in that order, each null adding 0, matching the fields
             * compared in equals.
             */
            override fun hashCode(): Int {
                var result = (title?.hashCode() ?: 0)
                result = 31 * result + (desc?.hashCode() ?: 0)
                result = 31 * result + (image?.hashCode() ?: 0)
                return result
            }

            override fun toString(): String {
                return "RepostInfo(title=$title, desc=$desc, image=$image)"
            }
        }
    }

    class TweetDraftConverter : TypeConverter<String, DraftContent>() {
        /**
         * Serialises the whole content, nested image, video and repost objects included, into a
         * single string.
         */
        override fun getDBValue(model: DraftContent): String = Gsons.defaultGson().toJson(model)

        /**
         * Gson's fromJson returns null for a null string, so an empty column also loads as null
         * content.
         */
        override fun getModelValue(value: String?): DraftContent? {
            return try {
                Gsons.defaultGson().fromJson(value, DraftContent::class.java)
            } catch (e: Exception) {
                // 有可能解析失败
                Logger.d("parse TweetDraft error: ${e.message}")
                // Returning null instead of rethrowing lets the row load without its content
                // rather than failing the whole query.
                null
            }
        }
    }

    companion object

}
