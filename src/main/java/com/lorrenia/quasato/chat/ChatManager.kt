package com.lorrenia.quasato.chat

import android.content.Context
import androidx.appcompat.app.AlertDialog
import com.lorrenia.framework.utils.ext.ActivityUtils
import com.lorrenia.quasato.R
import com.lorrenia.quasato.familyinterface.FamilyService
import com.lorrenia.quasato.share.model.ShareRecommendFamilyModel

/**
 * Invitations to join people in the app's social places, shown on the page of [context].
 */
class ChatManager(private val context: Context) {

    /**
     * Shows the family recommended to the user (after following someone): its reason, and a
     * button that opens the family's page.
     */
    fun showRecommendFamily(model: ShareRecommendFamilyModel) {
        if (!ActivityUtils.isContextActive(context)) {
            return
        }
        AlertDialog.Builder(context)
                .setMessage(model.recommendReason)
                .setPositiveButton(R.string.message_recommend_family_open) { _, _ ->
                    FamilyService.openFamilyPage(context, model.family?.id)
                }
                .setNegativeButton(R.string.message_recommend_family_later, null)
                .show()
    }
}
