/*
 * Decides where a launch goes. For logged-in users, a deep link is tried first, then the two
 * launchGuard checks. If none of them finishes the activity, the splash layout shows and
 * navigateNext opens home or login after 2000 ms. onCreate returns as soon as a step finishes the
 * activity, so the delayed navigation is queued only when the splash is shown. resolveDeepLink
 * turns the incoming URI into an app link and logs its source and action to Firebase Analytics.
 */
package com.lorrenia.voicex.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import androidx.appcompat.app.AppCompatActivity
import com.google.firebase.analytics.FirebaseAnalytics
import com.tencent.bugly.crashreport.CrashReport
import com.lorrenia.framework.App
import com.lorrenia.framework.state.AppLaunchCallback
import com.lorrenia.framework.state.StateManager
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.framework.utils.Logger2
import com.lorrenia.framework.utils.StringUtils
import com.lorrenia.framework.utils.UrlRouter
import com.lorrenia.framework.utils.ext.subscribeIgnoringErrors
import com.lorrenia.quasato.R
import com.lorrenia.quasato.activity.SplashActivity
import com.lorrenia.quasato.common.push.PushNotificationHelper
import com.lorrenia.quasato.config.ConfigManager
import com.lorrenia.quasato.user.UserManager
import com.lorrenia.quasato.util.ProfileNavigator

/**
 * VoiceX 啟動頁
 * 功能：
 * 1. 處理深層連結
 * 2. 註冊啟動任務
 * 3. 根據登入狀態導航到正確的頁面
 */
class VoiceXSplashActivity : AppCompatActivity() {

    companion object

    /**
     * Holds the delayed navigation and is emptied in onDestroy.
     */
    private val handler = Handler()
    private val launchGuard = PushNotificationHelper()

    override fun onCreate(savedInstanceState: Bundle?) {
        // 非任務根時使用透明主題
        if (!isTaskRoot) {
            // Must run before super.onCreate so the window is created with the translucent theme.
            setTheme(R.style.SplashThemeTranslucent)
        }
        super.onCreate(savedInstanceState)

        // 檢查深層連結
        if (handleDeepLink()) {
            Logger2.debug("voicex_splash", "direct show deep link")
            // handleDeepLink has already finished the activity, so no layout is inflated and no
            // navigation is posted.
            return
        }

        // 檢查是否從桌面啟動
        if (!isTaskRoot) {
            val intent = intent
            if (intent != null) {
                val action = intent.getAction()
                // A launcher MAIN intent reaching a non-root splash means activities already sit
                // below it in the task, so the splash just closes and the user returns to them.
                if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN == action) {
                    finish()
                    return
                }
            }
        }
        setContentView(R.layout.activity_voicex_splash)

        // 註冊啟動任務
        setupTasks()

