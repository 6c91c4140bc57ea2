/*
 * Stores server-sent app configuration into the shared common store and app preferences, hands
 * chat, recording and tail-light settings to their managers, and shows upgrade dialogs from the
 * stored upgrade info. applyConfig saves the upgrade info that checkUpgrade later reads back
 * through the same store, and checkUpgrade saves a remind record that decides whether the dialog
 * appears again. Every upgrade dialog goes through showUpgradeDialog, whose listeners log show and
 * close events. checkUpgrade calls LoginPromptManager.setSuppressed(true) when it shows a dialog,
 * and the dismiss listener calls LoginPromptManager.reset() when that dialog closes.
 */
package com.lorrenia.quasato.util

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.bumptech.glide.Priority
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.framework.preferences.AppPreferences
import com.lorrenia.framework.utils.GsonUtils
import com.lorrenia.framework.utils.Logger
import com.lorrenia.framework.utils.Logger2
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.glidesdk.model.url.GlideUrlBuilder
import com.lorrenia.quasato.R
import com.lorrenia.quasato.QuasaToApplication
import com.lorrenia.quasato.bean.ConfigBean
import com.lorrenia.quasato.chatinterfacelib.ChatServiceFacade
import com.lorrenia.quasato.general.recorder.effect.RecordDataUtils
import com.lorrenia.quasato.general.view.taillight.TailLightManager
import com.lorrenia.quasato.user.prompt.LoginPromptManager
import java.util.Arrays

/**
 * app配置信息的管理
 */
object AppConfigManager {

    /**
     * Fetched once, when the object is first touched, and shared by checkUpgrade and applyConfig,
     * so the application component must exist before either is first called.
     */
    private val store = QuasaToApplication.getApplicationComponent().getCommon()

    /**
     * Returns true only when the forced dialog is shown; the optional dialog still returns false.
     * allowCancel gates only the optional dialog.
     */
    fun checkUpgrade(context: Context, allowCancel: Boolean): Boolean {
        var hasShow = false
        val isLogin = LoginPromptManager.shouldShowPromo()
        if (!isLogin) return hasShow
        // With no upgrade info saved by applyConfig, there is nothing to show.
        val upgrade = store.getUpgradeInfo() ?: return false

        val upgradeRemindInfo = store.getUpgradeRemindInfo()
        // shouldRemind gets both the force flag and the version, so whether to show again can
        // differ between forced and optional upgrades.
        if (upgradeRemindInfo.shouldRemind(upgrade.force, upgrade.version)) {
            // The forced dialog is not cancelable and does not auto-dismiss, so tapping OK opens
            // the link while the dialog stays on screen.
            if (upgrade.force) {
                //强制升级
                val builder = MaterialDialog.Builder(context)
                        .title(upgrade.title)
                        .content(upgrade.content)
                        .positiveText(context.getString(R.string.OK))
                        .positiveColor(context.resources.getColor(R.color.follow_bt_pink))
                        .cancelable(false)
                        .autoDismiss(false)
                        .onPositive(UpgradeLinkClickListener(upgrade, context))
                showUpgradeDialog(builder)
                // Turns prompt suppression on while the dialog is up; UpdatePopupDismissListener
                // calls reset when it closes.
                LoginPromptManager.setSuppressed(true)
                hasShow = true

                // The version is recorded and persisted right away, so the next call to
                // shouldRemind sees that this version was already shown.
                upgradeRemindInfo.update(upgrade.version)
                // 提醒后更新remindInfo
                store.saveUpgradeRemindInfo(upgradeRemindInfo)
            } else if (LoginPromptManager.shouldShowPromo() && allowCancel) {
                // The optional dialog keeps the builder's default cancelable setting; Dont_Allow
                // only dismisses it, and OK opens the upgrade link.
                val builder = MaterialDialog.Builder(context)
                        .title(upgrade.title)
                        .content(upgrade.content)
                        .negativeText(context.getString(R.string.Dont_Allow))
                        .positiveText(context.getString(R.string.OK))
                        .negativeColor(context.resources.getColor(R.color.follow_bt_pink))
                        .positiveColor(context.resources.getColor(R.color.follow_bt_pink))
                        .onNegative(DismissClickListener)
                        .onPositive(UpgradeUpdateClickListener(upgrade, context))
                showUpgradeDialog(builder)
                LoginPromptManager.setSuppressed(true)
                //非强制升级
                upgradeRemindInfo.update(upgrade.version)
                store.saveUpgradeRemindInfo(upgradeRemindInfo)
            }

        }

        return hasShow
    }

