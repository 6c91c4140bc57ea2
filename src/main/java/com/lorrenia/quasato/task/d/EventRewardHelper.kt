/*
 * Turns app events into reward prompts: an upload success, a tweet post, a chat finish or an
 * explicit trigger event is each mapped to an integer type and passed to postRewardAction, which
 * calls NotifyCheckDialogFragment.showIfNeeded on the UI thread. A publish success travels as a
 * sticky RxBus event, so the sticky subscription made in subscribeRewardEvents can pick it up even
 * if it was posted earlier, and its consumer then clears it. registerEvents and
 * subscribeRewardEvents set up separate subscriptions, and only the second hands its disposables
 * to LoginPromptManager. All listeners and consumers live in the companion object, so each exists
 * once per process.
 */
package com.lorrenia.quasato.task.d

import android.annotation.SuppressLint
import com.lorrenia.framework.utils.ThreadUtils
import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.quasato.event.TweetPostEvent
import com.lorrenia.quasato.general.bean.ChatFinishEvent
import com.lorrenia.quasato.message.fragment.NotifyCheckDialogFragment
import com.lorrenia.quasato.publish.upload.UploadListener
import com.lorrenia.quasato.publish.upload.UploadManager
import com.lorrenia.quasato.publish.upload.UploadState
import com.lorrenia.quasato.user.prompt.LoginPromptManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer

class EventRewardHelper {

    companion object {

        fun getPublishListener(): UploadListener {
            return publishListener
        }

        /**
         * getPublishListener always returns this one instance, so removeListener in
         * unregisterPublishListener matches the listener that registerEvents added.
         */
        private val publishListener = object : UploadListener {
            override fun onStateChanged(id: Long, state: UploadState?) {
                // Only the publish-success state counts, while null and every other state are
                // ignored; the event is posted sticky so that a toObservableSticky subscriber that
                // attaches later can still receive it.
                if (state != null && state == UploadState.STATE_PUBLISH_SUCCESS) {
                    RxBus.getDefault().postSticky(PublishSuccessEvent())
                }
            }

            override fun onProgress(id: Long, progress: Int) {
            }
        }

        fun registerEvents() {
            UploadManager.getInstance().addListener(getPublishListener())
            // The ChatFinishEvent subscription has no observeOn, which works because
            // postRewardAction moves the dialog onto the UI thread itself.
            RxBus.getDefault()
                    .toObservable(ChatFinishEvent::class.java)
                    .subscribe(ChatFinishConsumer)
            RxBus.getDefault()
                    .toObservable(RewardTriggerEvent::class.java)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(RewardTriggerConsumer)
        }

        fun subscribeRewardEvents() {
            val disposable =
                    RxBus.getDefault()
                            .toObservable(TweetPostEvent::class.java)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(UserEventConsumer)
            // The disposables are handed to LoginPromptManager rather than kept here, so every
            // call to this method adds another pair of live subscriptions.
            LoginPromptManager.addDisposable(disposable)
            val stickyEventDisposable = RxBus.getDefault()
                    .toObservableSticky(PublishSuccessEvent::class.java)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(PublishSuccessConsumer)
            LoginPromptManager.addDisposable(stickyEventDisposable)
        }

        fun unregisterPublishListener() {
            UploadManager.getInstance().removeListener(getPublishListener())
        }

        @SuppressLint("CheckResult")
        fun postRewardAction(type: Int, runnable: Runnable? = null) {
            // Every reward path ends here, and because ShowMessageRunnable goes through
            // runOnUiThread, a caller on any thread reaches showIfNeeded on the UI thread; the
            // optional runnable is passed through unchanged.
            ThreadUtils.runOnUiThread(ShowMessageRunnable(type, runnable))
        }

        private class ShowMessageRunnable(private val type: Int,
                                          private val runnable: Runnable?) : Runnable {
            override fun run() {
                NotifyCheckDialogFragment.showIfNeeded(type, runnable)
            }
        }

        private object UserEventConsumer : Consumer<TweetPostEvent> {
            override fun accept(it: TweetPostEvent) {
                postRewardAction(0)
            }
        }

        private object RewardTriggerConsumer : Consumer<RewardTriggerEvent> {
            override fun accept(t: RewardTriggerEvent) {
                postRewardAction(2)
            }
        }

        private object ChatFinishConsumer : Consumer<ChatFinishEvent> {
            override fun accept(it: ChatFinishEvent) {
                // The shared event object is flagged as received before the prompt type is worked
                // out.
                it.setReceived(true)
                it.let { chatFinishEvent ->
                    val type: Int
                    // Maps the chat type to a reward type: 0 gives 1, 1 and 3 both give 4, 2 gives
                    // 3, and any other value falls back to 1; for example, a type-2 chat posts
                    // type 3 with the event's action as the runnable.
                    when (chatFinishEvent.type) {
                        0 -> type = 1
                        1 -> type =
                                4
                        2 -> type =
                                3
                        3 -> type =
                                4
                        else -> type =
                                1
                    }
                    postRewardAction(type, chatFinishEvent.action)
                }
            }
        }

        private object PublishSuccessConsumer : Consumer<PublishSuccessEvent> {
            override fun accept(t: PublishSuccessEvent) {
                postRewardAction(0)
                // Removing the sticky copy after it is handled stops the same publish success from
                // being delivered again to the next sticky subscriber.
                RxBus.getDefault().removeStickyEvent(PublishSuccessEvent::class.java)
            }
        }
    }

    //发布作品成功事件
    class PublishSuccessEvent

    class RewardTriggerEvent

}
