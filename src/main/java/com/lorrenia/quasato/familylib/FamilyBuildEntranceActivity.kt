/*
 * Acts as a gate in front of family creation without setting any layout. It compares the gold
 * balance with the configured cost and either opens FamilyBuildActivity at once or shows a
 * not-enough-coins dialog. Leaving always ends without a transition animation because of the
 * finish override.
 */
package com.lorrenia.quasato.familylib

import android.content.DialogInterface
import android.os.Bundle
import com.lorrenia.framework.fragment.BaseActivity
import com.lorrenia.framework.preferences.AppPreferences
import com.lorrenia.framework.route.AppRouter
import com.lorrenia.framework.utils.ActivityHelper
import com.lorrenia.live.config.AppConfig
import com.lorrenia.quasato.general.utils.DialogUtils

class FamilyBuildEntranceActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        checkCoinsAndProceed()
    }

    private fun checkCoinsAndProceed() {
        val requiredCoins = AppPreferences.familyBuildCostCoins
        // A balance equal to the cost is enough: with a cost of 100 and a balance of 100, the
        // build page opens.
        if (AppConfig.holder.getGoldBalance() >= requiredCoins) {
            openFamilyBuild()
        } else {
            showNotEnoughCoinsDialog(requiredCoins)
        }
    }

    private fun showNotEnoughCoinsDialog(coins: Int) {
        val dialog = DialogUtils.createConfirmDialog(
                this,
                null,
                getString(R.string.family_build_coins_noenough, coins),
                getString(R.string.recording_dialog_continue),
                { d: DialogInterface, _: Int ->
                    AppRouter.jumpToDiamonds(this, 8)
                    d.dismiss()
                },
                getString(R.string.cancle),
                { d: DialogInterface, _: Int ->
                    if (proceedEnabled) openFamilyBuild()
                    d.dismiss()
                },
                null
        )
        // If the dialog could not be created or the activity is no longer alive, no dialog is
        // shown.
        dialog?.takeIf {
            ActivityHelper.checker.isActivityAlive(this)
        }?.apply {
            // Any dismissal, whether from either button or from cancelling the dialog, finishes
            // this activity.
            setOnDismissListener { finish() }
            show()
        }
    }

    override fun getPageName(): String {
        return super.getSourceName()
    }

    private fun openFamilyBuild() {
        FamilyBuildActivity.startFamilyBuild(this)
        finish()
    }

    override fun finish() {
        super.finish()
        // Passing 0, 0 drops the exit animation, including when openFamilyBuild finishes the
        // activity.
        overridePendingTransition(0, 0)
    }

    companion object {
        /** Whether cancelling the not-enough-coins dialog still opens the build page. */
        var proceedEnabled = false
    }
}