        // 延遲導航
        handler.postDelayed({ this@VoiceXSplashActivity.navigateNext() }, 2000)
    }

    override fun onDestroy() {
        // Drops the pending navigation, so leaving within the 2000 ms never opens home or login
        // afterwards.
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    /**
     * 導航到下一個頁面
     */
    private fun navigateNext() {
        // Logged in means the user info is refreshed with errors ignored, config is loaded and
        // home opens; otherwise login opens. The splash finishes in both cases.
        if (UserManager.isLoggedIn()) {
            UserManager.refreshUserInfo().subscribeIgnoringErrors()
            ConfigManager.loadConfig()
            ProfileNavigator.launchHome(this)
        } else {
            ProfileNavigator.launchLogin(this, null)
        }
        finish()
    }

    /**
     * 設置啟動任務
     */
    private fun setupTasks() {
        registerTask()
    }

    /**
     * 註冊啟動任務
     */
    private fun registerTask() {
        // The callback's onComplete and onError are empty, so the state is registered under key 1
        // without reacting to its outcome.
        StateManager.getInstance().addStateCallback(1, IgnoringTaskCallback())
    }

    /**
     * 處理深層連結
     * @return true 表示已處理，Splash 已結束
     */
    private fun handleDeepLink(): Boolean {
        // Logged-out launches skip every link and launchGuard check and fall through to the normal
        // splash.
        if (!UserManager.isLoggedIn()) {
            return false
        }

        val intent = getIntent()
        val link = resolveDeepLink(intent.getData(), null)
        // Counts as handled only if the router accepts the link; a rejected link falls through to
        // the launchGuard checks.
        if (link != null && UrlRouter.openUrlForResult(this, link, null)) {
            SplashActivity.isDeepLinkHandled = true
            EventLogger.getInstance().logEvent(null, "load", getIntent().getData().toString(), "deeplink", null)
            finish()
            return true
        }

        // The deep link wins over handlePushIntent, which wins over handleSmIdIntent; the first
        // one that returns true finishes the splash.
        if (launchGuard.handlePushIntent(this)) {
            finish()
            return true
        }

        if (launchGuard.handleSmIdIntent(this)) {
            finish()
            return true
        }

        return false
    }

    /**
     * 解析深層連結並上報啟動來源
     */
    private fun resolveDeepLink(uri: Uri?, fallbackSource: String?): String? {
        var link: String? = null
        if (uri != null) {
            val host = uri.getHost()
            // Default source for the two recognized hosts; any other host switches it to
            // deeplink_s.
            var source: String? = "deeplink_u"

            if ("m.starmakerstudios.com".equals(host, ignoreCase = true)) {
                val path = uri.getPath()
                // Share paths become a playrecording link carrying the original query; if both
                // recording_id and sm_id are present, the sm_id form wins because it is assigned
                // second.
                if (path != null && (path.startsWith("/share") || path.startsWith("/v/share"))) {
                    val recordingId = uri.getQueryParameter("recording_id")
                    val smId = uri.getQueryParameter("sm_id")
                    if (!StringUtils.isEmpty(recordingId)) {
                        link = String.format("imy://playrecording?recordingId=%s&%s", recordingId, uri.getQuery())
                    }
                    if (!StringUtils.isEmpty(smId)) {
                        link = String.format("imy://playrecording?%s", uri.getQuery())
                    }
                }

                if (StringUtils.isEmpty(link)) {
                    val origin = uri.toString()
                    if (origin != null) {
                        val index = origin.indexOf("/d/")
                        if (index > 0) {
                            val last = origin.substring(index + 3)
                            link = "imy://$last"
                        } else {
                            link = origin
                        }
                    }
                }
            } else if ("m-link.starmakerstudios.com".equals(host, ignoreCase = true)) {
                link = uri.toString().replace("https://m-link.starmakerstudios.com/", "imy://")
            } else {
                source = "deeplink_s"
                link = uri.toString()
            }

            try {
                val target = Uri.parse(link)
                var action = target.getPath() ?: ""
                if (!target.getScheme()!!.startsWith("http")) {
                    action = target.getHost() + target.getPath()
                }
                if (StringUtils.isEmpty(action)) {
                    action = "unknown"
                }

                if (action.startsWith("/")) {
                    action = action.substring(1)
                }

                // The only caller passes null, so source stays deeplink_u or deeplink_s.
                if (!StringUtils.isEmpty(fallbackSource)) {
                    source = fallbackSource
                }
                if (StringUtils.isEmpty(source)) {
                    source = "unknown_x"
                }

                // Example: source deeplink_u with action playrecording logs qm_action as
                // u/playrecording.
                if (source != null && source.length > 1) {
                    val flag = source.substring(source.length - 1)
                    action = "$flag/$action"
                }

                val eventBundle = Bundle()
                eventBundle.putString("qm_source", source)
                eventBundle.putString("qm_action", action)
                FirebaseAnalytics.getInstance(App.INSTANCE).logEvent("qm_app_launch", eventBundle)
            } catch (e: Exception) {
                // Any failure, such as a link without a scheme, is reported to Bugly and skips
                // only the analytics event; the link is still returned.
                CrashReport.postCatchedException(e)
            }
        }
        return link
    }

    /**
     * 啟動任務回調，不處理結果
     */
    private class IgnoringTaskCallback : AppLaunchCallback {
        override fun onComplete() {
        }

        override fun onError(e: Throwable) {
        }
    }
}
