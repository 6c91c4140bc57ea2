package com.lorrenia.voicechat.stats

/**
 * The call quality that the user (uid) had with one member (peerUid) of a voice room: the audio
 * stats samples of that member summed up, for their averages.
 */
class MemberStats(
    private val uid: Long,
    private val peerUid: Long,
    private val roomId: Long,
    private val role: Int,
    private val businessMode: Int,
    private val streamType: String?,
    private val sdkVersion: String
) {
    private var samples = 0
    private var bitrateSum = 0L
    private var receivedSum = 0L
    private var durationSum = 0.0
    private var lostSum = 0L
    private var receivedPacketsSum = 0L

    fun update(bitrate: Int, received: Int, duration: Float, lost: Int, receivedPackets: Int) {
        samples++
        bitrateSum += bitrate
        receivedSum += received
        durationSum += duration
        lostSum += lost
        receivedPacketsSum += receivedPackets
    }
}
