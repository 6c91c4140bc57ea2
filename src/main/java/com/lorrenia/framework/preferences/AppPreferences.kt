/*
 * Holds the app's settings, flags, counters, tokens, cached texts and debug switches as Kotlin
 * properties backed by one SharedPreferences store. Each var is delegated to a PrefDelegate built
 * from a key string and a default value, so every get or set of the property goes through that
 * delegate's accessors. The delegate is pointed at the store kept in the private lazy field, which
 * asks CommonPrefsProvider for it the first time the field is read rather than when the object is
 * created. Java code reaches the same singleton through instance or getInstance(). Two getters
 * work out an effective language and country from the stored choices, falling back to the device
 * locale.
 */
package com.lorrenia.framework.preferences

import android.content.SharedPreferences
import java.util.Locale

/**
 * A Kotlin object, so there is a single instance per class loader, created on first use; its
 * property initializers, including the construction of every PrefDelegate below, run once and in
 * the order they appear in the file.
 */
object AppPreferences {

    /** The same object, under the name that Java and part of the app reach it by. */
    @JvmField val instance = this

    @JvmStatic fun getInstance() = this

    /**
     * Ties the generic PreferenceDelegate to this object's store. The key and default go to the
     * base class unchanged, and the one thing added is where the SharedPreferences comes from. T
     * follows the default value, so a 0L default gives a Long property and a false default a
     * Boolean one. As a nested class inside the object, it can still read the private
     * mSharedPreferences.
     */
    class PrefDelegate<T>(key: String, defaultValue: T) : PreferenceDelegate<T>(key, defaultValue) {
        /**
         * Evaluated every time the delegate asks for the store and forwards to the lazy field, so
         * the first such request is what triggers CommonPrefsProvider.getPreferences().
         */
        override val preferences: SharedPreferences
            get() = AppPreferences.mSharedPreferences
    }

    /**
     * Built eagerly when the object is initialized, unlike the lazily fetched store below, and
     * every read returns that same AppPreferences2 instance.
     */
    val prefsHolder = AppPreferences2()

    /**
     * Kotlin's lazy uses synchronized initialization by default, so concurrent first reads from
     * several threads still call the provider only once. If the provider throws, nothing is cached
     * and the next read calls it again.
     */
    private val mSharedPreferences: SharedPreferences by lazy {
        CommonPrefsProvider.getPreferences()
    }

    /**
     * Public, read-only view of the same store for code that needs SharedPreferences directly
     * rather than a typed property; reading it forces the lazy initialization if nothing has yet.
     */
    val preferences: SharedPreferences
        get() = mSharedPreferences



    /**
     * 启动APP的总次数
     */
    var startAppCount: Long by PrefDelegate("key_start_app_count", 0L)

    /**
     * 应用当前版本
     */
    var appVersionCode: Int by PrefDelegate("app_version_code", 0)

    /** The IM client's backup server ("" for none) and whether the chats are on. */
    var imBackupHost: String by PrefDelegate("im_backup_host", "")
    /**
     * Defaults to true, so an install that never wrote this key reads the chats as on, and only an
     * explicit write of false turns them off.
     */
    var imEnabled: Boolean by PrefDelegate("im_enabled", true)

    /**
     * APP的device id
     */
    var deviceId: String by PrefDelegate("device_id", "")

    /**
     * The token and the sendToken flag below are separate keys with separate delegates. Nothing
     * here updates them together, so code that replaces the token has to set the flag in its own
     * assignment if the two are meant to agree.
     */
    var gcmToken: String by PrefDelegate("gcm_token", "")

    var sendToken: Boolean by PrefDelegate("send_token", false)

    var isPhoneFirstMccDevice: Boolean by PrefDelegate("phone_first_mcc_device", false)

    /**
     * The same token-and-flag pattern as gcmToken and sendToken, under their own mi_ keys, so the
     * two pairs never overwrite each other.
     */
    var miPushToken: String by PrefDelegate("mi_push_token", "")

    var miSendToken: Boolean by PrefDelegate("mi_send_token", false)

    /**
     * The default is an empty string, so a read cannot tell a value that was never written from
     * one written as empty.
     */
    var installReferrer: String by PrefDelegate("install_referrer", "")

    // DEBUG
    var debugCountryCode: String by PrefDelegate("DEBUG_COUNTRY_CODE", "")

    /**
     * Stored under a lower-case key while debugCountryCode above uses an upper-case one.
     * SharedPreferences compares keys exactly, case included, so each has to be kept as written to
     * reach values already stored.
     */
    var debugVersionName: String by PrefDelegate("debug_version_name", "")

    /**
     * The key is the camel-case name itself. Renaming the Kotlin property is harmless, but
     * changing this string would strand earlier saved values under the old key, and reads would
     * return the empty default.
     */
    var cachedDeeplink: String by PrefDelegate("cachedDeeplink", "")

    /**
     * 上次登陆信息
     */
    var latestUserId: String by PrefDelegate("latest_user_id", "")

