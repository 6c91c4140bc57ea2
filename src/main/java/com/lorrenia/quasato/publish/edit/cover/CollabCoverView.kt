/*
 * Contract for a cover view that loads from a publish record, swaps in or restores a picked photo,
 * and yields a saved cover path.
 */
package com.lorrenia.quasato.publish.edit.cover

import com.lorrenia.quasato.general.bean.PublishRecordBean

import io.reactivex.Observable

interface CollabCoverView {
    fun setData(publishRecordBean: PublishRecordBean?)
    fun isShowBackToOldCover(): Boolean
    fun restoreOldCover()
    fun showPhotoCover(path: String?)
    fun getCoverPath(): Observable<String>
    fun setInteraction(listener: CoverInteraction?)
}
