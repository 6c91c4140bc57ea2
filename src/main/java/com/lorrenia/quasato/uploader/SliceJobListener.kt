/*
 * A slice worker uses this callback pair to report one slice job finishing or failing.
 */
package com.lorrenia.quasato.uploader

import com.lorrenia.quasato.uploader.model.SliceJob

interface SliceJobListener {
    fun onSliceCompleted(job: SliceJob)
    fun onSliceFailed(job: SliceJob)
}
