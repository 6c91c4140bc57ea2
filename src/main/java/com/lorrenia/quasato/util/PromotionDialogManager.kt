/*
 * Fetches a promotion config, picks one promotion to show on MainActivity, and keeps per-promotion
 * and daily show counters in AppPreferences. Control runs from checkPromotion to requestPromotion,
 * which reuses cachedResponse if it was pulled within two hours or else calls the API through
 * PromotionResponseCallback. Either path reaches dispatchShowPromotion, which asks
 * selectBestPromotion for a bean and loads its image into a PromotionImageTarget. The dialog is
 * shown, and recordShown called, only when that image is ready and dialogAllowed is still false.
 * State lives in this singleton's fields plus preference keys for pull time, last show time,
 * today's count and the JSON record list.
 */
package com.lorrenia.quasato.util

import android.content.DialogInterface
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.widget.EditText
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.google.gson.reflect.TypeToken
import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.framework.preferences.AppPreferences
import com.lorrenia.framework.utils.ActivityHelper
import com.lorrenia.framework.utils.Gsons
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ScreenUtils
import com.lorrenia.framework.utils.rx.RxCache
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.quasato.QuasaToApplication
import com.lorrenia.quasato.activity.MainActivity
import com.lorrenia.quasato.bean.RequestBean.OpenPromotionDialogBean
import com.lorrenia.quasato.bean.RequestBean.OpenPromotionResponse
import com.lorrenia.quasato.test.develop.DevelopTestEntranceActivity
import com.lorrenia.quasato.user.prompt.LoginPromptManager
import com.lorrenia.quasato.view.OpenPromotionDialog
import com.lorrenia.quasato.view.OpenPromotionImageDialog
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.Calendar
import java.util.Date

/**
 * OpenPromotionDialog 的生命周期管理
 */
object PromotionDialogManager {
    /**
     * Cleared by checkPromotion and set again by enableDialogs; a loaded image only becomes a
     * dialog while this is false.
     */
    private var dialogAllowed = true
    /**
     * Set from foreground state in updateSuppressedState; while true it lets requestPromotion run
     * again even after canRequest was cleared.
     */
    private var suppressed = false
    /**
     * Last config response, reused by requestPromotion instead of a network call while the last
     * pull is under two hours old.
     */
    var cachedResponse: OpenPromotionResponse? = null
    /**
     * Cleared by the first request that passes the gate, so later requests proceed only while
     * suppressed is true.
     */
    private var canRequest = true

    fun isDialogAllowed(): Boolean {
        return dialogAllowed
    }

    /**
     * Clearing dialogAllowed first is what lets PromotionImageTarget show the dialog once its
     * image arrives.
     */
    fun checkPromotion(activity: MainActivity) {
        dialogAllowed = false
        requestPromotion(activity)
    }

