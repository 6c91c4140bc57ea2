/*
 * Refreshes task state after uploads: a process-wide upload listener posts a sticky
 * TaskRefreshEvent whenever an upload reports a successful state. An activity-bound consumer,
 * subscribed through subscribeTaskRefresh, reacts by removing that listener and the sticky event,
 * and one second later asks LevelUpHelper to check for a level-up. The listener has to be
 * registered with registerUploadListener or onSongPlay before anything is posted, and since the
 * consumer unregisters it, each registration covers a single refresh.
 */
package com.lorrenia.quasato.task.d

import android.app.Activity
import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.quasato.publish.upload.UploadListener
import com.lorrenia.quasato.publish.upload.UploadManager
import com.lorrenia.quasato.publish.upload.UploadState
import com.lorrenia.quasato.user.level.LevelUpHelper
import com.lorrenia.quasato.user.prompt.LoginPromptManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import java.util.Timer
import java.util.TimerTask

class TaskRewardHelper {

    companion object {

        fun getUploadListener(): UploadListener {
            return uploadListener
        }

        private val uploadListener = object : UploadListener {
            override fun onStateChanged(id: Long, state: UploadState?) {
                // Any state whose isSuccess is true triggers the refresh, and a null state is
                // ignored.
                if (state != null && state.isSuccess) {
                    RxBus.getDefault().postSticky(TaskRefreshEvent())
                }
            }

            override fun onProgress(id: Long, progress: Int) {
            }
        }

        /** A song is about to be sung (songcache/SongPlayHelper): its upload, once done, refreshes the tasks. */
        fun onSongPlay() {
            registerUploadListener()
        }

        fun registerUploadListener() {
            UploadManager.getInstance().addListener(getUploadListener())
        }

        fun unregisterUploadListener() {
            UploadManager.getInstance().removeListener(getUploadListener())
        }

        fun subscribeTaskRefresh(context: Activity) {
            val disposable = RxBus.getDefault()
                    .toObservableSticky(TaskRefreshEvent::class.java)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(TaskRefreshConsumer(context))
            LoginPromptManager.addDisposable(disposable)
        }

        fun showLevelUpDialog(context: Activity, level: Int) {
            LevelUpHelper().checkLevelUp(context, true)
        }
    }

    private class TaskRefreshConsumer(private val activity: Activity) : Consumer<TaskRefreshEvent> {
        override fun accept(it: TaskRefreshEvent) {
            unregisterUploadListener()
            RxBus.getDefault().removeStickyEvent(TaskRefreshEvent::class.java)
            // The Timer runs the check 1000 ms later on the timer's own thread; showLevelUpDialog
            // calls checkLevelUp(context, true) whatever level value it is given.
            Timer().schedule(object : TimerTask() {
                override fun run() {
                    showLevelUpDialog(activity, 1)
                }
            }, 1000)
        }
    }
}