    /**
     * latestUserId, latestUserAvatar, latestUsername, latestAccountType and latestAccessToken are
     * set through separate delegates. Nothing in this object groups them into one edit, so each
     * assignment is its own write, and a reader in between can see some old and some new fields.
     */
    var latestUserAvatar: String by PrefDelegate("latest_user_avatar", "")

    var latestUsername: String by PrefDelegate("latest_username", "")

    /**
     * The property's type decides the type of the stored value. Changing this Int to a Long would
     * meet values already saved as int, which SharedPreferences does not convert between types.
     */
    var latestAccountType: Int by PrefDelegate("latest_account_type", 0)

    var latestAccessToken: String by PrefDelegate("latest_access_token", "")

    var createFamilyConfirmStr: String by PrefDelegate("create_family_confirm_str", "")

    /**
     * 最近一次的通知栏权限提醒时间
     */
    var notifyCheckLastShowTime: Long by PrefDelegate("isNotifyCheckShown", 0L)

    /**
     * OAuthtoken_secret
     */
    var latestOauthTokenSecret: String by PrefDelegate("latest_oauth_token_secret", "")

    /**
     * Declared String? so the property can hold null; the explicit <String?> makes T the nullable
     * type to match. An install that never stored it reads the text [] rather than an empty
     * string.
     */
    var pushConfig: String? by PrefDelegate<String?>("push_config", "[]")

    /**
     * 持久化下载的配置信息
     */
    var logRemoteConfig: String? by PrefDelegate<String?>("log_remote_config", "")

    /**
     * The key sits in its own field and is handed to the lastLocationUploadTime delegate when that
     * delegate is built during object initialization. Assigning a new string here later does not
     * move that property to another key. The field is declared above the property so its value is
     * set first, since object properties initialize in file order.
     */
    private var locationUploadTimeKey = "location_upload_time"

    var lastLocationUploadTime: Long by PrefDelegate(locationUploadTimeKey, 0L)

    /**
     * 测试URL
     */
    var testUrl: String by PrefDelegate("TEST_URL", "")

    /**
     * 测试Domain
     */
    var testDomain: String by PrefDelegate("TEST_DOMAIN", "")

    /**
     * 测试测试环境ttt appId
     */
    var testTTTAppId: String by PrefDelegate("TEST_TTT_APP_ID", "")

    /**
     * isTestEnv, testUrl, testDomain and testTTTAppId are independent keys. Nothing in this object
     * ties them together, so setting one leaves the others as they were.
     */
    var isTestEnv: Boolean by PrefDelegate("IS_TEST_ENV", false)

    var eventTrackDebug: Boolean by PrefDelegate("EVENT_TRACK_DEBUG", false)

    /**
     * 每日签到
     */
    var skipDailyCheckIn: Boolean by PrefDelegate("skipDailyCheckIn", false)

    /**
     * 服务端短信
     */
    var serverSms: Boolean by PrefDelegate("server_sms", true)

    /**
     * 手机输入界面的顶部提示语
     */
    var phoneInputNotice: String by PrefDelegate("phoneInputNotice", "")

    /**
     * 输入手机号界面后台下发的提示话术内容
     */
    var accountKitPhoneMessage: String by PrefDelegate("account_kit_phone_message", "")

    /**
     * 测试打点URL
     */
    var eventTestTrackUrl: String by PrefDelegate("TEST_EVENT_URL", "")

    /**
     * BUGLY
     */
    var buglyDebug: Boolean by PrefDelegate("BUGLY_DEBUG", false)

    /**
     * debug 动态页开关 不同步后台
     */
    var debugTrendFeedOpen: Boolean by PrefDelegate("debugTrendFeedOpen", false)

    /**
     * debug 动态页小图开关 不同步后台 -1 表示不强制设置 其他 0为关闭小图，1为强制开启小图
     */
    var debugTrendFeedImage: Int by PrefDelegate("debugTrendFeedImage", -1)

    /**
     * debug 页面显示toast开关
     */
    var debugPageToastOpen: Boolean by PrefDelegate("debugPageToastOpen", false)

    /**
     * 测试商品是否dorp
     */
    var googlePurchaseDorp: Boolean by PrefDelegate("GOOGLE_PURCHASE_DROP", false)

    /**
     * webJs
     */
    var webJsEnable: Boolean by PrefDelegate("WEB_JS_ENABLE", false)

    /**
     * 是否展示所有的登陆方式
     */
    var showAllWays: Boolean by PrefDelegate("showAllWays", false)

    /**
     * 支持line登陆
     */
    var isSupportLineLogin: Boolean by PrefDelegate("isSupportLineLogin", false)

    var multiRoomKickEnable: Boolean by PrefDelegate("MULTI_ROOM_KICK_ENABLE", false)

    var zorroSDKTestEnvEnable: Boolean by PrefDelegate("ZORRO_SDK_TEST_ENV_ENABLE", false)

    /**
     * 动麦时检测音频上报开关
     */
    var multiRoomSeatOptimizedEnable: Boolean by PrefDelegate("MULTI_ROOM_SEAT_OPTIMIZED_ENABLE", false)

    /**
     * 系统SRC重采样开关
     */
    var resampleSysEnable: Boolean by PrefDelegate("RESAMPLE_SYS_ENABLE", false)

