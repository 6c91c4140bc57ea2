/*
 * Wraps the "quasato" preferences file with typed put and get helpers, and builds JSON-cached
 * beans on top of them through JsonUtils. For most beans, saving null writes "" and reading ""
 * gives null. getInstance lazily creates the single instance, which takes the application context
 * from CommonUtils and deletes the cached upgrade keys. The static init() sets up storage
 * directories and does not need the instance. Some values, such as the recharge channel, media
 * bean and locale, live only in memory on the instance.
 */
package com.lorrenia.quasato.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.text.TextUtils;

import com.appsflyer.AppsFlyerLib;
import com.lorrenia.config.AppConfig;
import com.lorrenia.framework.utils.FileUtils;
import com.lorrenia.framework.utils.JsonUtils;
import com.google.gson.reflect.TypeToken;
import com.lorrenia.framework.utils.StringUtils;
import com.lorrenia.quasato.R;
import com.lorrenia.quasato.bean.ConfigBean;
import com.lorrenia.quasato.bean.RechargeChannel;
import com.lorrenia.quasato.bean.UpgradeRemindInfo;
import com.lorrenia.quasato.discover.bean.CountryBean;
import com.lorrenia.quasato.general.bean.SMMediaBean;
import com.lorrenia.quasato.locker.domain.model.LockConfig;
import com.lorrenia.quasato.share.model.ShareCountModel;
import com.lorrenia.quasato.user.UserManager;
import com.lorrenia.quasato.user.UserPreferences;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Process-wide holder for the "quasato" preferences file, in-memory session values and static
 * storage paths.
 */
public class AppSettings {

    public static final int[] topDrawables = {
            R.drawable.top_drawable1,
            R.drawable.top_drawable2,
            R.drawable.top_drawable3,
            R.drawable.top_drawable4
    };

    private static AppSettings instance = null;
    /**
     * Set from the context each time the instance is built; it stays "" until then.
     */
    private static String packageName = "";

    public Context context;

    private RechargeChannel rechargeChannel;
    private SMMediaBean mediaBean;
    private Locale locale;

    /**
     * Needs QuasaToApplication's context to be ready. Because clearUpgradeCache runs here, the
     * upgrade_* keys last only until the singleton is first created in a new process.
     */
    private AppSettings() {
        context = CommonUtils.getContext();
        packageName = context.getPackageName();

        clearUpgradeCache();
    }

    /**
     * The method is synchronized so two threads on their first call cannot build two instances. A
     * second instance would also clear the upgrade keys again.
     */
    public static synchronized AppSettings getInstance() {
        if (instance == null) {
            instance = new AppSettings();
        }
        return instance;
    }

    private void clearUpgradeCache() {
        remove("is_upgrade");
        remove("upgrade_force");
        remove("upgrade_title");
        remove("upgrade_content");
        remove("upgrade_link");
        remove("upgrade_version");
    }

    public SharedPreferences getPrefs() {
        // Mode 0 is Context.MODE_PRIVATE. Every helper in this class reads and writes this one
        // file by name.
        return context.getSharedPreferences("quasato", 0);
    }

    /**
     * apply() writes to disk in the background. putLong, putBoolean and remove use commit()
     * instead, which blocks the calling thread until the write completes.
     */
    public void putString(String key, String value) {
        getPrefs().edit().putString(key, value).apply();
    }

    public void putInt(String key, int value) {
        getPrefs().edit().putInt(key, value).apply();
    }

    public void putLong(String key, long value) {
        getPrefs().edit().putLong(key, value).commit();
    }

    public void putBoolean(String key, boolean value) {
        getPrefs().edit().putBoolean(key, value).commit();
    }

    public String getString(String key, String defaultValue) {
        return getPrefs().getString(key, defaultValue);
    }

    public int getInt(String key, int defaultValue) {
        return getPrefs().getInt(key, defaultValue);
    }

    public long getLong(String key, long defaultValue) {
        return getPrefs().getLong(key, defaultValue);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return getPrefs().getBoolean(key, defaultValue);
    }

    public void remove(String key) {
        // remove commits synchronously, so clearUpgradeCache and clearUserSession each do one
        // blocking write per key.
        getPrefs().edit().remove(key).commit();
    }

    @Deprecated
    public String getUserId() {
        return UserManager.instance.getUserId();
    }

    public String getUserToken() {
        return UserManager.instance.getUserToken();
    }

    @Deprecated
    public boolean isCurrentUser(String userId) {
        return !TextUtils.isEmpty(userId) && userId
                .equals(UserManager.instance.getUserId());
    }

    ///////////////////////////////////////////////////////////////////////////
    // 分享次数统计
    ///////////////////////////////////////////////////////////////////////////
    public void saveShareCounts(ArrayList<ShareCountModel> shareCountModels) {
        // A null list is stored as "", and getShareCounts then reads it back as null.
        putString("share_count", shareCountModels != null ? JsonUtils.toJson(shareCountModels) : "");
    }

