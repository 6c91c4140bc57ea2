/*
 * Shows a reward dialog for a finished cash task on a dimmed screen. start suspends the login
 * prompt once, puts the task's TaskInfo and name into the intent, and opens this activity.
 * onCreate reads those extras lazily and shows RewardTipsDialog, and dismissing the dialog
 * finishes the activity. finish resets the login prompt, which pairs it with the suspendOnce call
 * in start.
 */
package com.lorrenia.quasato.growth.purse

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.lorrenia.framework.fragment.BaseActivity
import com.lorrenia.framework.state.StateManager
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.quasato.R
import com.lorrenia.quasato.growth.purse.dialog.RewardTipsDialog
import com.lorrenia.quasato.user.prompt.LoginPromptManager
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

class PurseTaskActivity : BaseActivity() {

    /**
     * If the extra is missing or is not a TaskInfo, the safe cast gives null and onCreate finishes
     * at once.
     */
    private val taskMsg: TaskInfo? by lazy { intent?.extras?.get(PARAM_TASK_INFO) as? TaskInfo }
    private val taskName: String? by lazy { intent?.extras?.get(PARAM_TASK_NAME) as? String }

    /**
     * The timer is kept so onDestroy can dispose it, and a pending delayed finish then never fires
     * after destroy.
     */
    private var finishTimer: Disposable? = null
    private var rewardDialog: RewardTipsDialog? = null

    fun onContentReady() {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        window.decorView.setBackgroundColor(ResourceUtils.getColor(R.color.c_black_25))
        super.onCreate(savedInstanceState)
        taskMsg?.let {
            showRewardDialog(this, it)
        } ?: finish()
        // Without a deep link there is nothing to act on, so close the screen after a short delay
        if (taskMsg?.deepLink.isNullOrBlank()) {
            finishTimer =  Observable.just(0)
                    .delay(5, TimeUnit.SECONDS)
                    .subscribe { runOnUiThread { finish() } }
        }
    }

    override fun onDestroy() {
        finishTimer?.dispose()
        // The listener is cleared first, so the dismiss below does not call finish again while the
        // activity is being destroyed.
        rewardDialog?.setOnDismissListener(null)
        rewardDialog?.dismiss()
        super.onDestroy()
    }

    private fun showRewardDialog(context: Context, taskInfo: TaskInfo) {
        val rewardTipsDialog = RewardTipsDialog(context, R.style.RewardDialog)
        rewardDialog = rewardTipsDialog
        rewardTipsDialog.title = taskInfo.text
        rewardTipsDialog.icon = taskInfo.image
        rewardTipsDialog.money = taskInfo.awardMoney
        rewardTipsDialog.action = taskInfo.buttonText
        rewardTipsDialog.actionUrl = taskInfo.deepLink
        rewardTipsDialog.page = "cashtaskfinish"
        // For example, a taskName of SingOnce gives mission_SingOnce, and a null taskName gives
        // mission_null.
        rewardTipsDialog.dialogName = "mission_$taskName"
        rewardTipsDialog.showPage = StateManager.getInstance().userKey

        rewardTipsDialog.setOnDismissListener { finish() }
        // Without a deep link, outside taps do not cancel the dialog; it stays until it is
        // dismissed or the timer closes the screen.
        if (taskMsg?.deepLink.isNullOrBlank()) {
            rewardTipsDialog.setCanceledOnTouchOutside(false)
        }

        rewardTipsDialog.show()
    }

    /**
     * Every exit path (dialog dismiss, timer or missing task) goes through here to apply the fade
     * and reset the login prompt.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out)
        LoginPromptManager.reset()
    }

    companion object {
        private const val PARAM_TASK_INFO = "PARAM_TASK_INFO"
        private const val PARAM_TASK_NAME = "PARAM_TASK_NAME"
        fun start(ctx: Context, bean: TaskDialogBean?) {
            LoginPromptManager.suspendOnce()
            val intent = Intent(ctx, PurseTaskActivity::class.java)
            // A null bean or null nested field stores a null extra, and the screen then closes
            // right away.
            intent.putExtra(PARAM_TASK_INFO, bean?.taskInfo?.taskMsg)
            intent.putExtra(PARAM_TASK_NAME, bean?.taskName?.name)
            ctx.startActivity(intent)
        }
    }
}
