/*
 * Builds, in code with Anko layouts, a screen titled Develop: a toolbar whose navigation action
 * finishes the activity, then one scrolling column of small section labels and rows. Each row
 * either opens another screen or flow when clicked, or shows a checkbox bound to a boolean in
 * AppPreferences. The activity keeps no fields, so every toggle's state lives only in
 * AppPreferences: it is read once when the row is built and written back on each change. The
 * push-test row calls importNotifications, which reads a text file line by line, rewrites each
 * parsed NotificationBean and hands it on to PushManager2.
 */
package com.lorrenia.quasato.test.develop

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import com.lorrenia.common.bean.NotificationBean
import com.lorrenia.common.view.TranslucentTopBar
import com.lorrenia.framework.fragment.BaseActivity
import com.lorrenia.framework.utils.DeepLinks
import com.lorrenia.framework.utils.GsonUtils
import com.lorrenia.framework.utils.UrlRouter
import com.lorrenia.framework.utils.ext.setBackgroundColorID
import com.lorrenia.framework.preferences.AppPreferences
import com.lorrenia.photoalbum.MimeType
import com.lorrenia.photoalbum.PhotoAlbum
import com.lorrenia.photoalbum.engine.impl.ImageLoaderImpl
import com.lorrenia.quasato.R
import com.lorrenia.quasato.activity.SplashActivity
import com.lorrenia.quasato.common.push.PushNotificationHelper
import com.lorrenia.quasato.contentclassify.topic.detail.TopicDetailActivity
import com.lorrenia.quasato.general.utils.DialogUtils
import com.lorrenia.quasato.locker.LockerTypes
import com.lorrenia.quasato.locker.ui.LockScreenActivity
import com.lorrenia.quasato.publish.upload.AutoUploadManager
import com.lorrenia.quasato.push.PushManager2
import com.lorrenia.quasato.test.TestBadgeActivity
import com.lorrenia.quasato.test.TestBgmActivity
import com.lorrenia.quasato.test.TestCaptureRecordActivity
import com.lorrenia.quasato.test.TestUploadActivity
import com.lorrenia.quasato.test.avatar.TestAvatarActivity
import com.lorrenia.quasato.user.UserManager
import com.lorrenia.quasato.user.UserPreferences
import com.lorrenia.quasato.util.PromotionDialogManager
import com.lorrenia.quasato.vocalinterface.VocalInterface
import java.io.File
import java.io.FileInputStream
import java.util.Random
import java.util.Scanner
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
 * Every view is created inside onCreate, so reopening the screen re-reads all preference values
 * and row contents.
 */
class DevelopTestEntranceActivity : BaseActivity() {