    public ArrayList<ShareCountModel> getShareCounts() {
        String cache = getString("share_count", "");
        if (!TextUtils.isEmpty(cache)) {
            // TypeToken.getParameterized gives Gson the full ArrayList<ShareCountModel> type, so
            // the elements come back as ShareCountModel objects rather than generic maps.
            return JsonUtils.fromJson(cache, TypeToken.getParameterized(ArrayList.class, ShareCountModel.class).getType());
        }
        return null;
    }

    public long getContactsUploadTime() {
        // Returns 0 when no upload time has been stored.
        return getLong("contacts_upload_time", 0);
    }

    public void setContactsUploadTime(long contactsUploadTime) {
        putLong("contacts_upload_time", contactsUploadTime);
    }

    /** The publish task that the upload service is working on (-1 when none). */
    public void setCurrentUploadId(long currentUploadId) {
        putLong("current_upload_id", currentUploadId);
    }

    @Deprecated
    public boolean isLoggedIn() {
        return UserManager.instance.isLoggedIn();
    }

    /**
     * Deletes nine session and social-login keys, each with its own blocking commit. Keys that
     * were never set are simply absent afterwards.
     */
    public void clearUserSession() {
        remove("sessionId");
        remove("useId");
        remove("userName");
        remove("facebook_token");
        remove("userAccountType");
        remove("oauth_token");
        remove("oauth_token_secret");
        remove("facebook_find_friend_userid");
        remove("facebook_find_friend_token");
    }

    /**
     * These paths stay null until init() has run.
     */
    public static String externalStoragePath;
    public static String baseDir;
    public static String accompanimentDir;
    public static String recordingDir;
    public static String crashDir;

    /**
     * baseDir is the external storage root plus AppConfig's relative path. recordingDir is derived
     * from it but is not created here. accompanimentDir lives in internal storage and crashDir in
     * the app-specific external files directory.
     */
    public static void init() {
        externalStoragePath = Environment.getExternalStorageDirectory().getPath();
        baseDir = externalStoragePath + AppConfig.INSTANCE.getExternalStoragePath();
        recordingDir = baseDir + "/Recording";
        FileUtils.createDirectory(baseDir);

        accompanimentDir = CommonUtils.getContext().getFilesDir() + "/accopaniment";
        FileUtils.createDirectory(accompanimentDir);

        crashDir = CommonUtils.getContext().getExternalFilesDir(null) + "/Crash";
        FileUtils.createDirectory(crashDir);

        createNoMediaFile();
    }

    private static void createNoMediaFile() {
        // A .nomedia file in the app-specific external files directory stops the media scanner
        // from indexing files there. A failed create is swallowed, so init() never throws for it.
        File file = new File(CommonUtils.getContext().getExternalFilesDir(null), ".nomedia");
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
            }
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // 获取更新信息
    ///////////////////////////////////////////////////////////////////////////

    public void saveUpgradeInfo(ConfigBean.UpgradeBean upgradeBean) {
        // A null bean clears the entry by storing "", and getUpgradeInfo then returns null.
        putString("upgrade_info", upgradeBean != null ? JsonUtils.toJson(upgradeBean) : "");
    }

    public ConfigBean.UpgradeBean getUpgradeInfo() {
        String cache = getString("upgrade_info", "");
        if (!TextUtils.isEmpty(cache)) {
            return JsonUtils.fromJson(cache,
                    ConfigBean.UpgradeBean.class);
        }
        return null;
    }

    ///////////////////////////////////////////////////////////////////////////
    // 获取锁屏配置
    ///////////////////////////////////////////////////////////////////////////

    public void saveLockConfig(LockConfig lockConfig) {
        putString("locker_config", lockConfig != null ? JsonUtils.toJson(lockConfig) : "");
    }

    public LockConfig getLockConfig() {
        String cache = getString("locker_config", "");
        if (!TextUtils.isEmpty(cache)) {
            return JsonUtils.fromJson(cache,
                    LockConfig.class);
        }
        return null;
    }

    ///////////////////////////////////////////////////////////////////////////
    // 获取升级提示配置
    ///////////////////////////////////////////////////////////////////////////

    public void saveUpgradeRemindInfo(UpgradeRemindInfo upgradeRemindInfo) {
        putString("upgrade_remind_nfo", upgradeRemindInfo != null ? JsonUtils.toJson(upgradeRemindInfo) : "");
    }

    /**
     * Never returns null: it falls back to a new default UpgradeRemindInfo when nothing is stored
     * or parsing gives null. The key "upgrade_remind_nfo" must match the one in
     * saveUpgradeRemindInfo exactly.
     */
    public UpgradeRemindInfo getUpgradeRemindInfo() {
        UpgradeRemindInfo upgradeRemindInfo = null;
        String cache = getString("upgrade_remind_nfo", "");
        if (!TextUtils.isEmpty(cache)) {
            upgradeRemindInfo = JsonUtils.fromJson(cache, UpgradeRemindInfo.class);
        }
        if (upgradeRemindInfo == null) {
            upgradeRemindInfo = new UpgradeRemindInfo();
        }
        return upgradeRemindInfo;
    }


