/*
 * A Facebook share result callback where only success acts. It calls
 * RewardTaskManager.checkShareOnce while UserPreferences.purseMissionShare is 0, and cancel and
 * error are ignored.
 */
package com.lorrenia.quasato.playdetail

import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.share.Sharer
import com.lorrenia.quasato.growth.purse.RewardTaskManager
import com.lorrenia.quasato.user.UserPreferences

class ShareCallback : FacebookCallback<Sharer.Result> {
    override fun onSuccess(result: Sharer.Result) {
        if (UserPreferences.purseMissionShare == 0) RewardTaskManager.checkShareOnce()
    }

    override fun onCancel() {
    }

    override fun onError(error: FacebookException) {
    }

}
