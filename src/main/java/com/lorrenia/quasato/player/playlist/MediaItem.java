package com.lorrenia.quasato.player.playlist;

import android.text.TextUtils;

import com.lorrenia.framework.log.model.LogRecordBean;
import com.lorrenia.quasato.general.GeneralUtils;
import com.lorrenia.quasato.general.bean.RecordingBean;
import com.lorrenia.quasato.general.bean.Recordings;

/**
 * One entry of the play queue: a Recordings together with where it plays from (its remote
 * media_url, or a local file that MediaSource.kt sets) and the load and play state that the
 * player's logs report. Only the Recordings is persisted (PlayerPreferences); the rest is rebuilt.
 */
public class MediaItem {

    public enum MediaSourceType {
        ONLINE,
        LOCAL
    }

    private Recordings recordings;
    private LogRecordBean logRecord;
    private MediaSourceType mediaSourceType = MediaSourceType.ONLINE;
    /** A local uri; null plays the recording's media_url. */
    private String url;
    private boolean own;
    private long startPosition;
    private String playAction;
    private long loadStartTime;
    private long loadDuration;
    private boolean loadSuccess;
    private boolean finished;

    public Recordings getRecordings() {
        return recordings;
    }

    public void setRecordings(Recordings recordings) {
        this.recordings = recordings;
    }

    public RecordingBean getRecording() {
        return recordings != null ? recordings.recording : null;
    }

    public LogRecordBean getLogRecord() {
        return logRecord;
    }

    public void setLogRecord(LogRecordBean logRecord) {
        this.logRecord = logRecord;
    }

    public MediaSourceType getMediaSourceType() {
        return mediaSourceType;
    }

    public void setMediaSourceType(MediaSourceType mediaSourceType) {
        this.mediaSourceType = mediaSourceType;
    }

    public MediaSourceType getSourceType() {
        return mediaSourceType;
    }

