/*
 * Defers share follow-up work until the user returns to the activity that started a share. addTask
 * stores one task per activity, and on that activity's next resume the lifecycle callback runs the
 * action for the task's type and then drops the task. The callbacks are registered with the
 * application when the object is first used, so any addTask call has them registered first. For
 * type 1 the server result comes back through a subscriber that holds the activity weakly and
 * posts it on RxBus.
 */
package com.lorrenia.quasato.share

import android.app.Activity
import android.app.Application
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.lorrenia.framework.App
import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.framework.utils.ActivityHelper
import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.quasato.online.event.ShareTaskEvent
import com.lorrenia.quasato.share.model.ShareRecordingResultEvent
import com.lorrenia.quasato.share.model.ShareRecordingResultModel
import com.lorrenia.quasato.share.model.ShareSubscriberTaskModel
import com.lorrenia.quasato.user.UserPreferences
import java.lang.ref.WeakReference

object ShareTaskTracker {
    /**
     * Keys are activity hash codes, so a second addTask for the same activity replaces the first
     * task. An entry stays until that activity resumes or removeTask is called.
     */
    private val activityTasks = androidx.collection.ArrayMap<Int?, ShareSubscriberTaskModel>()

    private val lifecycleCallbacks =
        object : Application.ActivityLifecycleCallbacks {
            override fun onActivityPaused(activity: Activity?) {
            }

            // Runs the pending share task once the activity comes back to the foreground
            override fun onActivityResumed(activity: Activity?) {
                // A null activity looks up a null key, which this map's Int? key type allows.
                val taskModel = activityTasks[activity?.hashCode()]
                if (taskModel != null) {
                    // Types 1 to 3 set UserPreferences.isShared before reporting. Type 0 only
                    // posts an event with the activity hash code and the type id.
                    when (taskModel.taskType) {
                        0 -> RxBus.getInstance().post(
                            ShareTaskEvent(
                                activity?.hashCode(),
                                taskModel.typeId
                            )
                        )
                        1 -> {
                            UserPreferences.isShared = true
                            ShareHelper.reportShareChannel(taskModel.id, taskModel.typeId)
                                .subscribe(RecordingResultSubscriber(WeakReference(activity)))
                        }
                        2 -> {
                            UserPreferences.isShared = true
                            ShareHelper.submitShareType(taskModel.id, taskModel.typeId)
                        }
                        3 -> {
                            UserPreferences.isShared = true
                            ShareHelper.reportShareChannel2(taskModel.id, taskModel.typeId, taskModel.smType)
                        }
                        else -> {
                            //do nothing
                        }
                    }
                    // Removal follows every type, including unknown ones, so each task runs at
                    // most once.
                    if (activity != null) {
                        removeTask(activity)
                    }
                }
            }

            override fun onActivityStarted(activity: Activity?) {
            }

            override fun onActivityDestroyed(activity: Activity?) {
            }

            override fun onActivitySaveInstanceState(activity: Activity?, outState: Bundle?) {
            }

            override fun onActivityStopped(activity: Activity?) {
            }

            override fun onActivityCreated(activity: Activity?, savedInstanceState: Bundle?) {
            }
        }

    init {
        App.INSTANCE.registerActivityLifecycleCallbacks(lifecycleCallbacks)
    }

    fun addTask(activity: Activity, task: ShareSubscriberTaskModel) {
        activityTasks.put(activity.hashCode(), task)
    }

    fun removeTask(activity: Activity) {
        activityTasks.remove(activity.hashCode())
    }

    /**
     * The activity is held weakly, so the pending request does not keep it alive. Errors and
     * network failures are ignored.
     */
    private class RecordingResultSubscriber(
        private val activityWeak: WeakReference<Activity?>
    ) : ApiSubscriber<ShareRecordingResultModel>() {
        override fun onNetworkError() {
        }

        override fun onFinish() {
        }

        override fun showError(code: Int, message: String?) {
        }

        override fun onData(data: ShareRecordingResultModel?) {
            onRecordingResult(data)
        }

        fun onRecordingResult(data: ShareRecordingResultModel?) {
            // If the activity was collected, has been destroyed or is not an AppCompatActivity,
            // the result is discarded.
            val activity = activityWeak.get()
            if (activity != null &&
                activity is AppCompatActivity &&
                !ActivityHelper.isActivityDestroyed(activity)) {
                // While the fragment manager has saved state, the result event is dropped, not
                // posted later.
                if (!(activity as AppCompatActivity).supportFragmentManager.isStateSaved) {
                    RxBus.getInstance().post(
                        ShareRecordingResultEvent(
                            data?.needUpdate,
                            data?.recordingId,
                            activity.hashCode(),
                        )
                    )
                }
            }
        }
    }
}
