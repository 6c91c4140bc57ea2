/*
 * Builds a developer settings screen entirely in code with Anko: a top bar whose toolbar closes
 * the screen, then a scrolling vertical list of rows grouped under small section headers. Rows
 * either show read-only diagnostics (version, channel, user and device ids, languages, API base
 * URL, push tokens), toggle an AppPreferences flag through a checkbox that is initialised from and
 * writes straight back to that same preference, or open another test screen when clicked. The
 * version row's TextView is kept in a lateinit field so onResume can rewrite it, which relies on
 * onCreate having run first. A companion object offers entry points to open this screen and to
 * relaunch the app from its splash activity.
 */
package com.lorrenia.quasato.test.develop

import android.app.Activity
import android.app.AlarmManager
import android.app.AlertDialog
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Process
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import com.meituan.android.walle.WalleChannelReader
import com.lorrenia.common.utils.LanguageUtils
import com.lorrenia.common.view.TranslucentTopBar
import com.lorrenia.framework.fragment.BaseActivity
import com.lorrenia.framework.network.RetrofitFactory
import com.lorrenia.framework.preferences.AppPreferences
import com.lorrenia.framework.utils.DeviceInfo
import com.lorrenia.framework.utils.DeviceUtils
import com.lorrenia.framework.utils.Logger
import com.lorrenia.framework.utils.Logger2
import com.lorrenia.framework.utils.ScreenUtils2
import com.lorrenia.framework.utils.ext.setBackgroundColorID
import com.lorrenia.framework.utils.performance.PerformanceMonitor
import com.lorrenia.quasato.R
import com.lorrenia.quasato.setupActivity
import com.lorrenia.quasato.test.TestActivity1
import com.lorrenia.quasato.test.TestVersionCodeActivity
import com.lorrenia.quasato.user.UserManager
import com.lorrenia.voicex.activity.VoiceXSplashActivity

import org.jetbrains.anko.appcompat.v7.toolbar
import org.jetbrains.anko.applyRecursively
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.margin
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.scrollView
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.wrapContent

/**
 * Holds no state besides the version TextView; every toggle's state lives in AppPreferences, so
 * reopening the screen shows whatever was last persisted.
 */
class DevelopActivity: BaseActivity(){

