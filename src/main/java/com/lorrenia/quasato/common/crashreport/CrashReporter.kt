/*
 * Sets up Bugly crash reporting and keeps its user ID and extra data current. init must run first:
 * it sets the upload process, version and crash callback, starts the reporter, picks a user ID,
 * adds user data and subscribes to login events so later logins update the ID. When Bugly handles
 * a crash, CrashCallback reads the current page and source from StateManager, logs them through
 * trackPage and returns them as a map.
 */
package com.lorrenia.quasato.common.crashreport

import android.text.TextUtils
import androidx.collection.ArrayMap
import com.tencent.bugly.crashreport.BuglyLog
import com.tencent.bugly.crashreport.CrashReport
import com.lorrenia.config.AppConfig
import com.lorrenia.framework.App
import com.lorrenia.framework.preferences.AppPreferences
import com.lorrenia.framework.state.StateManager
import com.lorrenia.framework.utils.DeviceInfo
import com.lorrenia.framework.utils.ProcessUtils
import com.lorrenia.framework.utils.ScreenUtils2
import com.lorrenia.quasato.common.CommonUtils
import com.lorrenia.quasato.user.UserManager
import com.lorrenia.quasato.user.model.LoginEvent
import io.reactivex.functions.Consumer

/**
 * Helper for sending crash reports.
 */
object CrashReporter {
    fun init() {
        val userStrategy = CrashReport.UserStrategy(App.INSTANCE)
        val isCurrentProcess = ProcessUtils.isCurrentProcess(App.INSTANCE)
        // Reports are uploaded only from a process for which ProcessUtils.isCurrentProcess
        // returned true.
        userStrategy.setUploadProcess(isCurrentProcess)
        userStrategy.setCrashHandleCallback(CrashCallback())
        userStrategy.appVersion = "1.2.0_${ScreenUtils2.getVersionSuffix()}"
        userStrategy.appPackageName = "com.example.android.app"
        // Debug output is on in debug builds or when the buglyDebug preference is set; the same
        // condition marks the device as a development device below.
        CrashReport.initCrashReport(App.INSTANCE, "YOUR_BUGLY_APP_ID", AppConfig.isDebugMode() || AppPreferences.buglyDebug, userStrategy)
        val userId = UserManager.getCurrentUserId()
        // TextUtils.isEmpty is true for both null and empty IDs, so a logged-out user is reported
        // by device ID instead.
        if (!TextUtils.isEmpty(userId)) {
            CrashReport.setUserId(userId)
        } else {
            CrashReport.setUserId(DeviceInfo.getDeviceId())
        }
        CrashReport.setIsDevelopmentDevice(App.INSTANCE, AppConfig.isDebugMode() || AppPreferences.buglyDebug)
        CrashReport.putUserData(App.INSTANCE, "language", CommonUtils.getAppVersion())
        CrashReport.putUserData(App.INSTANCE, "country", CommonUtils.getDeviceInfo())
        CrashReport.putUserData(App.INSTANCE, "debug", AppConfig.isDebugMode().toString())
        CrashReport.putUserData(App.INSTANCE, "commitId", "2c6d0d4")
        // Any exception while reading packageCodePath is swallowed, so init still reaches the
        // login subscription.
        try {
            CrashReport.putUserData(App.INSTANCE, "packageCodePath", App.INSTANCE.packageCodePath)
        } catch (e: Exception) {
        }

        UserManager.observeLoginEvents().subscribe(LoginEventHandler)
    }

    private object LoginEventHandler : Consumer<LoginEvent> {
        override fun accept(event: LoginEvent) {
            setUserId(event.userID)
        }
    }

    /**
     * After init, LoginEventHandler also calls this for each login event.
     */
    fun setUserId(userID: String) {
        CrashReport.setUserId(userID)
    }

    fun setPsVersionCode(psVersionCode: String) {
        CrashReport.putUserData(App.INSTANCE, "psVersionCode", psVersionCode)
    }

    /**
     * Only writes a debug line to BuglyLog under the tag CrashReporter.
     */
    fun trackPage(page: String, source: String) {
        val key = "CrashReporter"
        BuglyLog.d(key, "trackPage(page=$page source=$source)")
    }

    private class CrashCallback : CrashReport.CrashHandleCallback() {
        /**
         * A null page or source becomes an empty string, so the returned map always holds both
         * keys.
         */
        override fun onCrashHandleStart(crashType: Int, errorType: String?, errorMessage: String?, errorStack: String?): Map<String, String>? {
            val page = StateManager.getInstance().getCurrentPage() ?: ""
            val source = StateManager.getInstance().getSource() ?: ""
            trackPage(page, source)
            val map = ArrayMap<String, String>()
            map["page"] = page
            map["source"] = source
            return map
        }
    }
}
