package com.lorrenia.baserecord

import com.lorrenia.quasato.general.bean.TopicModel

/**
 * What a recording carries from where it was started: the topic chosen on a topic page (the
 * background music picker offers that topic's music, and the post page takes it as the post's
 * topic) and the hash tag the record screen was opened with.
 */
object BaseRecordManager {

    /**
     * The topic that the next recording is posted to; null when the recording was not started
     * from a topic.
     */
    var topic: TopicModel? = null
        private set

    private var hashTagId: String? = null

    @JvmStatic
    fun getInstance(): BaseRecordManager = this

    @JvmStatic
    fun saveTopic(topic: TopicModel) {
        this.topic = topic
    }

    /**
     * The topic waiting for the post page, which clears it once taken.
     */
    @JvmStatic
    fun getPendingTopic(): TopicModel? = topic

    @JvmStatic
    fun clearPendingTopic() {
        topic = null
    }

    @JvmStatic
    fun setHashTagId(hashTagId: String?) {
        this.hashTagId = hashTagId
    }

    /**
     * Drops the topic and hash tag waiting for a recording (say, when the login it needed was
     * cancelled).
     */
    @JvmStatic
    fun clearPending() {
        topic = null
        hashTagId = null
    }

    /**
     * A recording started from elsewhere (the feed) carries no earlier topic or hash tag.
     */
    @JvmStatic
    fun clearTrack() {
        clearPending()
    }

    /**
     * The record screen is gone: its hash tag goes with it; a topic stays for the post page.
     */
    @JvmStatic
    fun release() {
        hashTagId = null
    }
}
