/*
 * Fetches the reward-task guide configuration and turns it into a run of reward dialogs. start
 * only issues the request, which is skipped unless the region is allowed; the subscriber's
 * disposable goes to LoginPromptManager, and all the work happens in onData. A closed config shows
 * nothing. Accounts created more than seven days ago get only the invite guide, at position 0.
 * Newer ones get the register guide, then every present task guide, each given one shared list of
 * the present tasks and its own index in that list.
 */
package com.lorrenia.quasato.growth.purse.guide

import android.content.Context
import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.framework.utils.rx.RxCache
import com.lorrenia.quasato.QuasaToApplication
import com.lorrenia.quasato.growth.purse.PurseGuideConfig
import com.lorrenia.quasato.growth.purse.RewardTaskManager
import com.lorrenia.quasato.growth.purse.TaskInfo
import com.lorrenia.quasato.user.UserPreferences
import com.lorrenia.quasato.user.prompt.LoginPromptManager

class MissionAwardGuide {

    companion object {
        @JvmStatic
        fun start(context: Context) {
            requestGuide(context)

        }

        private fun requestGuide(context: Context) {
            // Returns before any network call when the region is not allowed, so nothing is stored
            // or shown.
            if (!RewardTaskManager.isRegionAllowed()) return
            val subscriber = MissionAwardSubscriber(context)
            QuasaToApplication.getAppComponent().apiClient.apiService.missionAwardGuide()
                    .compose(RxCache.passThroughTransformer())
                    .subscribe(subscriber)
            // Hands the subscriber's disposable to LoginPromptManager, which also collects the
            // popup timers started by RewardGuide.GuideHelper.
            LoginPromptManager.addDisposable(subscriber.disposable)
        }

        private class MissionAwardSubscriber(private val context: Context) : ApiSubscriber<PurseGuideConfig>() {
            /**
             * Errors and completion are ignored here: on failure no guide is shown, and the stored
             * creation time is left as it was.
             */
            override fun onNetworkError() {

            }

            override fun onData(config: PurseGuideConfig?) {
                // Stored before the closed check, so even a closed config updates the creation
                // time. A null config or missing createdOn stores 0, which skips the seven-day
                // branch and, with no guides present, shows nothing.
                UserPreferences.userCreateOn = (config?.createdOn ?: 0).toLong()
                if (config?.isClosed == true) return
                // Times are in seconds: 7 * 86400 = 604800.
                if (UserPreferences.userCreateOn != 0L && UserPreferences.userCreateOn + 7 * 86400 < System.currentTimeMillis() / 1000) {
                    // 注册7天后只显示邀请任务
                    UserPreferences.rewardGuideAfterLoginCurrentPosition = 0
                    // Example: createdOn 1,000,000 and now 1,700,000 seconds gives 1,604,800 <
                    // 1,700,000, so only the invite guide is shown, as the single list entry at
                    // index 0.
                    val itemList = arrayListOf(config?.guideInvite) as ArrayList<TaskInfo>
                    config?.guideInvite?.let { InviteRewardGuide.show(context, it, itemList, 0) }
                    return
                }
                // The register guide is shown first and is not in the list; it gets the raw
                // createdOn instead of an index.
                config?.guideRegister?.let { RegisterRewardGuide.show(context, it, config.createdOn) }
                // index grows only for guides that exist, in the same order as the listOfNotNull
                // below.
                var index = 0
                // Only the guides present are queued, so each index is its own slot. Example: with
                // guidePush null, SingRewardGuide gets index 1 and sits in slot 1.
                val itemList = ArrayList(listOfNotNull(
                        config?.guideInvitedCode,
                        config?.guidePush,
                        config?.guideSing,
                        config?.guideView,
                        config?.guideShare,
                        config?.guideKtv,
                        config?.guideComment,
                        config?.guideInvite))
                // 引导按顺序执行
                config?.guideInvitedCode?.let { VerificationCodeGuide.show(context, it, itemList, index++) }
                config?.guidePush?.let { PushRewardGuide.show(context, it, itemList, index++) }
                config?.guideSing?.let { SingRewardGuide.show(context, it, itemList, index++) }
                config?.guideView?.let { SeeRewardGuide.show(context, it, itemList, index++) }
                config?.guideShare?.let { ShareRewardGuide.show(context, it, itemList, index++) }
                config?.guideKtv?.let { PartyRewardGuide.show(context, it, itemList, index++) }
                config?.guideComment?.let { CommentRewardGuide.show(context, it, itemList, index++) }
                // Invite comes last; with all eight guides present it gets index 7.
                config?.guideInvite?.let { InviteRewardGuide.show(context, it, itemList, index++) }

            }

            override fun showError(code: Int, message: String?) {
            }

            override fun onFinish() {

            }
        }
    }
}
