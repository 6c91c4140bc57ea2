/*
 * Holds the settings for one playback request: source, title, playback type, auto-play, looping,
 * repeat count, a tag and two logging beans. Instances come from one of two static factories, and
 * the setters can adjust them afterwards. create fills only source, title and type.
 * createFromLogRecord fills only the log record.
 */
package com.lorrenia.quasato.player;

import com.lorrenia.framework.log.model.LogRecordBean;
import com.lorrenia.quasato.tweet.model.TweetTrendLogBean;

public class PlayerConfig {

    private String source;
    private String title;
    /**
     * create overwrites this default with whatever type it is given, including null.
     */
    private PlaybackType playbackType = PlaybackType.NORMAL;

    /**
     * By default auto-play is off, looping is on and the repeat count is zero, unless the setters
     * change them.
     */
    private boolean autoPlay = false;
    private boolean looping = true;
    private int repeatCount = 0;
    private String tag;
    private TweetTrendLogBean trendLog;
    private LogRecordBean logRecord;

    public String getSource() {
        return source;
    }

    public String getTitle() {
        return title;
    }

    public PlaybackType getPlaybackType() {
        return playbackType;
    }

    public LogRecordBean getLogRecord() {
        return logRecord;
    }

    public void setLogRecord(LogRecordBean logRecord) {
        this.logRecord = logRecord;
    }

    public static PlayerConfig create(String source, String title, PlaybackType playbackType) {
        PlayerConfig config = new PlayerConfig();
        config.source = source;
        config.title = title;
        config.playbackType = playbackType;
        return config;
    }

    /**
     * Source, title and tag stay null and the type stays NORMAL, so the log record is the only
     * content this config carries.
     */
    public static PlayerConfig createFromLogRecord(LogRecordBean logRecord) {
        PlayerConfig config = new PlayerConfig();
        config.setLogRecord(logRecord);
        return config;
    }

    public boolean isAutoPlay() {
        return autoPlay;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public boolean isLooping() {
        return looping;
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    public int getRepeatCount() {
        return repeatCount;
    }

    public void setRepeatCount(int repeatCount) {
        this.repeatCount = repeatCount;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setTrendLog(TweetTrendLogBean bean){
        trendLog = bean;
    }

    public TweetTrendLogBean getTrendLog(){
        return trendLog;
    }

    public enum PlaybackType {
        NORMAL,
        SERVER_PLAY_LIST
    }
}
