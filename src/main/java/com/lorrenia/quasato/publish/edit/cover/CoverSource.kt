/*
 * Contract that reports cover readiness and visibility, a default drawable and a cover path
 * stream.
 */
package com.lorrenia.quasato.publish.edit.cover

import io.reactivex.Observable

interface CoverSource {
    fun isCoverReady(): Boolean
    fun getCoverPathStream(): Observable<String>
    fun getDefaultCoverRes(): Int
    fun isCoverShown(): Boolean
}