    companion object {

        /**
         * The Intent carries no extras or flags, so the screen always opens in the same state.
         */
        fun start(context: Context) {
            context.startActivity(Intent(context, DevelopTestEntranceActivity::class.java))
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // In an Activity, Anko's verticalLayout becomes the content view, so no setContentView
        // call is needed.
        verticalLayout {
            lparams(
                width = matchParent,
                height = matchParent
            )
            orientation = LinearLayout.VERTICAL
            // Forcing left-to-right keeps the rows from being mirrored when the device uses a
            // right-to-left locale.
            layoutDirection = View.LAYOUT_DIRECTION_LTR

            // With theme 0, Anko builds TranslucentTopBar with the activity's own context rather
            // than wrapping it in another theme.
            ankoView({ TranslucentTopBar(it) }, theme = 0) {
                toolbar {
                    title = "Develop"
                    setNavigationOnClickListener { finish() }
                }.applyRecursively { }
            }.lparams(
                width = matchParent,
                height = wrapContent
            )

            // A ScrollView may hold only one direct child, so every label and row below goes into
            // the single inner verticalLayout.
            scrollView {
                lparams(
                    width = matchParent,
                    height = matchParent
                )
                verticalLayout {
                    orientation = LinearLayout.VERTICAL
                    lparams(
                        width = matchParent,
                        height = wrapContent
                    )
                    // The same background color is set here on the list and again on the root
                    // layout at the end of this block.
                    setBackgroundColorID(R.color.app_bg)
                    // Each section starts with this pattern: a 12sp text label with a 12dp margin,
                    // followed by the rows that belong to it.
                    textView {
                        textSize = 12f
                        text = "充值测试"
                    }.lparams {
                        margin = dip(12)
                    }

                    // The recharge flow is opened through the router by URL, for a result, instead
                    // of by naming an activity class.
                    cdnCheckItem {
                        title.text = "GOOGLE 充值"
                    }.setOnClickListener {
                        UrlRouter.openUrlForResult(this@DevelopTestEntranceActivity, "imy://recharge")
                    }

                    // Toggle rows follow one order: show the checkbox, set its state from the
                    // preference, then attach the listener. Because isChecked is assigned before a
                    // listener exists, building the row never writes the value back.
                    cdnCheckItem {
                        title.text = "GOOGLE充值必掉单"
                        checkbox.visibility = View.VISIBLE
                        checkbox.isChecked = AppPreferences.googlePurchaseDorp
                        checkbox.setOnCheckedChangeListener { compoundButton, isChecked ->
                            AppPreferences.googlePurchaseDorp = isChecked
                        }
                    }

                    textView {
                        textSize = 12f
                        text = "推送测试"
                    }.lparams {
                        margin = dip(12)
                    }

                    cdnCheckItem {
                        title.text = "定时推送"
                        // The alarm time is read once while the row is built, so it won't update
                        // while this screen stays open.
                        content.text = PushNotificationHelper.getAlarmNotificationTime()
                    }

                    textView {
                        textSize = 12f
                        text = "互娱测试"
                    }.lparams {
                        margin = dip(12)
                    }

                    cdnCheckItem {
                        title.text = "自动重传测试"
                    }.setOnClickListener {
                        // The click only calls startUploadSession; nothing on this screen shows
                        // its progress or result.
                        AutoUploadManager.startUploadSession()
                    }

                    cdnCheckItem {
                        title.text = "KTV测速"
                    }.setOnClickListener {
                        // Anko's reified startActivity opens the class with an empty Intent.
                        startActivity<TestActivitySpeed>()
                    }

                    cdnCheckItem {
                        title.text = "观众端显示视频分辨率"
                        checkbox.visibility = View.VISIBLE
                        checkbox.isChecked = AppPreferences.playerShowResolution
                        checkbox.setOnCheckedChangeListener { compoundButton, isChecked ->
                            AppPreferences.playerShowResolution = isChecked
                        }
                    }

                    textView {
                        textSize = 12f
                        text = "其他测试"
                    }.lparams {
                        margin = dip(12)
                    }

                    cdnCheckItem {
                        title.text = "config接口测试"
                    }.setOnClickListener {
                        startActivity<SplashActivity>()
                    }

                    cdnCheckItem {
                        title.text = "锁屏页面"
                    }.setOnClickListener {
                        // The order of the item labels must match the when branches below.
                        // Position 0 opens typePlay, 1 typeLive, 2 typeKtv and 3 typeRecommend;
                        // any other position opens nothing.
                        AlertDialog.Builder(this@DevelopTestEntranceActivity)
                            .setTitle("打开锁屏界面")
                            .setItems(
                                arrayOf("播放页面", "推荐直播", "推荐KTV", "推荐内容")
                            ) { dialog, position ->
                                when (position) {
                                    0 -> LockScreenActivity.start(
                                        this@DevelopTestEntranceActivity,
                                        LockerTypes.typePlay
                                    )
                                    1 -> LockScreenActivity.start(
                                        this@DevelopTestEntranceActivity,
                                        LockerTypes.typeLive
                                    )
                                    2 -> LockScreenActivity.start(
                                        this@DevelopTestEntranceActivity,
                                        LockerTypes.typeKtv
                                    )
                                    3 -> LockScreenActivity.start(
                                        this@DevelopTestEntranceActivity,
                                        LockerTypes.typeRecommend
                                    )
                                }
                                // The dialog is dismissed after every choice, including a position
                                // that no branch matches.
                                dialog.dismiss()
                            }.show()
                    }

                    cdnCheckItem {
                        title.text = "用户头像框、认证图标全尺寸适配"
                    }.setOnClickListener {
                        TestAvatarActivity.start(this@DevelopTestEntranceActivity)
                    }

                    cdnCheckItem {
                        title.text = "头衔挂件"
                    }.setOnClickListener {
                        TestBadgeActivity.start(this@DevelopTestEntranceActivity)
                    }

                    cdnCheckItem {
                        title.text = "DeepLink 测试"
                    }.setOnClickListener {
                        TestDeepLinkActivity.start(this@DevelopTestEntranceActivity)
                    }

                    cdnCheckItem {
                        title.text = "WebPageFragment 测试"
                    }.setOnClickListener {
                        TestWebPageFragmentActivity.start(this@DevelopTestEntranceActivity)
                    }

                    cdnCheckItem {
                        title.text = "运营弹窗测试"
                    }.setOnClickListener {
                        PromotionDialogManager.showTestDialog(this@DevelopTestEntranceActivity)
                    }

                    cdnCheckItem {
                        title.text = "推送测试"
                    }.setOnClickListener {
                        // Reading the file runs on the click thread; its failures are caught
                        // inside importNotifications and never shown.
                        importNotifications()
                    }

                    cdnCheckItem {
                        title.text = "跳过每日只能签到一次限制"
                        checkbox.visibility = View.VISIBLE
                        checkbox.isChecked = AppPreferences.skipDailyCheckIn
                        // Same toggle pattern; the unused button argument is written as an
                        // underscore here.
                        checkbox.setOnCheckedChangeListener { _, isChecked ->
                            AppPreferences.skipDailyCheckIn = isChecked
                        }
                    }

                    textView {
                        textSize = 12f
                        text = "更改系统音频采样率测试"
                    }.lparams {
                        margin = dip(12)
                    }

                    cdnCheckItem {
                        // The newline splits the title over two lines. Per the label, checked
                        // means 44.1K and unchecked means 48K.
                        title.text = "更改系统音频采样率为44.1K/48K\n勾选为44.1K否则为48K"
                        checkbox.visibility = View.VISIBLE
                        checkbox.isChecked = AppPreferences.resampleSysEnable
                        checkbox.setOnCheckedChangeListener { _, isChecked ->
                            AppPreferences.resampleSysEnable = isChecked
                        }
                    }

                    cdnCheckItem {
                        title.text = "使用服务器下发的采样率"
                        checkbox.visibility = View.VISIBLE
                        checkbox.isChecked = AppPreferences.useServerSampleRateEnable
                        checkbox.setOnCheckedChangeListener { _, isChecked ->
                            AppPreferences.useServerSampleRateEnable = isChecked
                        }
                    }

                    // A label with empty text draws nothing; only its 12dp margin shows, as a gap
                    // before the next rows.
                    textView {
                        textSize = 12f
                        text = ""
                    }.lparams {
                        margin = dip(12)
                    }

                    cdnCheckItem {
                        title.text = "上传测试"
                        // Here setOnClickListener is called inside the configuration block, so it
                        // binds to that block's receiver instead of the view that cdnCheckItem
                        // returns.
                        setOnClickListener {
                            startActivity(Intent(this@DevelopTestEntranceActivity, TestUploadActivity::class.java))
                        }
                    }

                    cdnCheckItem {
                        title.text = "Topic详情页面"
                        setOnClickListener {
                            // The topic screen always opens with the fixed id "1", whatever data
                            // exists.
                            TopicDetailActivity.start(this@DevelopTestEntranceActivity, "1")
                        }
                    }

                    cdnCheckItem {
                        title.text = "Vocal Record 测试"
                    }.setOnClickListener {
                        // Vocal recording starts with the fixed argument "1", in the same way as
                        // the topic screen.
                        VocalInterface.startVocalRecord(this@DevelopTestEntranceActivity,"1")
                    }

                    cdnCheckItem {
                        title.text = "Vocal Search测试"
                    }.setOnClickListener {
                        VocalInterface.startVocalSearch(this@DevelopTestEntranceActivity)
                    }

                    cdnCheckItem {
                        title.text = "BGM Record 测试"
                    }.setOnClickListener {
                        startActivity(Intent(this@DevelopTestEntranceActivity, TestCaptureRecordActivity::class.java))
                    }

                    cdnCheckItem {
                        title.text = "BGM Edit 测试"
                    }.setOnClickListener {
                        startActivity(Intent(this@DevelopTestEntranceActivity, TestBgmActivity::class.java))
                    }

                    cdnCheckItem {
                        title.text = "相册测试"
                        setOnClickListener {
                            // Picker setup: all MIME types, numbered selection of at most 9 items,
                            // a grid of 3 columns and thumbnails scaled by 0.85. The chain ends
                            // with listeners(), and no selection result is read back on this
                            // screen.
                            PhotoAlbum
                                .from(this@DevelopTestEntranceActivity)
                                .mimeTypes(MimeType.ofAll())
                                .countable(true)
                                .maxSelectable(9)
                                .spanCount(3)
                                .thumbnailRatio(0.85f)
                                .imageLoader(ImageLoaderImpl())
                                .listeners()
                        }
                    }

                    cdnCheckItem {
                        title.text = "Capture测试"
                    }.setOnClickListener {
                        // The capture URL comes from the shared DeepLinks builder. The preview row
                        // below instead passes a literal URL.
                        UrlRouter.openUrlForResult(this@DevelopTestEntranceActivity, DeepLinks.BUILDER.getPublishCaptureUrl(true))
                    }

                    cdnCheckItem {
                        title.text = "Capture Preview测试"
                    }.setOnClickListener {
                        // The URL ends with an empty query string ("/?").
                        UrlRouter.openUrlForResult(this@DevelopTestEntranceActivity, "imy://publish/previewcapture/?")
                    }

                    cdnCheckItem {
                        title.text = "debugTrendFeedOpen"
                        checkbox.visibility = View.VISIBLE
                        checkbox.isChecked = AppPreferences.debugTrendFeedOpen
                        checkbox.setOnCheckedChangeListener { _, isChecked ->
                            AppPreferences.debugTrendFeedOpen = isChecked
                        }
                    }

                    cdnCheckItem {
                        title.text = "播放时长"
                    }.setOnClickListener {
                        // The dialog has an empty title and shows purseMissionListenDuration as
                        // its message. The "ok" listener does nothing, so pressing it only closes
                        // the dialog. The safe call means nothing is shown if createAlertDialog
                        // returns null.
                        DialogUtils.createAlertDialog(
                            this@DevelopTestEntranceActivity,
                            "",
                            UserPreferences.purseMissionListenDuration,
                            "ok",
                            DialogInterface.OnClickListener { _, _ -> })?.show()
                    }

                    // Another empty label that serves as bottom padding, so the last row doesn't
                    // sit against the bottom edge of the scroll.
                    textView {
                        textSize = 12f
                        text = ""
                    }.lparams {
                        margin = dip(12)
                    }
                }
            }
            // The root gets the same background as the inner list, so that color also fills any
            // space the list doesn't cover.
            setBackgroundColorID(R.color.app_bg)
        }
    }

    /**
     * Reads notification JSON, one per line, from external storage and posts each one
     * to the current user as a push message.
     */
    fun importNotifications() {
        try {
            // The path is a fixed location on primary external storage. If the file is absent, the
            // method returns without any feedback.
            val file = File("/storage/emulated/0/json.txt")
            if (file.exists()) {
                val inputStream: FileInputStream = FileInputStream(file)
                // Scanner yields one line at a time, so each notification must be a complete JSON
                // object on a single line.
                val scanner = Scanner(inputStream)
                while (scanner.hasNextLine()) {
                    // Catching per line means a malformed or rejected line is skipped and later
                    // lines are still processed.
                    try {
                        val bean = GsonUtils.get().fromJson<NotificationBean>(scanner.nextLine(), NotificationBean::class.java)
                        // Appending a random int to the current millis makes repeated imports
                        // within the same millisecond still get distinct ids. For example, millis
                        // 1234 and nextInt -7 give "1234-7".
                        bean.uniqueId = System.currentTimeMillis().toString() + Random().nextInt()
                        // The current user id is parsed as a Long. A missing or non-numeric id
                        // such as "abc" leaves targetUserId null.
                        bean.targetUserId = UserManager.getCurrentUserId()?.toLongOrNull()
                        // The bean is serialized again so that the new uniqueId and targetUserId
                        // are part of the JSON the push handler receives.
                        PushManager2.handlePushJson(GsonUtils.get().toJson(bean))

                    } catch (e: Exception) {
                        // skip lines that are not valid notifications
                    }
                }
                // The scanner is closed first, then the underlying file stream.
                scanner.close()
                inputStream.close()
            }
        } catch (e: Exception) {
            // the file could not be read
        }
    }
}
