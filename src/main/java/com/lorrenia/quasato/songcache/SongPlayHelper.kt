/*
 * Decides whether a song may be opened for recording and, if so, opens it. playSongWithOptions
 * derives a page name, logs the play and runs checkPlayable. That check needs either network or a
 * cached non-chorus song, plus a valid song, and for VIP songs also VIP status, a chorus join or
 * an ad unlock. Otherwise it routes to VipSongAdDialog or the VIP recharge page. Only after a pass
 * does it stop the player service, post SingStartEvent, record the promote source and start
 * MixRecordActivity. VipSongAdDialog calls back into this object with a flag that keeps the dialog
 * from showing twice.
 */
package com.lorrenia.quasato.songcache

import android.content.Context
import android.content.DialogInterface
import android.text.TextUtils
import androidx.fragment.app.FragmentActivity
import com.lorrenia.framework.state.StateManager
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.framework.log.source.LogSource
import com.lorrenia.framework.utils.ext.ActivityUtils
import com.lorrenia.config.AppConfig
import com.lorrenia.framework.utils.DeepLinks
import com.lorrenia.framework.utils.NetworkUtils
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.UrlRouter
import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.quasato.R
import com.lorrenia.quasato.activity.SingerSongListActivity
import com.lorrenia.quasato.helper.UrlHelper
import com.lorrenia.quasato.common.CommonUtils
import com.lorrenia.quasato.config.PromotionIntentHandler
import com.lorrenia.quasato.general.bean.SMMediaBean
import com.lorrenia.quasato.general.utils.DialogUtils
import com.lorrenia.quasato.mixrecord.ui.MixRecordActivity
import com.lorrenia.quasato.player.PlayerController
import com.lorrenia.quasato.rewardad.VipSongAdDialog
import com.lorrenia.quasato.sing.MySongActivity
import com.lorrenia.quasato.task.d.TaskRewardHelper
import com.lorrenia.quasato.event.bus.SingStartEvent
import com.lorrenia.framework.preferences.AppPreferences
import com.lorrenia.quasato.user.UserManager

object SongPlayHelper {
    /**
     * Plays with the ad flag false, so a failed VIP check may show VipSongAdDialog.
     */
    @JvmStatic
    fun playSong(context: Context?, bean: SMMediaBean?, logSource: LogSource?) {
        playSongWithOptions(context, bean, logSource, false)
    }

    @JvmStatic
    fun playSongWithOptions(
        context: Context?,
        bean: SMMediaBean?,
        logSource: LogSource?,
        fromRewardedAd: Boolean? = false, extras: Map<String, String>? = null
    ) {
        // The page name comes from the log source if it provides one, then from the context, then
        // from the log source's source name, and is empty otherwise.
        val pageName = when {
            logSource is PageNameProvider -> {
                logSource.getPageName()
            }
            context is PageNameProvider -> {
                context.getPageName()
            }
            else -> {
                logSource?.getSourceName() ?: ""
            }
        }
        // Called before any null check, so it runs even when context or bean is null.
        TaskRewardHelper.onSongPlay()
        var prefix = "unknown"
        var source = "unknown"
        // Nothing past this point happens when context or bean is null.
        context?.let {
            if (bean != null) {
                UrlHelper.refresh()
                // Missing names fall back to unknown for the play event.
                logSource?.let {
                    prefix = it.getSourceName() ?: "unknown"
                    source = it.getPageName() ?: "unknown"
                }
                EventLogger.getInstance().logEvent(prefix, "play", source, mapOf(
                    "r_info" to bean.rInfo, "song_id" to bean.songId, "index" to bean.index, "duet_source" to bean.duetSource))
                // The VIP check is skipped for limit-free songs, and fromRewardedAd is forwarded
                // as isVipSongAdShowed.
                if (checkPlayable(it, bean, !bean.song.isLimitFree, fromRewardedAd, logSource)) {
                    // Order on success: stop the player service, announce the start, record the
                    // promote source, then open recording.
                    PlayerController.getInstance().stopService()
                    RxBus.getDefault().post(SingStartEvent())
                    logSongPlay(bean)
                    openMixRecord(it, bean, logSource, pageName, extras)
                }
            }
        }
    }

    private fun logSongPlay(bean: SMMediaBean?) {
        // The promote source is kept only for songs opened from search results or tag pages
        val currentPage = StateManager.getInstance().currentPageName
        val cSource = StateManager.getInstance().currentSource
        // Example: the page search_result stores the song id; the singer list page counts only
        // when its source is search_result; any other page sets it to empty.
        if ((SingerSongListActivity::class.java.simpleName == currentPage && "search_result" == cSource) || "search_result" == currentPage || "tag_song" == currentPage) {
            PromotionIntentHandler.promoteSource = bean?.songId
        } else {
            PromotionIntentHandler.promoteSource = ""
        }
    }