    /**
     * 使用服务端采样率
     * 默认为true
     */
    var useServerSampleRateEnable: Boolean by PrefDelegate("USE_SERVER_SAMPLE_ENABLE", true)

    var leakCanary: Boolean by PrefDelegate("LEAK_CANARY", false)

    var preloadTest: Boolean by PrefDelegate("PRE_LOAD", false)

    var developmentEnable: Boolean by PrefDelegate("DEVELOPMENT_ENABLE", false)

    private var quicDebugEnable: Boolean by PrefDelegate("QUIC_DEBUG_ENABLE", false)

    /**
     * 当前内容语言
     */
    var contentLanguageCode: String by PrefDelegate("content_language_code", "")

    /**
     * 系统语言是否支持多语言
     */
    var isSupportMultiple: Boolean by PrefDelegate("is_support_multiple", false)

    /**
     * Whether the room creation page offers family rooms (to a family member)
     */
    var isFamilyRoomEntryEnabled: Boolean by PrefDelegate("family_room_entry_enabled", true)

    /**
     * 客户端选中的语言
     */
    var selectLanguageCode: String by PrefDelegate("language_code", "")

    /**
     * Vip订阅主动获取数据状态 true 表示已经获取，false表示从来没获取
     */
    var vipSubscribeSyncState: Boolean by PrefDelegate("vip_subscribe_sync", true)

    /**
     * Recomputed on each read. An empty stored selectLanguageCode falls back to the language of
     * the current default locale; otherwise the stored code is returned as is. For example, a
     * stored "" on an en_US device gives "en", and a stored "hi" gives "hi" whatever the device
     * locale is. The fallback is never written back, so a later locale change shows up on the next
     * read.
     */
    val effectiveLanguage: String
        get() = if (selectLanguageCode.isEmpty()) Locale.getDefault().language else selectLanguageCode

    /**
     * The key county_code differs from the property name. Reads and writes go by the key, so it
     * has to stay unchanged to keep finding values already stored on devices.
     */
    var selectCountryCode: String by PrefDelegate("county_code", "")

    /**
     * Same fallback as effectiveLanguage, but using the locale's country: a stored "" on an en_US
     * device gives "US". Locale.getCountry returns an empty string when the default locale has no
     * country, so this getter can still yield an empty string.
     */
    val effectiveCountry: String
        get() = if (selectCountryCode.isEmpty()) Locale.getDefault().country else selectCountryCode

    /**
     * 是否是通过Deeplink方式第一次启动
     */
    var isFirstUseDeeplinkBoot: Boolean by PrefDelegate("key_is_first_use_deeplink_boot", true)


    var ktvOptTest: Boolean by PrefDelegate("ktv_opt_test", false)

    var liveStreamTypeDebug: Boolean by PrefDelegate("live_stream_type_debug", false)

    var playerShowResolution: Boolean by PrefDelegate("player_show_resolution", false)

    var vocalPCMSaveDebug: Boolean by PrefDelegate("vocal_pcm_save", false)

    var ignoreRoomLock: Boolean by PrefDelegate("ignore_room_lock", false)


    /**
     * 是否第一次弹当前界面语言选择框
     */
    var firstSelectCountryCode: Boolean by PrefDelegate("is_first_show_select_language", true)

    /**
     * 是否第一次弹lakh活动的alert
     */
    var firstShowLakhInvite: Boolean by PrefDelegate("is_first_show_lakh_invite_v2", true)

    /**
     * 是否展示过设置内容语言的弹窗
     */
    var pushShowContentLanguage: Boolean by PrefDelegate("is_push_show_content_language", false)

    /**
     * Last show time of KTV main tab badge
     */
    var ktvBadgeLastShowed: Long by PrefDelegate("ktv_badge_last_showed", 0L)

    /**
     * Showed times of ktv main tab badge
     */
    var ktvBadgeShowedTimes: Int by PrefDelegate("ktv_badge_showed_times", 0)

    /**
     * 红点出现的次数
     */
    var noAvatarDotShowCounts: Int by PrefDelegate("no_avatar_show_counts", 0)

    /**
     * 红点最后一次出现的时间
     */
    var noAvatarDotShowTime: Long by PrefDelegate("no_avatar_show_time", 0L)

    /**
     * 需要显示没有头像提示
     */
    var needShowNoAvatarDialog: Boolean by PrefDelegate("need_show_no_avatar_dialog", false)

    /**
     * 是否需要显示派对墙一键唱首单引导
     */
    var isNeedShowPartySingButtonGuide: Boolean by PrefDelegate("key_show_party_sing_button_guide", true)

    /**
     * 是否需要显示派对墙切换至目前歌曲引导
     */
    var isNeedShowPartySingQueueGuide: Boolean by PrefDelegate("key_show_party_sing_queue_guide", true)
    /**
     * 是否需要显示对唱挑战引导(主页)
     */
    var isNeedShowVocalChallengeHomeGuide: Boolean by PrefDelegate("key_show_vocal_challenge_home_guide", true)

    /**
     * 是否需要显示对唱挑战引导(挑战中心)
     */
    var isNeedShowVocalChallengeShareGuide: Boolean by PrefDelegate("key_show_vocal_challenge_share_guide", true)

