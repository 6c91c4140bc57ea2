/*
 * Guide for the register reward, shown only to users who are not logged in, only within three days
 * of registerTime and at most once per 24 hours by the stored last-show time. Its dialog check
 * sets PurseTaskManager.guideShown and fetches user info, whose result goes to
 * RegisterResultHandler.
 */
package com.lorrenia.quasato.growth.purse.guide

import android.content.Context
import com.lorrenia.quasato.growth.purse.PurseTaskManager
import com.lorrenia.quasato.growth.purse.TaskInfo
import com.lorrenia.quasato.growth.purse.dialog.RewardTipsDialog
import com.lorrenia.quasato.user.UserManager
import com.lorrenia.quasato.user.UserPreferences
import com.lorrenia.quasato.user.prompt.LoginPromptManager

class RegisterRewardGuide : RewardGuide() {
    /**
     * canShow treats null as 0, which puts the three-day window in the past, so the guide is
     * refused.
     */
    var registerTime: Long? = 0

    override fun onShown() {
        UserPreferences.lastRegisterRewardGuideShowTime = System.currentTimeMillis()
    }

    override fun canShow(dialog: RewardTipsDialog): Boolean {
        PurseTaskManager.guideShown = true
        UserManager.fetchUserInfo(dialog.context).subscribe(RegisterResultHandler)
        return super.canShow(dialog)
    }

    override fun canShow(): Boolean {
        if (!LoginPromptManager.shouldShowPromo()) {
            return false
        }
        // registerTime is in seconds; the guide is only offered within three days of it
        if ((registerTime ?: 0L) * 1000 + 86400000 * 3 < System.currentTimeMillis()) {
            return false
        }
        if (UserManager.isLoggedIn()) {
            return false
        }
        // Example: a last show 20 hours ago gives 72000000 < 86400000, so false; a stored time of
        // 0 passes.
        return System.currentTimeMillis() - UserPreferences.lastRegisterRewardGuideShowTime >= 86400000
    }

    override fun getGuideName(): String {
        return "RegisterRewardGuide"
    }

    companion object {
        fun show(ctx: Context, model: TaskInfo, registerTime: Long?) {
            RegisterRewardGuide().apply { this.registerTime = registerTime }.show(ctx, model)
        }
    }
}
