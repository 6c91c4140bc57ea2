package com.lorrenia.quasato.general.network.multicdn.model

import com.google.gson.annotations.SerializedName

/**
 * One origin domain and the CDN domains that may serve it instead, with the path that a speed
 * test fetches from each and the weight the server gives each candidate.
 */
class CdnConfig {

    @SerializedName("domain")
    var domain: String? = null

    /** "static" (files) or "api". */
    @SerializedName("type")
    var type: String? = null

    @SerializedName("test_path")
    var testPath: String = ""

    @SerializedName("candidates")
    var candidates: List<Candidate>? = null

    val isStaticType: Boolean
        get() = type == TYPE_STATIC

    val isApiType: Boolean
        get() = type == TYPE_API

    val isValid: Boolean
        get() = !domain.isNullOrEmpty() && !candidates.isNullOrEmpty()

    /**
     * The candidate's weight in percent (100 when the config gives none).
     */
    fun getWeight(candidateDomain: String): Int {
        return candidates?.firstOrNull { it.domain == candidateDomain }?.weight?.takeIf { it > 0 } ?: DEFAULT_WEIGHT
    }

    class Candidate {
        @SerializedName("domain")
        var domain: String? = null

        @SerializedName("weight")
        var weight: Int = DEFAULT_WEIGHT

        val isValid: Boolean
            get() = !domain.isNullOrEmpty()
    }

    companion object {
        const val TYPE_STATIC = "static"
        const val TYPE_API = "api"
        const val DEFAULT_WEIGHT = 100
    }
}
