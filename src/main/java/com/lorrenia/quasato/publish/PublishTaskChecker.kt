/*
 * Decides whether to show a dialog on MainActivity about the current user's unfinished upload.
 * checkUncompletedPublish builds an Observable that reads UploadManager's current task and emits
 * it only if the user and state rules match. The observer shows UploadEvents only when login
 * prompts are not suppressed and an active MainActivity is the current activity. After showing the
 * dialog, it suppresses further prompts. The subscription's disposable is handed to
 * LoginPromptManager.
 */
package com.lorrenia.quasato.publish

import com.lorrenia.framework.state.StateManager
import com.lorrenia.framework.utils.ext.ActivityUtils
import com.lorrenia.framework.utils.ext.showAllowingStateLoss
import com.lorrenia.framework.utils.rx.BaseObserver
import com.lorrenia.framework.utils.rx.RxCache
import com.lorrenia.quasato.activity.MainActivity
import com.lorrenia.quasato.publish.dialog.UploadEvents
import com.lorrenia.quasato.publish.upload.UploadManager
import com.lorrenia.quasato.publish.upload.UploadTask
import com.lorrenia.quasato.user.UserManager
import com.lorrenia.quasato.user.prompt.LoginPromptManager
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe

class PublishTaskChecker {

    companion object {
        var isEnabled: Boolean = true

        /**
         * The flag lives in the companion, so turning it off affects every instance in the
         * process.
         */
        fun disable() {
            isEnabled = false
        }
    }

    fun checkUncompletedPublish(isNewCreate: Boolean) {
        val subscriber = object : BaseObserver<UploadTask>() {
            override fun onSuccess(task: UploadTask) {
                // All four conditions must hold; the current activity is looked up again for each
                // check.
                task?.takeIf {
                    !LoginPromptManager.isSuppressed()
                            && StateManager.getInstance().getCurrentActivity() != null
                            && ActivityUtils.isActivityActive(StateManager.getInstance().getCurrentActivity())
                            && StateManager.getInstance().getCurrentActivity() is MainActivity
                }?.let {
                    UploadEvents.newInstance(it).showAllowingStateLoss((StateManager.getInstance().getCurrentActivity() as MainActivity).supportFragmentManager, "publish_uncompleted_show")
                    // Suppressing prompts after the dialog appears keeps later prompts from
                    // stacking on top of it.
                    LoginPromptManager.setSuppressed(true)
                }
            }

            // Errors and completion are ignored, so a failed check shows nothing.
            override fun onError(e: Throwable) {
            }

            override fun onComplete() {
            }

        }
        // Emits the current user's pending task when it still needs to be resumed
        Observable.create(ObservableOnSubscribe<UploadTask> { observableEmitter ->
            val task = UploadManager.getInstance().getCurrentTask()
            if (task != null) {
                val status = task.state
                // Because && binds tighter than ||: for a new creation, any state that is neither
                // success nor save-failed qualifies; otherwise only publish-failed does. For
                // example, with isNewCreate false, a task that is still uploading emits nothing.
                if (status != null && task.userId == UserManager.getCurrentUserId()
                    && (isNewCreate && !status.isSuccess() && !status.isSaveFailed() || !isNewCreate && status.isPublishFailed())
                    && !observableEmitter.isDisposed
                ) {
                    // When any condition fails, neither onNext nor onComplete is called, and the
                    // stream stays open without emitting.
                    observableEmitter.onNext(task)
                    observableEmitter.onComplete()
                }
            }
        }).compose(RxCache.passThroughTransformer<UploadTask>())
            .subscribe(subscriber)
        // LoginPromptManager holds the disposable, so it can dispose this subscription along with
        // its others.
        LoginPromptManager.addDisposable(subscriber.disposable)
    }
}