    public boolean isLocal() {
        return mediaSourceType == MediaSourceType.LOCAL;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /** What the player opens: the local uri when one was set, else the recording's media_url. */
    public String getMediaUrl() {
        if (!TextUtils.isEmpty(url)) return url;
        RecordingBean recording = getRecording();
        return recording != null ? recording.media_url : null;
    }

    public String getCurrentUrl() {
        return getMediaUrl();
    }

    public boolean isOwn() {
        return own;
    }

    public void setOwn(boolean own) {
        this.own = own;
    }

    public String getRecordingId() {
        RecordingBean recording = getRecording();
        return recording != null ? recording.id : null;
    }

    /** Media id, the id the queue de-duplicates and the rewards count by: the recording's. */
    public String getMediaId() {
        return getRecordingId();
    }

    public String getSmId() {
        RecordingBean recording = getRecording();
        return recording != null ? recording.smId : null;
    }

    public String getSongId() {
        RecordingBean recording = getRecording();
        return recording != null ? recording.song_id : null;
    }

    public String getSongName() {
        return recordings != null && recordings.song != null ? recordings.song.title : null;
    }

    public String getTitle() {
        return getSongName();
    }

    public String getSongCoverUrl() {
        return recordings != null && recordings.song != null ? recordings.song.cover_image : null;
    }

    public String getCoverUrl() {
        RecordingBean recording = getRecording();
        if (recording != null && !TextUtils.isEmpty(recording.cover_image)) return recording.cover_image;
        return getSongCoverUrl();
    }

    public String getUserId() {
        return recordings != null && recordings.user != null ? recordings.user.userID : null;
    }

    public String getOwnerId() {
        return getUserId();
    }

    /** Whether the current user follows the singer of this item (getUserId). */
    public boolean isFollowed() {
        return recordings != null && recordings.user != null && recordings.user.isFollowed;
    }

    public void setFollowed(boolean followed) {
        if (recordings != null && recordings.user != null) {
            recordings.user.isFollowed = followed;
        }
    }

    public String getStageName() {
        return recordings != null && recordings.user != null ? recordings.user.stageName : null;
    }

    public String getAuthor() {
        return getStageName();
    }

    public String getAvatar() {
        return recordings != null && recordings.user != null ? recordings.user.avatar : null;
    }

    public String getDescription() {
        RecordingBean recording = getRecording();
        return recording != null ? recording.recording_desc : null;
    }

    public String getMediaType() {
        RecordingBean recording = getRecording();
        return recording != null ? recording.media_type : null;
    }

    public boolean isVideo() {
        return "video".equals(getMediaType());
    }

    public int getLikeCount() {
        RecordingBean recording = getRecording();
        return recording != null ? recording.likes : 0;
    }

    public void setLikeCount(int likes) {
        RecordingBean recording = getRecording();
        if (recording != null) recording.likes = likes;
    }

    public int getShareCount() {
        RecordingBean recording = getRecording();
        return recording != null ? recording.shares : 0;
    }

    public void setShareCount(int shares) {
        RecordingBean recording = getRecording();
        if (recording != null) recording.shares = shares;
    }

    public int getPlayCount() {
        RecordingBean recording = getRecording();
        return recording != null ? recording.views : 0;
    }

    public String getGrade() {
        RecordingBean recording = getRecording();
        return recording != null ? recording.grade : null;
    }

    public int getCollabJoinCount() {
        RecordingBean recording = getRecording();
        return recording != null && recording.joins != null && recording.joins.matches("\\d{1,9}") ? Integer.parseInt(recording.joins) : 0;
    }

    public String getRecommendReason() {
        RecordingBean recording = getRecording();
        return recording != null ? recording.recommend_reason : null;
    }

    /** The recommendation info the server sent with the recording (null when it was not recommended). */
    public String getRecommendInfo() {
        Recordings recordings = getRecordings();
        return recordings != null ? recordings.rInfo : null;
    }

    public boolean isLiked() {
        RecordingBean recording = getRecording();
        return recording != null && Boolean.TRUE.equals(recording.has_liked);
    }

    public boolean isCommentOpen() {
        RecordingBean recording = getRecording();
        return recording != null && Recordings.isCommentOpen(recording.comment_status);
    }

    /** Comments can be shown only for an online recording whose comments are open. */
    public boolean isCommentEnabled() {
        return !isLocal() && isCommentOpen();
    }

    /** Playable while it has somewhere to play from. */
    public boolean isPlayable() {
        return !TextUtils.isEmpty(getMediaUrl());
    }

    public boolean hasRecording(String recordingId) {
        return recordingId != null && recordingId.equals(getRecordingId());
    }

    public boolean matchesRecordingId(String recordingId) {
        return hasRecording(recordingId);
    }

    /** The tag that PlayerListHelperKt matches queue items by: the recording id. */
    public String getTag() {
        return getRecordingId();
    }

    public boolean matchesTag(String tag) {
        return !TextUtils.isEmpty(tag) && tag.equals(getTag());
    }

    /** A queue item is always a recording. */
    public String getKind() {
        return recordings != null ? GeneralUtils.KIND_RECORDING : null;
    }

    /** 0 solo, 1 collab invitation, 2 joined collab. */
    public int getRecordingMode() {
        RecordingBean recording = getRecording();
        if (recording == null) return 0;
        return recording.isCollabInvite() ? 1 : recording.isCollabJoin() ? 2 : 0;
    }

    public boolean isValid() {
        return getRecordingId() != null;
    }

    /** Tells one media from another: the recording and where it plays from. */
    public String getMediaKey() {
        return getRecordingId() + "|" + getMediaUrl();
    }

    public boolean matches(String url) {
        return !TextUtils.isEmpty(url) && url.equals(getMediaUrl());
    }

    public boolean isSameMedia(String mediaId) {
        return !TextUtils.isEmpty(mediaId) && mediaId.equals(getMediaId());
    }

    public String getSource() {
        return logRecord != null ? logRecord.getSource() : null;
    }

    public String getSourceName() {
        return getSource();
    }

    public String getTrackTag() {
        return logRecord != null ? logRecord.getPage() : null;
    }

    public int getIndex() {
        return logRecord != null ? logRecord.getPosition() : -1;
    }

    public long getStartPosition() {
        return startPosition;
    }

    public void setStartPosition(long startPosition) {
        this.startPosition = startPosition;
    }

    /** Seconds of the head that a skipping recording jumps over. */
    public long getSkipPlayTime() {
        RecordingBean recording = getRecording();
        return recording != null && recording.isSkip ? recording.soundStartTime : 0;
    }

    public String getPlayAction() {
        return playAction;
    }

    /** A new play action starts a new load: the load clock restarts. */
    public void setPlayAction(String playAction) {
        this.playAction = playAction;
        this.loadStartTime = System.currentTimeMillis();
        this.loadDuration = 0;
        this.loadSuccess = false;
        this.finished = false;
    }

    /** Milliseconds since the play action began. */
    public long getLoadingTime() {
        return loadStartTime > 0 ? System.currentTimeMillis() - loadStartTime : 0;
    }

    public long getLoadDuration() {
        return loadDuration;
    }

    public boolean isLoadSuccess() {
        return loadSuccess;
    }

    public void setLoadSuccess(boolean loadSuccess) {
        this.loadSuccess = loadSuccess;
        this.loadDuration = getLoadingTime();
    }

    public boolean isFinished() {
        return finished;
    }

    public void markFinished() {
        this.finished = true;
    }
}