    /**
     * 是否需要显示派对切换房间引导
     */
    var isNeedShowSliderChangeRoomGuide: Boolean by PrefDelegate("key_show_slider_change_room_guide", true)

    /**
     * 是否需要显示全民Live切换房间引导
     */
    var isNeedShowSliderChangeLiveRoomGuide: Boolean by PrefDelegate("key_show_slider_change_live_room_guide", true)

    /**
     * 派对分享引导弹出时间
     */
    var partyShareTipTime: Long by PrefDelegate("key_party_share_tip_time", 0L)
    /**
     * Pairs with partyShareTipTime above. The time and the count are separate keys with defaults
     * 0L and 0, written one assignment at a time, so each has to be updated on its own.
     */
    var partyShareTipCount: Int by PrefDelegate("key_party_share_tip_count", 0)

    /**
     * 派对送礼引导弹出时间
     */
    var partyGiftTipTime: Long by PrefDelegate("key_party_gift_tip_time", 0L)
    /**
     * The same time-and-count pair as the share tip, applied to the gift tip. It uses its own
     * key_party_gift_ keys, so the two counters never share state.
     */
    var partyGiftTipCount: Int by PrefDelegate("key_party_gift_tip_count", 0)

    /**
     * 是否需要显示派对历史唱首引导
     */
    var isNeedShowPartyHistoryGuide: Boolean by PrefDelegate("key_show_party_history_guide", true)

    /**
     * 是否开启锁屏歌词显示
     */
    var lockerSwitch: Boolean by PrefDelegate("key_locker_switch", false)

    /**
     * 是否由用户开启锁屏歌词显示
     */
    var lockerSwitchByUser: Boolean by PrefDelegate("key_locker_switch_by_user", false)

    /**
     * 锁屏歌词显示最后一次时间
     */
    var showRecommendLockerTime: Long by PrefDelegate("key_show_recommend_locker_time", 0L)
    /**
     * 锁屏歌词显示次数
     */
    var showRecommendLockerCount: Int by PrefDelegate("key_show_recommend_locker_count", 0)

    /**
     * 是否已经展示过开启锁屏歌词Guide
     */
    var lockerStartGuideShowed: Boolean by PrefDelegate("key_locker_start_guide_showed", false)

    /**
     * 是否已经展示过锁屏歌词播放Guide
     */
    var lockerPlayGuideShowed: Boolean by PrefDelegate("key_locker_play_guide_showed", false)

    /**
     * 上次请求未唱首列表时间
     */
    var lastRequestLibraryDataTime: Long by PrefDelegate("key_last_request_library_data_time", 0L)

    /**
     * 上次锁屏弹窗时间
     */
    var lastShowLockScreenTime: Long by PrefDelegate("key_last_show_lock_screen_time", 0L)

    /**
     * 是否需要展示视频合唱滑动弹窗引导
     */
    var showVideoCollabGuide: Boolean by PrefDelegate("key_show_video_collab_guide", true)

    /**
     * 检测升级是否支持强制
     */
    var checkUpgradeForceable: Boolean by PrefDelegate("key_check_upgrade_forceable", false)

    /**
     * 当前语言是否有语言提示
     */
    var languageHasTip: Boolean by PrefDelegate("language_has_tip", false)

    /**
     * Can Share Chat Info through Chat box
     */
    var canShareToChat: Boolean by PrefDelegate("key_share_through_chat", false)

    /**
     * 是否拉黑用户
     */
    var canUseChat: Boolean by PrefDelegate("key_can_use_chat", true)

    /**
     * 当前tab选项信息
     */
    var tabStatus: Int by PrefDelegate("key_tab_status", 10)

    /**
     * 趋势详情页面是否开启了声音
     */
    var trendPlayerSound: Boolean by PrefDelegate("key_trend_player_sound", false)

    /**
     * 是否已经展示过18＋内容
     */
    var hasShowEighteenPlusContent: Boolean by PrefDelegate("has_show_eighteen_plus_content", false)

    /**
     * Song详情页默认的Tab Index
     */
    var songDetailDefaultTabIndex: Int by PrefDelegate("key_song_detail_default_tab_index", 0)

    var collabRecommend: Boolean by PrefDelegate("key_collab_recommend", false)

    /**
     * 预加载歌词前x句的标准（“前x句”）
     */
    var firstFewSentencesNum: Int by PrefDelegate("key_first_few_senteces_num", 5)

    /**
     * 用户在动态的默认tab选项
     */
    var trendDefaultTabIndex: String by PrefDelegate("trend_tab_index", "")

    /**
     * 文件上传是否走cos
     */
    var enableCosUpload: Boolean by PrefDelegate("key_enable_cos_upload", false)

    /**
     * live ktv 配置
     */
    var liveKtvCommentConfigProfile: String by PrefDelegate("key_live_ktv_comment_config_profile", "")

    /**
     * Post Entry List
     */
    var postEntryListJson: String by PrefDelegate("key_post_entry_list", "")