    ///////////////////////////////////////////////////////////////////////////
    // 用户余额相关请求
    ///////////////////////////////////////////////////////////////////////////

    public boolean isDirectRecharge() {
        // True only when a channel is stored and its recharge type is 1.
        rechargeChannel = loadRechargeChannel();
        return rechargeChannel != null && rechargeChannel.getRechargeType() == 1;
    }

    public String getRechargeUrl() {
        rechargeChannel = loadRechargeChannel();
        if(rechargeChannel != null) {
            return rechargeChannel.getUrl();
        } else {
            return "";
        }
    }

    /**
     * Parses the channel only while the cached field is null. After the first successful parse,
     * later changes in UserPreferences are not seen until the field is reset.
     */
    private RechargeChannel loadRechargeChannel() {
        String json = UserPreferences.INSTANCE.getUserRechargeChannel();
        if (rechargeChannel == null && !StringUtils.isEmpty(json)) {
            rechargeChannel = JsonUtils.fromJson(json, RechargeChannel.class);
        }
        return rechargeChannel;
    }

    public String getAppsFlyerUid() {
        try {
            // Any exception from the AppsFlyer lookup is printed and turned into null.
            return AppsFlyerLib.getInstance().getAppsFlyerUID(CommonUtils.getContext());
        }
        catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }

    /**
     * On a cache miss it calls CommonUtils.getGaId, which throws on the main thread. So the first
     * call must run on a worker thread. A failed lookup stores "", so the next call tries again.
     */
    public String getOrCreateGaid() {
        String gaid = getString("gaid", "");
        if (TextUtils.isEmpty(gaid)) {
            gaid = CommonUtils.getGaId();
            putString("gaid", gaid);
        }
        return gaid;
    }

    public String getGaid() {
        return getString("gaid", "");
    }

    /**
     * The read and write are separate calls, so concurrent increments can lose a count.
     */
    public void incrementLoginCount() {
        long loginCount = getLong("login_count", 0);
        putLong("login_count", loginCount + 1);
    }

    public SMMediaBean getMediaBean() {
        return mediaBean;
    }

    public void setMediaBean(SMMediaBean mediaBean) {
        this.mediaBean = mediaBean;
    }

    public void saveTestUrlArray(String arrayString) {
        // Uses commit, unlike putString, so it blocks until the value is written.
        getPrefs().edit().putString("TEST_URL_ARRAY_KEY", arrayString).commit();
    }

    public String getTestUrlArray() {
        return getPrefs().getString("TEST_URL_ARRAY_KEY", "");
    }

    public long getLastFailedPublishId() {
        // Returns -1 when no failed publish has been recorded.
        return getLong("last_failed_publish_id", -1);
    }

    public void setLastFailedPublishId(long id) {
        putLong("last_failed_publish_id", id);
    }

    public void setOpenDelayTest(boolean isOpen){
        putBoolean("key_is_open_delay_test",isOpen);
    }

    public boolean isOpenDelayTest(){
        return getBoolean("key_is_open_delay_test", false);
    }

    public void saveChartCountry(CountryBean bean) {
        putString("chart_country", JsonUtils.toJson(bean));
    }

    public CountryBean getChartCountry() {
        String json = getString("chart_country", "");
        if(!TextUtils.isEmpty(json)) {
            return JsonUtils.fromJson(json, CountryBean.class);
        } else {
            return null;
        }
    }

    public void setClickIncome(boolean isClickIncome) {
        putBoolean("is_click_income", isClickIncome);
    }

    public void setClickIncomeSetting(boolean isClickIncome) {
        putBoolean("is_click_income_setting", isClickIncome);
    }

    public boolean isClickIncomeSetting() {
        return getBoolean("is_click_income_setting", false);
    }

    public boolean isFirstOpenAppHasChat(){
        // Defaults to true while the key has never been written; this class has no setter for it.
        return getBoolean("is_first_openapp_has_chat",true);
    }

    public Locale getLocale() {
        return locale;
    }

    public void setLocale(Locale locale) {
        this.locale = locale;
    }

    public void saveString(String key, String value) {
        putString(key, value);
    }

    /**
     * Returns "" rather than null for a missing key.
     */
    public String getStringValue(String key) {
        return getString(key, "");
    }

    public int getAudioRecorderChannelCount() {
        // Defaults to one channel when nothing has been stored.
        return getInt("key_audio_recorder_channel_count", 1);
    }

    public void saveCosCredential(String cosCredential) {
        putString("key_credential_of_upload_by_cos", cosCredential);
    }

    public String getCosCredential() {
        // Defaults to null, unlike getStringValue, which gives "".
        return getString("key_credential_of_upload_by_cos", null);
    }
}
