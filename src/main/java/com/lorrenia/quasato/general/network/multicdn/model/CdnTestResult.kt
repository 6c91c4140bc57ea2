package com.lorrenia.quasato.general.network.multicdn.model

/**
 * How fast a candidate CDN answered for an origin. Results sort best first: by latency divided by
 * the weight (percent), so a candidate of weight 200 may take twice as long as one of 100.
 */
data class CdnTestResult(
    val originDomain: String,
    val candidateCdnDomain: String,
    val latency: Long,
    val weight: Int
) : Comparable<CdnTestResult> {

    private val score: Double
        get() = latency * 100.0 / (if (weight > 0) weight else CdnConfig.DEFAULT_WEIGHT)

    override fun compareTo(other: CdnTestResult): Int = score.compareTo(other.score)
}