    /**
     * Trend 最新 Tab 页面向右滑动展示标识
     */
    var trendSwipeGuideShowed: Boolean by PrefDelegate("trend_swipe_guide", false)

    /**
     * Trend 视频页面向右滑动展示标识
     */
    var trendVideoSwipeGuideShowed: Boolean by PrefDelegate("trend_video_swipe_guide", false)
    /**
     * 全部人唱模块 变声 已经提示
     */
    var hasShowChangTips: Boolean by PrefDelegate("tvp_change_tip", false)
    /**
     * 全部人唱模块 当前是否有 变声 提示
     */
    var isShowChangTips: Boolean by PrefDelegate("tvp_show_tip", false)
    /**
     * 印度设备已经展示过广告弹窗
     */
    var hasShowGuideForIndia: Boolean by PrefDelegate("guide_for_india", false)

    /**
     * 广告内容的对应类型
     */
    var adContentType: String by PrefDelegate("ad_content_type", "")

    /**
     * 首选内容语言
     */
    var preferContentLanguage: String by PrefDelegate("prefer_content_language", "")

    /**
     * One Link 链接中的首选内容语言
     */
    var oneLinkPreferContentLanguage: String by PrefDelegate("one_link_prefer_content_language", "")
    /**
     * 是否展示广告点击引导
     */
    var adShowGuide: Boolean by PrefDelegate("ad_show_guide", true)
    /**
     * 是否展示广告浮层引导
     */
    var floatWindowShowGuide: Boolean by PrefDelegate("float_window_show_guide", false)
    /** Whether the volume tutorial of the first-run flow was finished (LoginPromptManager). */
    var tutorialVolumeDone: Boolean by PrefDelegate("tutorial_volume_done", false)
    /**
     * 是否是Facebook进来的用户
     */
    var isFromFaceBook: Boolean by PrefDelegate("is_from_facebook", false)
    /**
     * 是否展示广告唱按钮生动化引导
     */
    var adShowSingGuide: Boolean by PrefDelegate("ad_show_sing_guide", true)
    /**
     * 易跳转的首个主页Tab
     */
    var adFirstStartMainTab: String by PrefDelegate("ad_first_start_main_tab", "")
    /**
     * 易跳转的Moment页首个Tab的id
     */
    var adFirstStartMomentTabId: Int by PrefDelegate("ad_moment_first_start_moment_tab", -1)
    /**
     * 易跳转的详情的内容ID
     */
    var adContentId: String by PrefDelegate("ad_content_id", "")
    /**
     * 易跳转的详情的歌曲ID
     */
    var adSongId: String by PrefDelegate("ad_song_id", "")

    /**
     * AD跳转的附近推荐的用户ID
     */
    var adNearbyRecommendUserId: String by PrefDelegate("ad_nearby_uid", "")

    /**
     * 是否加载过popular
     */
    var hasLoadPopular: Boolean by PrefDelegate("hasLoadPopular", false)

    /**
     * 最后一次显示登录引导时间
     */
    var lastShowLoginGuideTime: Long by PrefDelegate("show_login_guide_time", 0L)
    /**
     * 登录引导的展示次数
     */
    var loginGuideShowCount: Long by PrefDelegate("login_guide_count", 0L)
    /**
     * 最后一次登陆弹窗的时间
     */
    var loginPopupWindowShowTime: Long by PrefDelegate("login_popup_window_show_time", 0L)

    /**
     * 登陆弹窗展示次数
     */
    var loginPopupWindowShowCount: Int by PrefDelegate("login_popup_window_show_count", 0)

    /**
     * Setting页面定义为 内容推送开关的值
     */
    var isOpenNotificationSetting: Boolean by PrefDelegate("setting_content_notification", true)

    /**
     * 是否设置了推送权限
     */
    var hasSettedNotification: Boolean by PrefDelegate("guide_for_notification_set", false)

    /**
     * 是否判断了设置页各项设置的推送权限弹窗。
     */
    var hasCheckNotificationSettingItem: Boolean by PrefDelegate("setting_notification_item_check", false)

    /**
     * 设置-语言信息
     */
    var settingLanguageShowName: String by PrefDelegate("setting_lang_name", "")
    /**
     * Kept next to settingLanguageShowName under a separate key, so the app-language name and the
     * content-language name can differ and are updated independently.
     */
    var settingContentLanguageShowName: String by PrefDelegate("setting_content_lang_name", "")

    /**
     * 显示过最新的多语言引导页面
     */
    var hasShowNuxLangPage: Boolean by PrefDelegate("show_nux_lang_page", false)

    /**
     * 最后一次显示的定位推荐时间
     */
    var locationLastShowTime: Long by PrefDelegate("location_show_time", 0L)
    /**
     * 定位推荐用户弹窗的展示次数
     */
    var locationShowLimitCount: Int by PrefDelegate("location_show_limit", 0)


    /**
     * feed流点击推荐用户展示了引导
     */
    var showedContentRecommendGuide: Boolean by PrefDelegate("contentRecommendGuide", false)

    /**
     * 关闭searchUser页面推荐
     */
    var showSearchRecommendResult: Boolean by PrefDelegate("close_search_recommend_result", false)

