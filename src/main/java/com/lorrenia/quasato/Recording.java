/*
 * Holds one recording's 48 stored fields, with a getter and setter for each and a full constructor
 * that takes all of them in one order. Below the plain accessors, alias accessors give the same
 * fields other names (getDesc and setDesc share description; getCoverUrl and setCoverPath share
 * cover). Derived getters compute values: the draft version parsed from draftExtra, flags from
 * nullable Booleans where null reads as false, the media kind via MediaTypeUtils, and file facts
 * read from disk at filePath on every call. The final group of fields is list-row state kept only
 * in memory and set by neither constructor.
 */
package com.lorrenia.quasato;

import android.text.TextUtils;

import com.lorrenia.quasato.utils.MediaTypeUtils;

import java.io.File;

/**
 * Entity mapped to table "MY_RECORDINGS".
 * Each row is one of the user's own recordings: a draft, one being published, or a published one.
 */
public class Recording {

    /**
     * Local row key, null until the row is inserted; it is separate from recordingId.
     */
    private Long id;
    /**
     * getPublishCount counts the recording as published once this is non-empty.
     */
    private String recordingId;
    private String smId;
    private String webUrl;
    private String songId;
    /**
     * getTitle returns this same field.
     */
    private String songName;
    private String artist;
    private int songType;
    private String publishType;
    private String mediaType;
    private int recordMode;
    private String sourceType;
    private String source;
    /**
     * These Long fields may be null, and unboxing a null Long to long throws NullPointerException,
     * so callers check before using them as numbers.
     */
    private Long duration;
    private Long voiceDuration;
    private Long mixDuration;
    private Long hookOffset;
    private String description;
    private String extraInfo;
    private String audioEffect;
    private String videoEffect;
    private String filterName;
    private String templateName;
    private Long coverTime;
    /**
     * cover and coverImage are separate: getCoverUrl and setCoverPath use cover, getImageUrl reads
     * coverImage.
     */
    private String cover;
    private String coverImage;
    private String audioCoverUrl;
    private String lyricUrl;
    /**
     * Drives isFinished, getFileSize and getTimestamp; with null, all three report no file without
     * touching the file system.
     */
    private String filePath;
    private String mediaUrl;
    private String voiceUrl;
    private String voiceKey;
    private Long voiceSize;
    private String grade;
    private int score;
    /**
     * Nullable Booleans: isPublic and isInProgress compare publicFlag and inProgress with
     * Boolean.TRUE, so null acts as false there, while getDraft returns the raw value and may
     * return null.
     */
    private Boolean publicFlag;
    private Boolean draft;
    private String draftJson;
    /**
     * Stored as text, but getRecordVersion reads it as an integer.
     */
    private String draftExtra;
    private Boolean inProgress;
    private String uploadInfo;
    private String recordParams;
    private String startRecordingId;
    private String startRecordingUser;
    private String recordingUserId;
    private String mediaInfo;
    /**
     * Both default to 0 on a Recording built with the no-argument constructor.
     */
    private int memberCount;
    private int segmentCount;

    public Recording() {
    }

