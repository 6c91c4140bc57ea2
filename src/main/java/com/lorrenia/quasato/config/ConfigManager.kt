/*
 * Fetches two kinds of remote configuration and keeps the content configuration as JSON in user
 * preferences. fetchConfig makes a direct call that reports through a callback, while loadConfig
 * and fetchContentConfig build an Rx stream. Each ContentConfigBean that stream emits passes
 * through ConfigLoadConsumer before it reaches subscribers. The consumer caches the bean, copies
 * its fields into the app and user preference stores and into the push and log managers, then
 * posts the load reason on the RxBus. getCachedContentConfig reads back what cacheContentConfig
 * wrote, and returns null when reading or parsing throws.
 */
package com.lorrenia.quasato.config

import com.lorrenia.framework.preferences.AppPreferences
import com.lorrenia.framework.utils.Gsons
import com.lorrenia.framework.utils.JsonUtils
import com.lorrenia.framework.utils.ScreenUtils2
import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.framework.utils.ext.subscribeIgnoringErrors
import com.lorrenia.quasato.QuasaToApplication
import com.lorrenia.quasato.api.ApiCallbackBase
import com.lorrenia.quasato.bean.ConfigBean
import com.lorrenia.quasato.bean.ContentConfigBean
import com.lorrenia.quasato.common.CommonUtils
import com.lorrenia.quasato.common.hivelog.HiveLogRemoteConfig
import com.lorrenia.quasato.event.ItemWrapper
import com.lorrenia.quasato.push.ShowTimesManager
import com.lorrenia.quasato.user.UserPreferences
import io.reactivex.Observable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import retrofit2.Call

/**
 * 全局配置
 */
object ConfigManager {
    /**
     * Read when the object is first initialized, so the application component must already exist
     * before any member of ConfigManager is first touched.
     */
    val appData = QuasaToApplication.getApplicationComponent().common()

    private val TAG = "ConfigManager"
    private val requestTimeout = 3000

    fun fetchConfig(callback: ApiCallbackBase<ConfigBean>): Call<ConfigBean> {
        val timestamp = CommonUtils.getCurrentTimestamp()
        // The installed-package check runs at call time and is sent as the string "1" or "0", not
        // as a boolean.
        val isHasFaceBookApp = if (ScreenUtils2.isPackageInstalled("com.facebook.katana")) "1" else "0"
        // The Retrofit Call is handed back to the caller, who may keep it, for example to cancel
        // it. The result arrives only through the callback.
        return QuasaToApplication.getApplicationComponent().httpClient().fetchConfig(isHasFaceBookApp, timestamp, appData.isFirstOpenAppHasChat, callback)
    }

    fun loadConfig(loadConfigReason: LoadConfigReason = LoadConfigReason.DEAFULT) {
        // Nothing is returned, so other code sees the loaded config only through the preferences
        // and the RxBus event that ConfigLoadConsumer writes.
        fetchContentConfig(loadConfigReason).subscribeIgnoringErrors()
    }

    /**
     * doOnNext applies and caches each emitted bean before downstream subscribers receive it.
     * subscribeOn moves the subscription onto the io scheduler.
     */
    fun fetchContentConfig(loadConfigReason: LoadConfigReason): Observable<ContentConfigBean> {
        return QuasaToApplication.getApplicationComponent().httpClient().fetchContentConfig()
                .doOnNext(ConfigLoadConsumer(loadConfigReason))
                .subscribeOn(Schedulers.io())
    }


    /**
     * 获取ContenConfigBean
     */
    fun getCachedContentConfig(): ContentConfigBean? {
        // Any exception while reading or parsing the stored JSON is printed, and the method
        // returns null in place of a bean.
        try {
            // user prefs
            val json = UserPreferences.contentConfigJson
            return Gsons.defaultGson().fromJson<ContentConfigBean>(json, ContentConfigBean::class.java)
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }

    }

    /**
     * 缓存ContenConfigBean
     */
    fun cacheContentConfig(configBean: ContentConfigBean) {
        // The preference is assigned only after toJson returns, so if serialization throws, the
        // previously cached JSON stays in place.
        try {
            // user prefs
            val json = Gsons.defaultGson().toJson(configBean)
            UserPreferences.contentConfigJson = json
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Carries the reason given to fetchContentConfig through to the event that is posted once the
     * config has been applied.
     */
    private class ConfigLoadConsumer(private val loadConfigReason: LoadConfigReason) : Consumer<ContentConfigBean> {
        override fun accept(t: ContentConfigBean) {
            applyConfig(t)
        }

        /**
         * The cache is written first and the bus event last, so a listener that receives the event
         * can already read every value written above.
         */
        fun applyConfig(model: ContentConfigBean) {
            // update cache
            cacheContentConfig(model)
            // app prefs
            AppPreferences.enableCosUpload = model.enableCosUpload ?: false
            // user prefs
            UserPreferences.isOpenNightNotAt = model.isNightNotAt ?: false
            // Null booleans from the server become false, and a null country becomes "".
            UserPreferences.showNotificationSettingItem = model.isSupportNotificationInSetting ?: false
            // The server value is used only while hasSettedNotification is false, so it never
            // overrides a stored choice once that flag is set. A null server value falls back to
            // true.
            if (!AppPreferences.hasSettedNotification) {
                AppPreferences.isOpenNotificationSetting = model.getSettingNotificationOpenStatus()
                        ?: true
            }
            // Stored as JSON, or as "" when JsonUtils.toJson yields null.
            AppPreferences.giftTabConfigCache = JsonUtils.toJson(model.giftTabConfig) ?: ""
            UserPreferences.canChangeCountry = model.canChangeCountry ?: false
            ShowTimesManager.setPushList(model.pushShowConfig)
            HiveLogRemoteConfig.updateConfigs(model.invalidTrackDatas)
            UserPreferences.countryCode = model.country ?: ""
            // This field and the two below are assigned as received, with no null fallback, unlike
            // the fields above.
            AppPreferences.strangerChatLimit = model.strangerChatLimitNum
            UserPreferences.userRechargeChannel = JsonUtils.toJson(model.rechargeChannel)
            AppPreferences.isShowCountryEnter = model.isShowCountryEnter
            // Wraps the reason in an ItemWrapper so that subscribers can tell which kind of load
            // finished.
            RxBus.getInstance().post(ItemWrapper(loadConfigReason))
        }
    }
}