    /**
     * Listeners are attached before show so the show event is logged for the first display.
     */
    private fun showUpgradeDialog(builder: MaterialDialog.Builder) {
        val dialog = builder.build()
        dialog.setOnShowListener(UpdatePopupShowListener)
        dialog.setOnDismissListener(UpdatePopupDismissListener)
        dialog.show()
    }

    /**
     * OK handler for the forced dialog: it opens upgrade.link, or a fixed store page when the link
     * is empty. Failures from parsing or from startActivity, such as no matching activity, are
     * swallowed, and the dialog remains.
     */
    private class UpgradeLinkClickListener(private val upgrade: ConfigBean.UpgradeBean, private val context: Context) : MaterialDialog.SingleButtonCallback {

        override fun onClick(dialog: MaterialDialog, which: DialogAction) {
            if (!TextUtils.isEmpty(upgrade.link)) {
                Logger2.log("====load link==" + upgrade.link)
                try {
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(upgrade.link))
                    context.startActivity(intent)
                } catch (e: Exception) {
                    // ignored
                }
            } else {
                try {
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.example.upgradeapp"))
                    context.startActivity(intent)
                } catch (e: Exception) {
                    // ignored
                }
            }

        }
    }

    /**
     * Dismissing here fires UpdatePopupDismissListener, which logs the close and resets the prompt
     * manager.
     */
    private object DismissClickListener : MaterialDialog.SingleButtonCallback {
        override fun onClick(dialog: MaterialDialog, which: DialogAction) {
            dialog.dismiss()
        }
    }

    /**
     * OK handler for the optional dialog, with the same link-or-fallback logic as
     * UpgradeLinkClickListener but a different fallback store page.
     */
    private class UpgradeUpdateClickListener(private val upgrade: ConfigBean.UpgradeBean, private val context: Context) : MaterialDialog.SingleButtonCallback {

        override fun onClick(dialog: MaterialDialog, which: DialogAction) {
            if (!TextUtils.isEmpty(upgrade.link)) {
                Logger2.log("====load link==" + upgrade.link)
                try {
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(upgrade.link))
                    context.startActivity(intent)
                } catch (e: Exception) {
                    // ignored
                }
            } else {
                try {
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.example.mainapp"))
                    context.startActivity(intent)
                } catch (e: Exception) {
                    // ignored
                }
            }
        }
    }


    private object UpdatePopupShowListener : DialogInterface.OnShowListener {
        override fun onShow(dialog: DialogInterface) {
            EventLogger.getInstance().logShow("update_popup", "popup", null, null)
        }
    }

    /**
     * Runs on every dismissal, from either button, cancel, or a dismiss in code.
     */
    private object UpdatePopupDismissListener : DialogInterface.OnDismissListener {
        override fun onDismiss(dialog: DialogInterface) {
            EventLogger.getInstance().logClick("update_popup", "close", null, null)
            LoginPromptManager.reset()
        }
    }

    /**
     * A null config is ignored. An exception inside the try block stops the remaining steps in
     * that block, but the writes after the block still run.
     */
    fun applyConfig(config: ConfigBean?) {
        if (config != null) {
            try {
                val sharedPreferences = AppPreferences
                if (!TextUtils.isEmpty(config.imToken)) {
                    val imToken = config.imToken!!
                    ChatServiceFacade.updateImToken(imToken)
                }
                // Runs after the token update, so a disabled chat clears the token even when the
                // same config supplied a new one.
                if (!config.enableChat) {
                    ChatServiceFacade.cleanImToken()
                }
                sharedPreferences.canShareToChat = config.shareToChat
                sharedPreferences.canUseChat = config.enableChat
                RecordDataUtils.getInstance().setValidAudioEffects(config.audioEffectList)
                RecordDataUtils.getInstance().setDefaultEffect(config.defaultEffect)
                RecordDataUtils.getInstance().setValidEqList(config.eqEffectList)
                RecordDataUtils.getInstance().setDefaultEq(config.defaultEQEffect)
                // Upgrade and lock configs are saved only when present, so an absent field keeps
                // the value saved earlier.
                if (config.upgrade != null) {
                    store.saveUpgradeInfo(config.upgrade)
                }
                if (config.lockConfig != null) {
                    store.saveLockConfig(config.lockConfig)
                }
                // The image is preloaded only when mediaType is 1 and the URL is not blank. It is
                // requested at 720 through GlideUrlBuilder, with low priority and full disk
                // caching.
                if (config.launchImg != null && !config.launchImg.mediaUrl.isNullOrBlank() && config.launchImg.mediaType == 1) {
                    ImageLoader2.with(QuasaToApplication.getAppContext())
                            .load(GlideUrlBuilder.build(config.launchImg.mediaUrl, 720))
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .priority(Priority.LOW)
                            .preload()
                }
                // These fields are stored whenever launchImg is present, even when the preload
                // above was skipped.
                if (config.launchImg != null) {
                    store.putString("ad_mediaurl", config.launchImg.mediaUrl)
                    store.putInt("ad_mediatype", config.launchImg.mediaType)
                    store.putString("ad_module", config.launchImg.module)
                    store.putString("ad_action", config.launchImg.action)
                    store.putInt("ad_showtime", config.launchImg.showTime)
                }
                if (config.splashAd != null) {
                    store.putInt("ad_interval", config.splashAd.interval)
                    // Stored as text from Arrays.toString; for example, pos {1, 3} becomes "[1,
                    // 3]".
                    store.putString("ad_showpos", Arrays.toString(config.splashAd.pos))
                }
                if (config.verifyConfigBean != null) {
                    store.putBoolean("verify_verifySingerFlag", config.verifyConfigBean.verifySingerFlag)
                    store.putString("verify_applyVerifyUrl", config.verifyConfigBean.applyVerifyUrl)
                }
                if (config.prefixListConfigBean != null) {
                    AppPreferences.liveKtvCommentConfigProfile = config.prefixListConfigBean.profile
                }
                if (config.ktvConfigBean != null) {
                    AppPreferences.prefsHolder.putBoolean("ktv_party", config.ktvConfigBean.party)
                    AppPreferences.prefsHolder.putBoolean("ktv_room_mode", config.ktvConfigBean.roomMode)
                    AppPreferences.prefsHolder.putInt("ktv_bgm_limit", config.ktvConfigBean.bgmLimit)
                }
                // A JSON failure is only logged, and saveConfig still gets the config object.
                config.nativeTailLightConfig?.run {
                    try {
                        AppPreferences.tailLightWeight = GsonUtils.getInstance().toJson(this)
                    } catch (e: Exception) {
                        Logger.error("", e)
                    }
                    TailLightManager.getInstance().saveConfig(this)
                }
            } catch (e: Exception) {
                Logger.error("", e)
            }

            // Outside the try block, so these writes happen even if an earlier step threw.
            store.putBoolean("enable_multipart_upload", config.enableMultipartUpload)
            AppPreferences.popularShowLogDuration = config.popularShowLogDuration
            if (config.familyTask != null) {
                AppPreferences.listenCoverDuration = config.familyTask!!.listenCoverDuration
            }

            ConversationItems.update(config)
        }
    }

}