    companion object {
        /**
         * Starts the screen from any Context without extra flags, so a non-Activity context would
         * need FLAG_ACTIVITY_NEW_TASK added by the caller's setup.
         */
        fun startDevelopActivity(context: Context){
            context.startActivity(Intent(context, DevelopActivity::class.java))
        }


        /**
         * Relaunches the app by asking AlarmManager to fire a PendingIntent for
         * VoiceXSplashActivity one second from now, then finishing the activity and killing its
         * own process; the alarm is held by the system, so it still fires after the process is
         * gone.
         */
        fun restartApp(act: Activity) {
            val i = Intent(act, VoiceXSplashActivity::class.java)
            // FLAG_CANCEL_CURRENT with request code 0 replaces any earlier matching pending
            // intent, so repeated calls leave only the newest one scheduled.
            val restartIntent = PendingIntent.getActivity(act, 0, i, PendingIntent.FLAG_CANCEL_CURRENT)

            // If getSystemService returned null, the !! on the next line throws a
            // NullPointerException before anything is scheduled or finished.
            val mgr = act.getSystemService(Context.ALARM_SERVICE) as AlarmManager?
            mgr!!.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, restartIntent)
            // 结束进程之前可以把你程序的注销或者退出代码放在这段代码之前
            act.finish()
            // Killing its own pid normally ends the process at once, so System.exit(0) below is
            // reached only if the kill has not yet taken effect.
            Process.killProcess(Process.myPid())
            System.exit(0)
        }
    }

    /**
     * Assigned inside the Version row's builder during onCreate; onResume reads it, and any read
     * before that assignment throws UninitializedPropertyAccessException.
     */
    private lateinit var mVersionName: TextView
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Root container: a full-size vertical layout holding the top bar and the scroll view, in
        // that order.
        verticalLayout {
            layoutParams = LinearLayout.LayoutParams(matchParent, matchParent)
            orientation = LinearLayout.VERTICAL
            // Forced left-to-right so the rows keep the same layout even when the app language is
            // right-to-left.
            layoutDirection = View.LAYOUT_DIRECTION_LTR
            // theme = 0 makes Anko use the activity context as-is instead of wrapping it in a
            // themed context; every row below does the same.
            ankoView({ TranslucentTopBar(it) }, theme = 0) {
                toolbar {
                    setTitle("Develop")
                    // The navigation icon simply finishes the activity, returning to whatever
                    // started it.
                    setNavigationOnClickListener {
                        finish()
                    }
                }.applyRecursively { }
            }.lparams(matchParent, wrapContent)
            // A ScrollView takes only one direct child, so all rows go inside the single vertical
            // layout below.
            scrollView {
                layoutParams = FrameLayout.LayoutParams(matchParent, matchParent)
                verticalLayout {
                    orientation = LinearLayout.VERTICAL
                    layoutParams = LinearLayout.LayoutParams(matchParent, wrapContent)
                    setBackgroundColorID(R.color.app_bg)
                    // Section header; each header uses the same 12sp text and 12dp margin, and
                    // rows after it belong to that group until the next header.
                    textView("测试信息") {
                        textSize = 12f
                    }.lparams {
                        margin = dip(12)
                    }

                    // Version row; its content view is captured in mVersionName, and clicking the
                    // row opens TestVersionCodeActivity.
                    ankoView({ CdnSwitchView(it) }, theme = 0) {

                        title.text = "Version"
                        mVersionName = content
                        // Text is "Version", the version name, the version code in parentheses,
                        // then a newline and a fixed build tag; for name 1.2.0 and code 120 the
                        // first line reads "Version 1.2.0(120)". The same string is rebuilt in
                        // onResume, so both places must change together.
                        mVersionName.text ="Version ${ScreenUtils2.getVersionName()}(${ScreenUtils2.getVersionCode()})\n2020-09-29-12-05_2c6d0d4_release"
                    }.setOnClickListener{
                        startActivity<TestVersionCodeActivity>()
                    }

                    ankoView({ CdnSwitchView(it) }, theme = 0) {
                        title.text = "Market Channel"
                        // The string template turns a null channel into the text null instead of
                        // throwing.
                        content.text = "${WalleChannelReader.getChannel(application)}"
                    }

                    ankoView({ CdnSwitchView(it) }, theme = 0) {
                        title.text = "UserID"
                        content.text = UserManager.getUserId().toString()
                        // Selectable so the id can be long-pressed and copied; the same value is
                        // also written to the debug log below.
                        content.setTextIsSelectable(true)
                        Logger2.d("develop", "uid  =  ${UserManager.getUserId()}")
                    }

                    ankoView({ CdnSwitchView(it) }, theme = 0) {
                        title.text = "DeviceId"
                        content.text = DeviceInfo.getDeviceId().toString()
                        content.setTextIsSelectable(true)
                        Logger2.d("develop", "deviceId  =  ${DeviceInfo.getDeviceId()}")
                    }

                    ankoView({ CdnSwitchView(it) }, theme = 0) {
                        title.text = "app_language"
                        content.text = DeviceUtils.getAppLanguage().toString()
                    }
                    ankoView({ CdnSwitchView(it) }, theme = 0) {
                        title.text = "content_language"
                        content.text = DeviceUtils.getContentLanguage().toString()
                    }
                    // Title embeds the current content language; content lists, in list order, the
                    // value isLanguageEnabled returns for each supported content language.
                    ankoView({ CdnSwitchView(it) }, theme = 0) {
                        val contentLanguage = DeviceUtils.getContentLanguage()
                        title.text = "support_language_$contentLanguage"
                        val supportLanguages = DeviceUtils.getContentLanguages()
                        val strBuilder = StringBuilder()
                        if(!supportLanguages.isEmpty()){
                            for (index in supportLanguages.indices) {
                                strBuilder.append(LanguageUtils.isLanguageEnabled(supportLanguages[index]))
                                // Adds a comma after every entry except the last, so three
                                // languages give "a,b,c" and an empty list leaves the content
                                // blank.
                                if(index != supportLanguages.size - 1){
                                    strBuilder.append(",")
                                }
                            }
                        }
                        content.text = strBuilder.toString()
                    }
                    textView("API服务器") {
                        textSize = 12f
                    }.lparams {
                        margin = dip(12)
                    }

                    // Shows the API base URL RetrofitFactory reports right now; tapping it opens
                    // TestActivity1.
                    ankoView({ CdnSwitchView(it) }, theme = 0) {
                        title.text = "API服务器"
                        content.text = RetrofitFactory.getBaseUrl()

                    }.setOnClickListener {
                        startActivity<TestActivity1>()
                    }
                    // Checkbox rows follow one pattern: isChecked is set from the preference
                    // before the listener is attached, so this initial set fires no callback and
                    // writes nothing back.
                    ankoView({ CdnSwitchView(it) }, theme = 0) {
                        title.text = "使用充值测试服务器(pay-test-box)"
                        checkbox.visibility = View.VISIBLE
                        checkbox.isChecked = AppPreferences.isPayTestBox
                        checkbox.setOnCheckedChangeListener { _, isChecked ->
                            AppPreferences.isPayTestBox = isChecked
                        }
                    }
                    // Two separate controls: the checkbox only toggles eventTrackDebug, while
                    // tapping the title opens the dialog that edits eventTestTrackUrl.
                    ankoView({ CdnSwitchView(it) }, theme = 0) {
                        title.text = "测试打点服务器"
                        checkbox.visibility = View.VISIBLE
                        checkbox.isChecked = AppPreferences.eventTrackDebug
                        checkbox.setOnCheckedChangeListener { _, isChecked ->
                            AppPreferences.eventTrackDebug = isChecked
                        }
                        title.setOnClickListener { openServerAddressDialog() }
                    }
                    ankoView({ CdnSwitchView(it) }, theme = 0) {
                        title.text = "Bugly Debug"
                        checkbox.visibility = View.VISIBLE
                        checkbox.isChecked = AppPreferences.buglyDebug
                        checkbox.setOnCheckedChangeListener { _, isChecked ->
                            AppPreferences.buglyDebug = isChecked
                        }
                    }
                    ankoView({ CdnSwitchView(it) }, theme = 0) {
                        title.text = "Leak Canary"
                        checkbox.visibility = View.VISIBLE
                        checkbox.isChecked = AppPreferences.leakCanary
                        // Unlike the other toggles, this one also switches the performance monitor
                        // immediately, before persisting the choice.
                        checkbox.setOnCheckedChangeListener { _, isChecked ->
                            PerformanceMonitor.getInstance().setLeakCanaryEnabled(isChecked)
                            AppPreferences.leakCanary = isChecked
                        }
                    }
                    ankoView({ CdnSwitchView(it) }, theme = 0) {
                        title.text = "视频预加载测试"
                        checkbox.visibility = View.VISIBLE
                        checkbox.isChecked = AppPreferences.preloadTest
                        checkbox.setOnCheckedChangeListener { _, isChecked ->
                            AppPreferences.preloadTest = isChecked
                        }
                    }
                    ankoView({ CdnSwitchView(it) }, theme = 0) {
                        title.text = "Save VC PCM"
                        checkbox.visibility = View.VISIBLE
                        checkbox.isChecked = AppPreferences.vocalPCMSaveDebug
                        checkbox.setOnCheckedChangeListener { _, isChecked ->
                            AppPreferences.vocalPCMSaveDebug = isChecked
                        }
                    }
                    ankoView({ CdnSwitchView(it) }, theme = 0) {
                        title.text = "使用Ktv压测服务器"
                        checkbox.visibility = View.VISIBLE
                        checkbox.isChecked = AppPreferences.ktvOptTest
                        checkbox.setOnCheckedChangeListener { _, isChecked ->
                            AppPreferences.ktvOptTest = isChecked
                        }
                    }

                    // Navigation rows such as this one have no checkbox and only start another
                    // screen with this activity as context.
                    ankoView({ CdnSwitchView(it) }, theme = 0) {
                        title.text = "测试入口汇总"
                    }.setOnClickListener {
                        DevelopTestEntranceActivity.start(this@DevelopActivity)
                    }

                    ankoView({ CdnSwitchView(it) }, theme = 0) {
                        title.text = "直播切流调试"
                        checkbox.visibility = View.VISIBLE
                        checkbox.isChecked = AppPreferences.liveStreamTypeDebug
                        checkbox.setOnCheckedChangeListener { _, isChecked ->
                            AppPreferences.liveStreamTypeDebug = isChecked
                        }
                    }

                    ankoView({ CdnSwitchView(it) }, theme = 0) {
                        title.text = "推流协议"
                    }.setOnClickListener {
                        DevelopStreamProtocolActivity.start(this@DevelopActivity)
                    }

                    ankoView({ CdnSwitchView(it) }, theme = 0) {
                        title.text = "忽略房间密码"
                        checkbox.visibility = View.VISIBLE
                        checkbox.isChecked = AppPreferences.ignoreRoomLock
                        checkbox.setOnCheckedChangeListener { _, isChecked ->
                            AppPreferences.ignoreRoomLock = isChecked
                        }
                    }

                    textView("UI交互测试") {
                        textSize = 12f
                    }.lparams {
                        margin = dip(12)
                    }

                    ankoView({ CdnSwitchView(it) }, theme = 0) {
                        title.text = "详情页内容铺满屏幕宽度"
                        checkbox.visibility = View.VISIBLE
                        checkbox.isChecked = AppPreferences.contentActivityDisplayFullContent
                        checkbox.setOnCheckedChangeListener { _, isChecked ->
                            AppPreferences.contentActivityDisplayFullContent = isChecked
                        }
                    }

                    ankoView({ CdnSwitchView(it) }, theme = 0) {
                        title.text = "预加载卡片内容"
                        checkbox.visibility = View.VISIBLE
                        checkbox.isChecked = AppPreferences.enablePreloadContentInFeed
                        checkbox.setOnCheckedChangeListener { _, isChecked ->
                            AppPreferences.enablePreloadContentInFeed = isChecked
                        }
                    }

                    ankoView({ CdnSwitchView(it) }, theme = 0) {
                        title.text = "预览礼物动画"
                        checkbox.visibility = View.VISIBLE
                        checkbox.isChecked = AppPreferences.enablePreviewGiftAnim
                        checkbox.setOnCheckedChangeListener { _, isChecked ->
                            AppPreferences.enablePreviewGiftAnim = isChecked
                        }
                    }

                    textView("测试入口") {
                        textSize = 12f
                    }.lparams {
                        margin = dip(12)
                    }

                    ankoView({ CdnSwitchView(it) }, theme = 0) {
                        title.text = "Log Record"
                    }.setOnClickListener {
                        LogRecordTestActivity.launch(this@DevelopActivity)

                    }

                    ankoView({ CdnSwitchView(it) }, theme = 0) {
                        title.text = "Test Cdn"
                    }.setOnClickListener {
                        TestCdnActivity.start(this@DevelopActivity)

                    }
                    ankoView({ CdnSwitchView(it) }, theme = 0) {
                        title.text = "web js enable"
                        checkbox.visibility = View.VISIBLE
                        checkbox.isChecked = AppPreferences.webJsEnable
                        checkbox.setOnCheckedChangeListener { _, isChecked ->
                            AppPreferences.webJsEnable = isChecked
                        }
                    }

                    ankoView({ CdnSwitchView(it) }, theme = 0) {
                        title.text = "广告中介组测试入口"
                    }.setOnClickListener {
                        // Hands this activity to the top-level setupActivity helper, which decides
                        // what opens.
                        setupActivity(this@DevelopActivity)
                    }

                    textView("GCM Token") {
                        textSize = 12f
                    }.lparams {
                        margin = dip(12)
                    }

                    // The token is put in the title rather than the content and made selectable so
                    // it can be copied.
                    ankoView({ CdnSwitchView(it) }, theme = 0) {
                        title.text = AppPreferences.gcmToken
                        title.setTextIsSelectable(true)
                    }

                    textView("MiPush Token") {
                        textSize = 12f
                    }.lparams {
                        margin = dip(12)
                    }

                    ankoView({ CdnSwitchView(it) }, theme = 0) {
                        title.text = AppPreferences.miPushToken
                        title.setTextIsSelectable(true)
                    }
                    // Header for the Zorro SDK group; the row below toggles only the
                    // zorroSDKTestEnvEnable preference.
                    textView("自研Zorro SDK配置") {
                        textSize = 12f
                    }.lparams {
                        margin = dip(12)
                    }

                    ankoView({ CdnSwitchView(it) }, theme = 0) {
                        title.text = "使用Zorro SDK测试环境"
                        checkbox.visibility = View.VISIBLE
                        checkbox.isChecked = AppPreferences.zorroSDKTestEnvEnable
                        checkbox.setOnCheckedChangeListener { _, isChecked ->
                            AppPreferences.zorroSDKTestEnvEnable = isChecked
                        }
                    }

                    textView("多人聊天室") {
                        textSize = 12f
                    }.lparams {
                        margin = dip(12)
                    }

                    // Both chat-room rows only persist their flags; nothing on this screen applies
                    // them at once.
                    ankoView({ CdnSwitchView(it) }, theme = 0) {
                        title.text = "开启聊天室踢出异常用户"
                        checkbox.visibility = View.VISIBLE
                        checkbox.isChecked = AppPreferences.multiRoomKickEnable
                        checkbox.setOnCheckedChangeListener { _, isChecked ->
                            AppPreferences.multiRoomKickEnable = isChecked
                        }
                    }

                    ankoView({ CdnSwitchView(it) }, theme = 0) {
                        title.text = "开启聊天室麦席用户显示和声音同步优化"
                        checkbox.visibility = View.VISIBLE
                        checkbox.isChecked = AppPreferences.multiRoomSeatOptimizedEnable
                        checkbox.setOnCheckedChangeListener { _, isChecked ->
                            AppPreferences.multiRoomSeatOptimizedEnable = isChecked
                        }
                    }

                    // Empty header with a 12dp margin acts as bottom spacing so the last row does
                    // not sit against the screen edge.
                    textView("") {
                        textSize = 12f
                    }.lparams {
                        margin = dip(12)
                    }

                }
            }
            // Also colours the root layout, including the area behind the top bar, not just the
            // scroll content.
            setBackgroundColorID(R.color.app_bg)
        }
    }

    /**
     * set打点服务器地址
     */
    private fun openServerAddressDialog() {
        // Prefills the field with the saved address when one exists; otherwise only the hint
        // shows.
        val editText = EditText(this)
        editText.hint = "如:192.168.0.83:8080"
        if (!TextUtils.isEmpty(AppPreferences.eventTestTrackUrl)) {
            editText.setText(AppPreferences.eventTestTrackUrl)
        }
        // Confirming with an empty field keeps the previously saved address, because the positive
        // button writes only non-empty text; cancel dismisses without saving.
        AlertDialog.Builder(this)
                .setTitle("输入打点服务器地址")
                .setView(editText)
                .setPositiveButton("确定") { _, _ ->
                    if (!TextUtils.isEmpty(editText.text)) {
                        AppPreferences.eventTestTrackUrl = editText.text.toString()
                    }
                }
                .setNegativeButton("取消",null)
                .show()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including the return from TestVersionCodeActivity, so the version
        // text is rebuilt from ScreenUtils2 each time.
        mVersionName.text ="Version ${ScreenUtils2.getVersionName()}(${ScreenUtils2.getVersionCode()})\n2020-09-29-12-05_2c6d0d4_release"
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // With null data every safe call yields null, and the log line below prints "null" for
        // both extras and topic instead of throwing.
        val choose_topic = data?.getStringExtra("choose_topic")
        Logger.d("返回来了：${data?.extras.toString()}<-------> ${requestCode} <----> $choose_topic")
        // Only request code 10001 with RESULT_OK logs the chosen topic; every other result is
        // logged by the line above and otherwise ignored.
        if (requestCode == 10001 && resultCode == Activity.RESULT_OK) {
           Logger.d("我选择了一个牛逼的Topic：${data?.getStringExtra("choose_topic")}")

        }
    }

}