    /**
     * 最后一次搜索结果adult user展示时间
     */
    var showSearchAdultLastTime: Long by PrefDelegate("search_adult_show_time", 0L)

    /**
     * 搜索结果adult user的展示次数
     */
    var showSearchAdultCount: Int by PrefDelegate("search_adult_show_count", 0)

    /**
     * 热门等待成人时间戳
     */
    var trendPopularWaitAdultGuideStamp: Long by PrefDelegate("trend_popular_wait_adult_guide_stamp", 0L)

    /**
     * 内容详情页默认显示全部内容
     */
    var contentActivityDisplayFullContent: Boolean by PrefDelegate("contentActivityDisplayFullContent", true)

    /**
     * 内容流内容预加载
     */
    var enablePreloadContentInFeed: Boolean by PrefDelegate("enablePreloadContentInFeed", true)

    /**
     * 打榜——对唱V2——嘉宾首次显示
     */
    var showVocalMatchControlGuideOwnerHomeByMatch: Boolean by PrefDelegate("vocalMatchControlGuideOwnerHomeFormMatch", false)

    /**
     * 打榜——对唱V2——三方嘉宾首次显示
     */
    var showVocalMatchControlGuideByOwnerHomeByFriend: Boolean by PrefDelegate("vocalMatchControlGuideOwnerHomeFormFirend", false)

    /**
     * 打榜——对唱V2——打榜主首次显示
     */
    var showVocalMatchControlGuideByTenant: Boolean by PrefDelegate("vocalMatchControlGuideTenant", false)

    /**
     * app启动时间
     */
    var singGuideShowTime: Long by PrefDelegate("appOpenTime", 0L)
    /**
     * Paired with singGuideShowTime above, whose value is stored under the key appOpenTime rather
     * than a key matching the property name. Both keys have to stay as written to read values
     * already stored.
     */
    var hadShownSingGuide: Boolean by PrefDelegate("had_shown_sing_guide", false)
    /**
     * 标记newUser引导弹窗是否弹出过
     **/
    var hadShownUserGuide: Boolean by PrefDelegate("hadShownUserGuide", false)
    /**
     * hadShownSingTabGuide1 to hadShownSingTabGuide3 are three separate flags, each false until
     * set, so marking one guide as shown has no effect on the other two.
     */
    var hadShownSingTabGuide1: Boolean by PrefDelegate("had_shown_sing_tab_guide1", false)
    /**
     * 标记官方引导是否弹出过
     **/
    var hadShownSingTabGuide2: Boolean by PrefDelegate("had_shown_sing_tab_guide2", false)
    var hadShownSingTabGuide3: Boolean by PrefDelegate("had_shown_sing_tab_guide3", false)
    /**
     * 标记超级群 日推任务的引导已经展示过
     */
    var hasShowDailyTaskGuide: Boolean by PrefDelegate("had_shown_daily_task_guide", false)
    /**
     * 超级群 上次展示群成员 日推任务 气泡时间
     */
    var lastShowDailyTaskTipTime: Long by PrefDelegate("last_task_tip_time", 0L)

    /**
     * Promotion Dialog上次请求时间
     */
    var promotionDialogLastPullTime: Long by PrefDelegate("promotionDialogLastPullTime", 0L)

    /**
     * App Promotion from Open Time
     * 首次Open的时间
     */
    var appPromotionOpenTime: Long by PrefDelegate("appPromotionOpenTime", 0L)

    /**
     * 弹窗缓存
     */
    var openPromotionDialogCache: String by PrefDelegate("openPromotionDialogCache", "[]")

    /**open弹窗数据上次展示时间**/
    var openPromotionDialogLastShowTime: Long by PrefDelegate("openPromotionDialogLastShowTime", 0L)


    /**
     * open弹窗数据当天已经展示的次数
     */
    var openPromotionDialogTodayShowTimes: Long by PrefDelegate("openPromotionDialogTodayShowTimes", 0L)

    /**
     * Defaults to "[]" like openPromotionDialogCache but under its own key, so the two caches are
     * stored and overwritten separately.
     */
    var openPromotionDialogListCache: String by PrefDelegate("openPromotionDialogListCache", "[]")

    /**
     * Plain text with an empty default; this object only stores and returns the string and does
     * not parse it.
     */
    var tailLightWeight: String by PrefDelegate("tail_light_weight", "")

    /**
     * 任务提上次展示的APP_COUNT
     */
    var lastAwardTipTime: Long by PrefDelegate("last_award_app_count", 0L)

    /**
     * 附近引导
     */
    var isNeedNearyLocationtionGuide: Boolean by PrefDelegate("has_read_guide_state", true)

    /**
     * A separate key from isNeedNearyLocationtionGuide, and both default to true, so the guide and
     * its dialog can each be switched off without touching the other.
     */
    var isNeedNearyLocationtionGuideDialog: Boolean by PrefDelegate("has_read_guide_state_dialog", true)

    // 最后一次 滑动关注时间
    var liveScrollDialogLastShowTime: Long by PrefDelegate("live_scroll_dialog_last_show_time", 0L)

    /**
     * 展示登陆页面
     */
    var showLoginPage: Boolean by PrefDelegate("show_login_page", false)

