package com.lorrenia.live.recharge

import android.content.Context
import com.lorrenia.framework.utils.ActivityHelper
import com.lorrenia.framework.utils.rx.RxCache
import com.lorrenia.live.dialog.RechargeDialog
import com.lorrenia.live.model.RechargeDialogConfig
import com.lorrenia.live.model.response.ShowRechargeDialogResponse
import com.lorrenia.live.network.HttpClient
import com.lorrenia.live.network.request.ModelCallback

/**
 * Shows the recharge prompt that a scene's config describes, and tells the server it was shown.
 */
object RechargeHelper {

    /** Whether the config has something to show and a page to open. */
    fun isConfigValid(config: RechargeDialogConfig?): Boolean = config != null && config.hasContent()

    /**
     * Shows the prompt on context (a live activity) for scene; null when there is nothing valid to
     * show or nowhere to show it.
     */
    fun showDialog(context: Context?, config: RechargeDialogConfig?, scene: Int): RechargeDialog? {
        if (context == null || config == null || !isConfigValid(config) || !ActivityHelper.isContextValid(context)) {
            return null
        }
        val dialog = RechargeDialog(context, config)
        dialog.show()
        HttpClient.API.showRechargeDialog(scene, config.dialogStyle)
                .compose(RxCache.passThroughTransformer())
                .subscribe(ModelCallback<ShowRechargeDialogResponse>(null))
        return dialog
    }
}