    fun requestPromotion(activity: MainActivity) {
        // Needs the last shown dialog to be over two hours old and LoginPromptManager to allow
        // onboarding; when the gate fails, only setProfileLoaded(true) runs.
        if ((suppressed || canRequest) && isLastDialogStale() && LoginPromptManager.shouldShowOnboarding()) {
            canRequest = false
            val cached = cachedResponse
            // A fresh cached response skips the network; with nothing cached, or two hours after
            // promotionDialogLastPullTime, the config is fetched again.
            if (!isLastRequestStale() && cached != null) {
                dispatchShowPromotion(activity, cached)
                return
            }
            val callback = PromotionResponseCallback(activity)
            val service = QuasaToApplication.getApplicationComponent().httpClient.api()
            service.openPromotionDialogConfig
                .compose(RxCache.passThroughTransformer<OpenPromotionResponse>())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback)
            // The subscription's disposable is handed to LoginPromptManager through addDisposable.
            LoginPromptManager.addDisposable(callback.disposable)
        } else {
            LoginPromptManager.setProfileLoaded(true)
        }
    }

    /**
     * Receives the config on the main thread: onData stores it and the pull time before
     * dispatching, onFinish reports the profile as loaded, and network and server errors do
     * nothing here.
     */
    class PromotionResponseCallback(val activity_: MainActivity) : ApiSubscriber<Any>() {
        override fun onNetworkError() {
        }

        override fun onData(data: Any) {
            onPromotionLoaded(data as OpenPromotionResponse);
        }

        override fun showError(errorCode: Int, errorMessage: String?) {
        }

        fun onPromotionLoaded(response: OpenPromotionResponse?) {
            cachedResponse = response
            AppPreferences.promotionDialogLastPullTime = System.currentTimeMillis()
            dispatchShowPromotion(activity_, response)
        }

        override fun onFinish() {
            LoginPromptManager.setProfileLoaded(true)
        }
    }

    /**
     * Gson list type used by selectBestPromotion; the next class serves recordShown.
     */
    class PromotionListTypeToken : TypeToken<ArrayList<PromotionRecord>>()

    class PromotionCacheListType : TypeToken<ArrayList<PromotionRecord>>()

    /**
     * Keeps the pending Glide target referenced; set by dispatchShowPromotion and reset to null
     * once a dialog branch runs or the load is cleared.
     */
    private var imageTarget: CustomTarget<Drawable>? = null

    class PromotionImageTarget(val bean: OpenPromotionDialogBean, val activity: MainActivity, width: Int, height: Int) :
        CustomTarget<Drawable>(width, height) {
        override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
            // Nothing is shown if enableDialogs ran meanwhile or onboarding no longer applies;
            // type 2 uses OpenPromotionDialog, type 1 the image dialog, and other types show
            // nothing but still clear imageTarget.
            if (!isDialogAllowed() && LoginPromptManager.shouldShowOnboarding()) {
                if (bean.type == 2) {
                    val dialog = OpenPromotionDialog(bean, activity)
                    dialog.show()
                    recordShown(bean)
                } else if (bean.type == 1) {
                    val dialog = OpenPromotionImageDialog(bean, activity)
                    dialog.show()
                    recordShown(bean)
                }
                imageTarget = null
            }
        }

        override fun onLoadCleared(placeholder: Drawable?) {
            imageTarget = null
        }
    }

    private fun dispatchShowPromotion(activity: MainActivity, response: OpenPromotionResponse?) {
        // The gates are checked again because the response or cache may arrive after the activity
        // is destroyed or after another dialog was shown.
        if (ActivityHelper.isActivityDestroyed(activity) || !isLastDialogStale() || response == null || !LoginPromptManager.shouldShowOnboarding()) {
            return
        }
        val bean = selectBestPromotion(response)
        if (bean != null) {
            // Width is screen width minus 70 dp and height keeps a 312:416 ratio, e.g. a width of
            // 1010 px gives 1010 * 416 / 312 = 1346 px after integer division.
            imageTarget = PromotionImageTarget(
                bean,
                activity,
                ScreenUtils.screenWidth() - ResourceUtils.dpToPx(70),
                (ScreenUtils.screenWidth() - ResourceUtils.dpToPx(70)) * 416 / 312
            )
            ImageLoader2.with(activity)
                .load(bean.imgUrl)
                .into(imageTarget!!)
        }
    }

    /**
     * Midnight of the current day in the Calendar's default time zone, used for the daily window
     * and the daily count; at 09:30, now minus this is 34200 seconds.
     */
    fun getTodayStartMillis(): Long {
        val calendar = Calendar.getInstance()
        calendar.time = Date()
        calendar[Calendar.HOUR_OF_DAY] = 0
        calendar[Calendar.MINUTE] = 0
        calendar[Calendar.SECOND] = 0
        calendar[Calendar.MILLISECOND] = 0
        val startTimeMillis = calendar.timeInMillis
        return startTimeMillis
    }

    /**
     * 记录对话框展示的信息
     */
    fun recordShown(bean: OpenPromotionDialogBean) {
        // A missing, null or unparsable cache yields an empty list instead of failing.
        val records: ArrayList<PromotionRecord> = try {
            Gsons.defaultGson()
                .fromJson<ArrayList<PromotionRecord>>(AppPreferences.openPromotionDialogCache, PromotionCacheListType().type)
                ?: ArrayList()
        } catch (e: Exception) {
            ArrayList()
        }
        var record: PromotionRecord?
        var find = false
        for (promotionRecord in records) {
            // Every stored record has its bean cleared, so the cache written back holds only ids,
            // show times and counts.
            promotionRecord.bean = null
            if (promotionRecord.id == bean.id) {
                find = true
                promotionRecord.lastShownTime = System.currentTimeMillis()
                promotionRecord.showCount = promotionRecord.showCount + 1
            }
        }
        // A promotion shown for the first time gets a new record, and its count is incremented
        // from the record's starting value.
        if (!find) {
            record = PromotionRecord(bean)
            record.bean = null
            records.add(record)
            record.lastShownTime = System.currentTimeMillis()
            record.showCount = record.showCount + 1
        }
        System.currentTimeMillis()
        val start = getTodayStartMillis()
        // 重置今天的展示次数
        if (AppPreferences.openPromotionDialogLastShowTime < start) {
            AppPreferences.openPromotionDialogTodayShowTimes = 0
        }
        AppPreferences.openPromotionDialogTodayShowTimes =
            AppPreferences.openPromotionDialogTodayShowTimes + 1
        // This timestamp decides later whether today's count still applies in selectBestPromotion.
        AppPreferences.openPromotionDialogLastShowTime = System.currentTimeMillis()
        AppPreferences.openPromotionDialogCache = Gsons.defaultGson().toJson(records)
        // appPromotionOpenTime feeds isLastDialogStale, so no further promotion is requested or
        // dispatched for two hours.
        AppPreferences.appPromotionOpenTime = System.currentTimeMillis()
        LoginPromptManager.completeOnboarding()
    }

    fun selectBestPromotion(response: OpenPromotionResponse): OpenPromotionDialogBean? {
        // A null or empty popup list yields null.
        val popup = response.popup ?: return null
        if (popup.isEmpty()) {
            return null
        }

        val records: ArrayList<PromotionRecord> = try {
            Gsons.defaultGson()
                .fromJson<ArrayList<PromotionRecord>>(AppPreferences.openPromotionDialogCache, PromotionListTypeToken().type)
                ?: ArrayList()
        } catch (e: Exception) {
            ArrayList()
        }

        // Attaches each server bean to its stored record by id, or to a new record, so counters
        // carry over; with duplicate ids in the cache the last match wins.
        var record: PromotionRecord?
        for (bean in popup) {
            var find = false
            record = null
            for (promotionRecord in records) {
                if (promotionRecord.id == bean.id) {
                    find = true
                    record = promotionRecord
                }
            }
            if (!find) {
                record = PromotionRecord(bean)
                records.add(record)
            }
            record!!.bean = bean
        }

        var highestPriorityBean: OpenPromotionDialogBean? = null
        // Records whose bean is still null after merging are skipped; start and end times are in
        // seconds and compared after multiplying by 1000.
        for (promotionRecord in records) {
            if (promotionRecord.bean == null) {
                continue
            }

            // 如果开始时间大于现在，则不展示
            if (promotionRecord.bean!!.startTime * 1000L > System.currentTimeMillis()) {
                continue
            }

            // 如果结束时间小于现在，则不展示
            if (promotionRecord.bean!!.endTime * 1000L < System.currentTimeMillis()) {
                continue
            }

            // 如果2次展示间隔小于限制，则不展示
            if (System.currentTimeMillis() - promotionRecord.lastShownTime < promotionRecord.bean!!.showInterval * 1000) {
                continue
            }

            // 如果不在每日展示时间段内，则不展示
            val current = System.currentTimeMillis()
            val today = getTodayStartMillis()
            // The daily window is in seconds since midnight, e.g. at 09:30 (34200 s) a window of
            // 28800 to 72000 passes.
            if (promotionRecord.bean!!.showDayStart() > (current - today) / 1000 || promotionRecord.bean!!.showDayEnd() < (current - today) / 1000) {
                continue
            }
            // 如果日开启次数超过限制，则不展示
            if (AppPreferences.openPromotionDialogLastShowTime > today && AppPreferences.openPromotionDialogTodayShowTimes >= response.maxDailyShow ?: 3) {
                // The elvis binds before >=, so the cap defaults to 3; a last show before midnight
                // means today's count is ignored, and because this test is the same for every
                // record, reaching the cap makes the method return null.
                continue
            }


            // 取出优先级最高的
            if (highestPriorityBean == null) {
                highestPriorityBean = promotionRecord.bean
            } else {
                // Lower priority numbers win, on a tie the earlier startTime wins, and on a full
                // tie the earlier record in list order stays.
                if (promotionRecord.bean!!.priority < highestPriorityBean.priority) {
                    highestPriorityBean = promotionRecord.bean
                } else if (promotionRecord.bean!!.priority == highestPriorityBean.priority) {
                    // 如果优先级相同，则取开始时间较早的
                    if (promotionRecord.bean!!.startTime < highestPriorityBean.startTime) {
                        highestPriorityBean = promotionRecord.bean
                    }
                }
            }
        }
        return highestPriorityBean
    }

    /**
     * 是否已经超时了闲置，需要重新开启对话框
     */
    private fun isLastDialogStale(): Boolean {
        val lastDialogTime = AppPreferences.appPromotionOpenTime
        // 2 * 60 * 60 * 1000 = 7,200,000 ms, so this is true only more than two hours after the
        // last shown dialog.
        return (System.currentTimeMillis() - lastDialogTime) > (2 * 60 * 60 * 1000)
    }

    // 距上次拉取配置是否已超过 2 小时
    private fun isLastRequestStale(): Boolean {
        val lastDialogTime = AppPreferences.promotionDialogLastPullTime
        return (System.currentTimeMillis() - lastDialogTime) > (2 * 60 * 60 * 1000)
    }

    fun onRestoreState(savedInstanceState: Bundle?, activity: MainActivity) {
    }

    fun enableDialogs(activity: MainActivity) {
        // Once true, an image that finishes loading no longer becomes a dialog.
        dialogAllowed = true
    }

    fun updateSuppressedState(currentActivity: MainActivity) {
        // Being in the background sets suppressed and marks onboarding as not done through
        // setOnboardingDone(false).
        suppressed =
            !QuasaToApplication.isInForeground()
        if (suppressed) {
            LoginPromptManager.setOnboardingDone(false)
        }
    }

    /**
     * Developer dialog that fetches a promotion by id and language and shows it directly, skipping
     * selectBestPromotion and recordShown so no counters change.
     */
    fun showTestDialog(activity: DevelopTestEntranceActivity) {
        val businessId = EditText(activity)
        businessId.hint = "id"
        val language = EditText(activity)
        language.hint = "language"
        val parent = LinearLayout(activity)
        parent.orientation = LinearLayout.VERTICAL
        parent.addView(businessId)
        parent.addView(language)
        val builder = AlertDialog.Builder(activity)
        builder.setTitle("Server").setIcon(android.R.drawable.ic_dialog_info).setView(parent)
            .setNegativeButton("Cancel", null)
        builder.setPositiveButton("Ok", DevTestClickListener(activity, businessId, language))
        builder.show()
    }

    class DevTestClickListener(
        private val activity: DevelopTestEntranceActivity,
        private val businessId: EditText,
        private val language: EditText
    ) : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {
            // The two field values are passed in this order to the test endpoint; errors and
            // network failures do nothing.
            QuasaToApplication.getApplicationComponent().httpClient.api().getOpenPromotionDialogConfigTest(
                businessId.text.toString(),
                language.text.toString()
            )
                .compose(RxCache.passThroughTransformer<OpenPromotionDialogBean>())
                .subscribe(object : ApiSubscriber<OpenPromotionDialogBean>() {
                    override fun onNetworkError() {
                    }

                    override fun onData(dataBean: OpenPromotionDialogBean) {
                        showDialog(dataBean)
                    }

                    override fun showError(errorCode: Int, errorMessage: String?) {
                    }

                    override fun onFinish() {
                    }

                    fun showDialog(dataBean: OpenPromotionDialogBean?) {
                        // A null bean or a type other than 1 or 2 shows nothing.
                        if (dataBean != null && dataBean.type == 2) {
                            OpenPromotionDialog(dataBean, activity).show()
                        } else if (dataBean != null && dataBean.type == 1) {
                            OpenPromotionImageDialog(dataBean, activity).show()
                        }
                    }
                })
        }

    }
}