    /**
     * 是否显示跳过登陆
     */
    var showSkipLogin: Boolean by PrefDelegate("show_skip_login", true)

    /**
     * 是否显示登陆页面
     */
    var hasShowLoginPage: Boolean by PrefDelegate("has_show_login_page", false)

    /**
     * 礼物tab页缓存
     */
    var giftTabConfigCache: String by PrefDelegate("giftTabConfigCache", "")

    /**
     * 是否需要设置内容语言
     */
    var needContentLanguageSet: Boolean by PrefDelegate("need_content_language", true)

    /**
     * 需要跳转nux设置语言
     */
    var hasJump2NuxLanguageActivity: Boolean by PrefDelegate("has_jump_2_nux_language", false)

    /**
     * 是否需要显示证据
     */
    var needShowChatEvidence: Boolean by PrefDelegate("need_show_chat_evidence", true)

    /**
     * 播放评论 评论栏状态
     */
    var playCommentShowState: Boolean by PrefDelegate("play_detail_comment_state", true)

    /**
     * 上次vip播放歌曲时间
     */
    var vipTrialLastShowTime: Long by PrefDelegate("vip_trial_show_time", 0L)

    /**
     * popular协议上报展示时长
     */
    var popularShowLogDuration: Long by PrefDelegate("popular_show_log_duration", 1000L)

    /**
     * listen封面的展示时间
     */
    var listenCoverDuration: Int by PrefDelegate("listen_cover_duration", 900)

    /**
     * topic协议上报展示时长
     */
    var topicShowLogDuration: Long by PrefDelegate("topic_show_log_duration", 1000L)

    /**
     * 预览动画礼物,单机且有动画的礼物
     */
    var enablePreviewGiftAnim: Boolean by PrefDelegate("enablePreviewGiftAnim", false)

    /**
     * 推流推荐音频码率
     */
    var recommendAudioBitRate: Int by PrefDelegate("recommend_audio_bit_rate", 0)
    /**
     * 推流推荐视频码率
     */
    var recommendVideoBitRate: Int by PrefDelegate("recommend_video_bit_rate", 0)

    /**
     * 推流推荐视频码率(视频个人)
     */
    var recommendVideoFullBitRate: Int by PrefDelegate("recommend_video_full_bit_rate", 0)

    /**
     * 自动矫正音准
     */
    var isOpenCorrectAudio: Boolean by PrefDelegate("is_open_correct_audio", false)

    /**
     * 播放器是否在退到后台的时候重新初始化
     */
    var playBackgroundClose: Boolean by PrefDelegate("play_background_close", false)

    var billBoardCountry: String by PrefDelegate("bill_board_country", "")

    /**
     * One of the few text properties with a non-empty default: a fresh install reads "audio" until
     * something writes another value.
     */
    var recordType: String by PrefDelegate("record_type", "audio")

    /**
     * firebase 返回的dynamic link数据
     */
    var firebaseDynamicLink: String by PrefDelegate("qm_firebase_dynamic_link", "")

    /**
     * 标记 firebase是否首次启动
     */
    var firstFirebaseDynamicLink: Boolean by PrefDelegate("qm_is_first_firebase_dynamic_link", true)

    /**
     * 标记firebase 是否打开
     */
    var enableFirebaseDynamicLink: Boolean by PrefDelegate("qm_enable_firebase_dynamic_link", true)

    /**
     * 上次的弹出时间
     */
    var connectShowTime: Long by PrefDelegate("connect_show_time", 0L)

    /**
     * 连麦次数
     */
    var connectShowCounts: Int by PrefDelegate("connect_show_counts", 0)

    /**
     * 家族注册使用sample 资料包
     */
    var useVerifyType: Int by PrefDelegate("use_verify_type", 2)

    /**
     * 家族创建消耗金币
     */
    var familyBuildCostCoins: Int by PrefDelegate("family_build_cost_coins", 5000)

    /**
     * 点击时间
     */
    var lastContentClick: Long by PrefDelegate("last_content_click", 0L)
    /**
     * Sits beside lastContentClick above, with a Long time and a text id under two keys that are
     * written by separate assignments, so they are only in step if both are set.
     */
    var lastClickPushId: String by PrefDelegate("last_click_push_id", "")
    /**
     * 分享apk 文件路径
     */
    var shareApkFilePath: String by PrefDelegate("share_apk_file_path", "")

    /**
     * 分享apk version
     */
    var shareApkVersion: String by PrefDelegate("share_apk_version", "")

    /**
     * 分享apk file name
     */
    var shareApkFileName: String by PrefDelegate("share_apk_file_name", "")

    /**
     * 国补送礼成功
     */
    var purseMissionPushReceivedSuccess: Boolean by PrefDelegate("purse_mission_push_received_success", false)

    /**
     * 应用黑名单
     */
    var appsBlackList: String by PrefDelegate("app_black_list", "[]")

    /**
     * 应用白名单
     */
    var appsWhiteList: String by PrefDelegate("app_white_list", "[]")