    /**
     * Returns true only when the song can be opened; every false path has already shown a dialog
     * or page. Example: a non-VIP user opens a VIP song from a FragmentActivity with ad playback
     * supported and the flag false, which opens VipSongAdDialog. With the flag true, it logs the
     * window and opens recharge instead.
     */
    @JvmStatic
    fun checkPlayable(context: Context, bean: SMMediaBean?, checkIsVip: Boolean = true, isVipSongAdShowed: Boolean? = false, logSource: LogSource? = null): Boolean {
        // Passes when the song is cached and not a chorus join, or when the network is connected;
        // otherwise the network error is shown.
        if (isDownloadBlocked(bean) || NetworkUtils.isNetworkConnected(CommonUtils.getContext())) {
            if (isValidSong(bean)) {
                // Any one of these conditions lets the song through.
                if (!checkIsVip || !isVipSong(bean) || UserManager.isVip() || isChorusSong(bean) || isUnlockVipAd(bean)) {
                    return true
                }


                // The dialog needs a FragmentActivity found from the context.
                val activity = ActivityUtils.findActivity(context)
                if (AppPreferences.isSupportPlayAdVipSong && isVipSongAdShowed != true && activity is FragmentActivity) {
                    VipSongAdDialog.show(activity, bean, logSource)
                } else {
                    logVipWindowShown()
                    openVipRecharge(context, bean)
                }
                return false
            }
            showParamError(context)
            return false
        }
        showNetworkError(context)
        return false
    }

    private fun isDownloadBlocked(bean: SMMediaBean?): Boolean {
        // Gives false when bean is null, because null compared with false is false.
        return bean?.isChorusJoin == false && SongDataCache.isSongCached(bean.songId)
    }

    private fun isValidSong(bean: SMMediaBean?): Boolean {
        // A null bean counts as valid. Otherwise the id and name must be non-empty and hookEnd at
        // least hookStart: a start of 30 with an end of 30 passes, while an end of 29 fails.
        return bean == null || !TextUtils.isEmpty(bean.songId) && !TextUtils.isEmpty(bean.songName) && bean.song.hookEnd >= bean.song.hookStart
    }

    @JvmStatic
    fun isVipSong(bean: SMMediaBean?): Boolean {
        // Gives false when the bean or its song is null.
        return bean != null
                && bean.song != null
                && bean.song.is_vip
    }

    @JvmStatic
    fun isChorusSong(bean: SMMediaBean?): Boolean {
        // True only when isChorusJoin is exactly true.
        return bean?.isChorusJoin == true
    }

    @JvmStatic
    fun isUnlockVipAd(bean: SMMediaBean?): Boolean {
        // Gives false when the bean or its song is null.
        return bean?.song?.isUnlockVipSongPlayad ?: false
    }

    private fun showParamError(context: Context) {
        showAlertDialog(
            context,
            ResourceUtils.getString(R.string.purchase_song_parameters_error),
            null,
            ResourceUtils.getString(R.string.OK),
            null
        )
    }

    private fun showNetworkError(context: Context) {
        // MySongActivity gets a single OK button; other contexts also get Cancel, and their OK
        // opens the FAQ page for a result.
        if (context is MySongActivity) {
            showAlertDialog(
                context,
                ResourceUtils.getString(R.string.sing_network_error_tips),
                null,
                ResourceUtils.getString(R.string.OK),
                null
            )
        } else {
            showAlertDialog(
                context,
                ResourceUtils.getString(R.string.sing_network_error_tips),
                ResourceUtils.getString(R.string.Cancel),
                ResourceUtils.getString(R.string.OK),
                DialogInterface.OnClickListener { _, _ ->
                    UrlRouter.openUrlForResult(
                        context,
                        AppConfig.getFaq()
                    )
                }
            )
        }
    }

    @JvmStatic
    fun openVipRecharge(context: Context, bean: SMMediaBean?) {
        // the VIP page (imy://vip/recharge), from the song's VIP window
        UrlRouter.openUrl(context, DeepLinks.getVipRechargeSourceUrl("sing_window"))
    }

    private fun showAlertDialog(
        context: Context,
        message: String,
        negativeText: String?,
        positiveText: String,
        positiveListener: DialogInterface.OnClickListener?,
        negativeListener: DialogInterface.OnClickListener? = null
    ) {
        val dialog = DialogUtils.createDialog(
            context,
            null,
            message,
            positiveText,
            positiveListener,
            negativeText,
            negativeListener
        )
        // Shown only when the context is still active and a dialog was created.
        if (ActivityUtils.isContextActive(context) && dialog != null) {
            dialog.show()
        }
    }

    private fun openMixRecord(
        context: Context,
        bean: SMMediaBean?,
        logSource: LogSource?,
        pageName: String?,
        extras: Map<String, String>?
    ) {
        // A null bean starts nothing and logs nothing.
        bean ?: return
        MixRecordActivity.start(context, 1.toString(), bean, extras)
        // Missing log source values fall back to other.
        val sourceName = logSource?.getSourceName() ?: "other"
        val sourcePageName = logSource?.getPageName() ?: "other"
        EventLogger.getInstance().logEvent(sourceName, "mix_record", sourcePageName, mapOf("song_id" to bean.songId, "index" to bean.index))
    }

    private fun logVipWindowShown() {
        // Logged under sing_tab, while the dialog's recharge button logs under sing_window.
        val map = HashMap<String, Any>(2)
        map["index"] = "sing_tab"
        EventLogger.getInstance().log("sing_tab", "vip_window", "", map)
    }
}
