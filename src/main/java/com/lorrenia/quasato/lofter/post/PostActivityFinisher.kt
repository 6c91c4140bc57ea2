/*
 * Closes the activities of the media pick, capture, edit and trim flow in one call. It walks the
 * shared activity list from StateManager and finishes each live entry whose class is listed in
 * activityClasses.
 */
package com.lorrenia.quasato.lofter.post

import androidx.appcompat.app.AppCompatActivity
import com.lorrenia.framework.state.StateManager
import com.lorrenia.photoalbum.MatisseActivity
import com.lorrenia.quasato.mixrecord.ui.MixRecordActivity
import com.quasato.lorrenia.capturelib.capture.ui.CaptureActivity
import com.quasato.lorrenia.capturelib.pickbgm.PickBgmActivity
import com.quasato.lorrenia.capturelib.previewandedit.ui.CaptureEditActivity
import com.quasato.lorrenia.capturelib.previewandedit.ui.CapturePreviewActivity
import com.quasato.lorrenia.capturelib.trimmer.TrimmerActivity

object PostActivityFinisher {
    @JvmStatic
    val activityClasses = arrayListOf<Class<out AppCompatActivity>>(
        MatisseActivity::class.java,
        PickBgmActivity::class.java,
        CaptureActivity::class.java,
        CapturePreviewActivity::class.java,
        CaptureEditActivity::class.java,
        MixRecordActivity::class.java,
        TrimmerActivity::class.java
    )

    @JvmStatic
    fun finishPostActivities() {
        val iterator = StateManager.getInstance().activities.iterator()
        while (iterator.hasNext()) {
            val activity = iterator.next().get()
            // The class must match exactly, so a subclass of a listed activity is not finished;
            // entries whose get() returns null are skipped and stay in the list.
            if (activity != null && activityClasses.any { it == activity.javaClass }) {
                activity.finish()
                // Removing through the iterator keeps the walk valid while the list shrinks.
                iterator.remove()
            }
        }
    }
}