    /**
     * 是否展示上麦实名收入引导
     */
    var isNeedShowPartyQuickSoloGuide: Boolean by PrefDelegate("key_show_party_quick_solo_guide", true)

    /**
     * 充值测试导流
     */
    var isPayTestBox: Boolean by PrefDelegate("is_pay_test_box", false)

    /**
     * 是否需要显示 麦克风方式选择 弹窗
     */
    var needShowMicrophoneChooseDialog: Boolean by PrefDelegate("need_show_microphone_choose_dialog", false)

    /**
     * 是否支持开启低延时模式
     */
    var isSupportSTMicrophone: Boolean by PrefDelegate("is_support_st_microphone", false)

    /**
     * 是否已经显示过 麦克风方式选择 弹窗
     */
    var hasShowMicrophoneChooseDialog: Boolean by PrefDelegate("has_show_microphone_choose_dialog", false)

    /**
     * 是否已经显示过 捕捉歌词 提示
     */
    var hasShowTrimmerLrcTip: Boolean by PrefDelegate("has_show_trimmer_lrc_tip", false)

    /**
     * email照片拉新
     */
    var emailOldUser: String by PrefDelegate("emailOldUser", "[]")
    /**
     * 是否使用年中活动首页入口
     */
    var isUseYearCeremonyMainTabIcon: Boolean by PrefDelegate("is_use_year_ceremony_main_tab_icon", false)

    /**
     * 是否支持播特殊广告时可以听VIP歌,默认false
     */
    var isSupportPlayAdVipSong: Boolean by PrefDelegate("is_support_play_ad_vip_song", false)

    /**
     * 是否是斋月模式
     */
    var isRamadanTime: Boolean by PrefDelegate("is_ramadan_time", false)

    /**
     * vip歌播放广告免费时长,默认值为0
     */
    var vipSongPlayadFreeDuration: Int by PrefDelegate("vipsong_playad_free_duration", 0)

    /**
     * 道具列表
     */
    var propsList: String by PrefDelegate("props_list", "[]")

    /**
     *  最后一次载入道具列表的时间
     */
    var lastPropsLoadTime: Long by PrefDelegate("last_props_load_time", 0L)

    /**
     * 上次头衔引导展示的时间
     */
    var familyTitleGuideLastShowTime: Long by PrefDelegate("family_title_guide_show_time", 0L)

    /**
     * 第几次展示头衔引导
     */
    var familyTitleGuideShowCount: Int by PrefDelegate("family_title_guide_show_count", 0)

    /**
     * 用户第几次进入变声ktv 页面
     */
    var enterNewContentPageTimes: Int by PrefDelegate("enter_new_content_page_times", 0)

    /**
     * 变声ktv页面 需要展示 左滑 引导
     */
    var needShowNewContentPageSwipeLeftGuide: Boolean by PrefDelegate("need_show_new_content_page_swipe_left_guide", true)

    /**
     * 变声ktv页面 需要展示 右滑 引导
     */
    var needShowNewContentPageSwipeRightGuide: Boolean by PrefDelegate("need_show_new_content_page_swipe_right_guide", true)

    /**
     * 变声ktv页面 需要展示 双击屏幕 引导
     */
    var needShowNewContentPageDoubleClickGuide: Boolean by PrefDelegate("need_show_new_content_page_double_click_guide", true)

    /**
     * 动态视频短视频尺寸9:16不生效
     */
    var disableRecordRatio_9_16: Boolean by PrefDelegate("disable_record_ratio_9_16", false)

    /**
     * 清唱打分的调整系数
     */
    var scoreRatio: Float by PrefDelegate("score_ratio", 1.0f)

    /**
     * 录制页换肤 是否显示教程
     */
    var hasShowRecordCameraGuide: Boolean by PrefDelegate("has_show_record_camera_guide", false)

    /**
     * 快唱
     */
    var hasShowRecordDuetGuide: Boolean by PrefDelegate("has_show_record_duet_guide", false)

    /**
     * Whether the record module's first-time set-up (SongNavigator.initialize) has been done.
     */
    var isRecordInitDone: Boolean by PrefDelegate("record_init_done", false)

    /**
     * 是否新的一唱
     */
    var isShowNewSingPage: Boolean by PrefDelegate("is_show_new_sing", false)

    /**
     * 是否显示 如何加入家族
     */
    var showFamilyMemberJoinRule: Boolean by PrefDelegate("show_family_member_join_rule", false)

    /**
     * 家族退入后台时 是否立即断开 前端控制
     */
    var familyBackgroundPlayControl: Boolean by PrefDelegate("family_background_play_control", false)

    /**
     * 厅/族 默认 tab 配置
     */
    var partyDefaultTab: String by PrefDelegate("party_default_tab", "")

    /**
     * 非麦主邀请上麦可聊天个数
     */
    var strangerChatLimit: Int by PrefDelegate("stranger_chat_limit", 3)

    /**
     *是否支持手机登陆，后台控制状态
     */
    var isShowPhoneLogin:Boolean  by PrefDelegate("show_phone_login",false)

    /**
     * 是否支持国家入口，后台控制状态
     */
    var isShowCountryEnter: Boolean by PrefDelegate("is_show_country_enter", false)
}