    /**
     * Parameters follow the field order above; many share a type (String, Long, int), so a swapped
     * pair compiles and stores values in the wrong fields.
     */
    public Recording(Long id, String recordingId, String smId, String webUrl, String songId, String songName, String artist, int songType, String publishType, String mediaType, int recordMode, String sourceType, String source, Long duration, Long voiceDuration, Long mixDuration, Long hookOffset, String description, String extraInfo, String audioEffect, String videoEffect, String filterName, String templateName, Long coverTime, String cover, String coverImage, String audioCoverUrl, String lyricUrl, String filePath, String mediaUrl, String voiceUrl, String voiceKey, Long voiceSize, String grade, int score, Boolean publicFlag, Boolean draft, String draftJson, String draftExtra, Boolean inProgress, String uploadInfo, String recordParams, String startRecordingId, String startRecordingUser, String recordingUserId, String mediaInfo, int memberCount, int segmentCount) {
        this.id = id;
        this.recordingId = recordingId;
        this.smId = smId;
        this.webUrl = webUrl;
        this.songId = songId;
        this.songName = songName;
        this.artist = artist;
        this.songType = songType;
        this.publishType = publishType;
        this.mediaType = mediaType;
        this.recordMode = recordMode;
        this.sourceType = sourceType;
        this.source = source;
        this.duration = duration;
        this.voiceDuration = voiceDuration;
        this.mixDuration = mixDuration;
        this.hookOffset = hookOffset;
        this.description = description;
        this.extraInfo = extraInfo;
        this.audioEffect = audioEffect;
        this.videoEffect = videoEffect;
        this.filterName = filterName;
        this.templateName = templateName;
        this.coverTime = coverTime;
        this.cover = cover;
        this.coverImage = coverImage;
        this.audioCoverUrl = audioCoverUrl;
        this.lyricUrl = lyricUrl;
        this.filePath = filePath;
        this.mediaUrl = mediaUrl;
        this.voiceUrl = voiceUrl;
        this.voiceKey = voiceKey;
        this.voiceSize = voiceSize;
        this.grade = grade;
        this.score = score;
        this.publicFlag = publicFlag;
        this.draft = draft;
        this.draftJson = draftJson;
        this.draftExtra = draftExtra;
        this.inProgress = inProgress;
        this.uploadInfo = uploadInfo;
        this.recordParams = recordParams;
        this.startRecordingId = startRecordingId;
        this.startRecordingUser = startRecordingUser;
        this.recordingUserId = recordingUserId;
        this.mediaInfo = mediaInfo;
        this.memberCount = memberCount;
        this.segmentCount = segmentCount;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getRecordingId() {
        return recordingId;
    }

    public void setRecordingId(String recordingId) {
        this.recordingId = recordingId;
    }

    public String getSmId() {
        return smId;
    }

    public void setSmId(String smId) {
        this.smId = smId;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public void setWebUrl(String webUrl) {
        this.webUrl = webUrl;
    }

    public String getSongId() {
        return songId;
    }

    public void setSongId(String songId) {
        this.songId = songId;
    }

    public String getSongName() {
        return songName;
    }

    public void setSongName(String songName) {
        this.songName = songName;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public int getSongType() {
        return songType;
    }

    public void setSongType(int songType) {
        this.songType = songType;
    }

    public String getPublishType() {
        return publishType;
    }

    public void setPublishType(String publishType) {
        this.publishType = publishType;
    }

    public String getMediaType() {
        return mediaType;
    }

    public void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }

    public int getRecordMode() {
        return recordMode;
    }

    public void setRecordMode(int recordMode) {
        this.recordMode = recordMode;
    }

    public String getSourceType() {
        return sourceType;
    }

    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public Long getDuration() {
        return duration;
    }

    public void setDuration(Long duration) {
        this.duration = duration;
    }

    public Long getVoiceDuration() {
        return voiceDuration;
    }

    public void setVoiceDuration(Long voiceDuration) {
        this.voiceDuration = voiceDuration;
    }

    public Long getMixDuration() {
        return mixDuration;
    }

    public void setMixDuration(Long mixDuration) {
        this.mixDuration = mixDuration;
    }

    public Long getHookOffset() {
        return hookOffset;
    }

    public void setHookOffset(Long hookOffset) {
        this.hookOffset = hookOffset;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public String getAudioEffect() {
        return audioEffect;
    }

    public void setAudioEffect(String audioEffect) {
        this.audioEffect = audioEffect;
    }

    public String getVideoEffect() {
        return videoEffect;
    }

    public void setVideoEffect(String videoEffect) {
        this.videoEffect = videoEffect;
    }

    public String getFilterName() {
        return filterName;
    }

    public void setFilterName(String filterName) {
        this.filterName = filterName;
    }

    public String getTemplateName() {
        return templateName;
    }

    public void setTemplateName(String templateName) {
        this.templateName = templateName;
    }

    public Long getCoverTime() {
        return coverTime;
    }

    public void setCoverTime(Long coverTime) {
        this.coverTime = coverTime;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getCoverImage() {
        return coverImage;
    }

    public void setCoverImage(String coverImage) {
        this.coverImage = coverImage;
    }

    public String getAudioCoverUrl() {
        return audioCoverUrl;
    }

    public void setAudioCoverUrl(String audioCoverUrl) {
        this.audioCoverUrl = audioCoverUrl;
    }

    public String getLyricUrl() {
        return lyricUrl;
    }

    public void setLyricUrl(String lyricUrl) {
        this.lyricUrl = lyricUrl;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    public void setMediaUrl(String mediaUrl) {
        this.mediaUrl = mediaUrl;
    }

    public String getVoiceUrl() {
        return voiceUrl;
    }

    public void setVoiceUrl(String voiceUrl) {
        this.voiceUrl = voiceUrl;
    }

    public String getVoiceKey() {
        return voiceKey;
    }

    public void setVoiceKey(String voiceKey) {
        this.voiceKey = voiceKey;
    }

    public Long getVoiceSize() {
        return voiceSize;
    }

    public void setVoiceSize(Long voiceSize) {
        this.voiceSize = voiceSize;
    }

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public Boolean getPublicFlag() {
        return publicFlag;
    }

    public void setPublicFlag(Boolean publicFlag) {
        this.publicFlag = publicFlag;
    }

    public Boolean getDraft() {
        return draft;
    }

    public void setDraft(Boolean draft) {
        this.draft = draft;
    }

    public String getDraftJson() {
        return draftJson;
    }

    public void setDraftJson(String draftJson) {
        this.draftJson = draftJson;
    }

    public String getDraftExtra() {
        return draftExtra;
    }

    public void setDraftExtra(String draftExtra) {
        this.draftExtra = draftExtra;
    }

    public Boolean getInProgress() {
        return inProgress;
    }

    public void setInProgress(Boolean inProgress) {
        this.inProgress = inProgress;
    }

    public String getUploadInfo() {
        return uploadInfo;
    }

    public void setUploadInfo(String uploadInfo) {
        this.uploadInfo = uploadInfo;
    }

    public String getRecordParams() {
        return recordParams;
    }

    public void setRecordParams(String recordParams) {
        this.recordParams = recordParams;
    }

    public String getStartRecordingId() {
        return startRecordingId;
    }

    public void setStartRecordingId(String startRecordingId) {
        this.startRecordingId = startRecordingId;
    }

    public String getStartRecordingUser() {
        return startRecordingUser;
    }

    public void setStartRecordingUser(String startRecordingUser) {
        this.startRecordingUser = startRecordingUser;
    }

    public String getRecordingUserId() {
        return recordingUserId;
    }

    public void setRecordingUserId(String recordingUserId) {
        this.recordingUserId = recordingUserId;
    }

    public String getMediaInfo() {
        return mediaInfo;
    }

    public void setMediaInfo(String mediaInfo) {
        this.mediaInfo = mediaInfo;
    }

    public int getMemberCount() {
        return memberCount;
    }

    public void setMemberCount(int memberCount) {
        this.memberCount = memberCount;
    }

    public int getSegmentCount() {
        return segmentCount;
    }

    public void setSegmentCount(int segmentCount) {
        this.segmentCount = segmentCount;
    }


    // The pages that show a recording name some fields otherwise; these read the same columns.

    /** The row id, as the publish page calls it. */
    public Long getDbId() {
        return id;
    }

    /** The song name, shown as the recording's title. */
    public String getTitle() {
        return songName;
    }

    public String getDesc() {
        return description;
    }

    /**
     * Writes description, so it also changes what getDescription returns.
     */
    public void setDesc(String desc) {
        this.description = desc;
    }

    /** The cover that the user chose (a local path until it is uploaded). */
    public String getCoverUrl() {
        return cover;
    }

    /**
     * Writes cover, the same field getCover and getCoverUrl read.
     */
    public void setCoverPath(String coverPath) {
        this.cover = coverPath;
    }

    /** The link that shares the recording: its web page, known once it is published. */
    public String getShareUrl() {
        return webUrl;
    }

    /** The picture that a share of the recording shows: its uploaded cover image. */
    public String getImageUrl() {
        return coverImage;
    }

    /**
     * The version of the draft's format (kept in draftExtra, which the draft readers take as the
     * version); 0 when no version is stored.
     */
    public int getRecordVersion() {
        // Example: draftExtra " 3 " trims to "3" and gives 3; null gives 0 without parsing; "v2",
        // or a number too large for an int, throws NumberFormatException and falls back to 0.
        try {
            return draftExtra == null ? 0 : Integer.parseInt(draftExtra.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Public unless the user made it private; a recording without the flag counts as private. */
    public boolean isPublic() {
        // Comparing with Boolean.TRUE avoids unboxing publicFlag, which would throw on null.
        return Boolean.TRUE.equals(publicFlag);
    }

    public boolean isVideo() {
        // Whatever MediaTypeUtils.isVideo returns for mediaType decides both this method and
        // isAudioOnly.
        return MediaTypeUtils.isVideo(mediaType);
    }

    public boolean isAudioOnly() {
        // The exact complement of isVideo, so any mediaType that isVideo rejects counts as
        // audio-only.
        return !isVideo();
    }

    // The drafts page's row state (not stored): the editor is being opened for it, the row's
    // spacing and divider, and the compose progress (0-100) that the compose events report.
    public boolean editing;
    public boolean showSpace;
    public boolean showDivider;
    // The cache list's row state (not stored): ticked for deletion, its "new" tag dismissed.
    public boolean selected;
    public boolean tagDismissed;
    /**
     * Neither constructor sets it, so every newly built Recording starts at 0.
     */
    private int progress;

    public int getProgress() {
        return progress;
    }

    /**
     * Not clamped; keeping it within 0 to 100 is up to the callers.
     */
    public void setProgress(int progress) {
        this.progress = progress;
    }

    /** Being published now. */
    public boolean isInProgress() {
        return Boolean.TRUE.equals(inProgress);
    }

    public boolean isUploading() {
        // Uploading and being published read the same inProgress flag.
        return isInProgress();
    }

    /** Its file is made (on the device). */
    public boolean isFinished() {
        // A path whose file has since been deleted also gives false, since existence is checked on
        // each call.
        return filePath != null && new File(filePath).exists();
    }

    /** 1 once published (the server gave it an id), else 0. */
    public int getPublishCount() {
        // A null or empty recordingId gives 0 and any other gives 1, so the count is never above
        // 1.
        return TextUtils.isEmpty(recordingId) ? 0 : 1;
    }

    /** The size of its file in bytes (0 without one). */
    public long getFileSize() {
        // File.length returns 0 for a path that does not exist, so a deleted file also reads as 0
        // bytes.
        return filePath == null ? 0 : new File(filePath).length();
    }

    /** When its file was last written (0 without one). */
    public long getTimestamp() {
        // File.lastModified returns milliseconds since the epoch, and likewise 0 when the file is
        // missing.
        return filePath == null ? 0 : new File(filePath).lastModified();
    }

}
