/*
 * Keeps per-user settings in a SharedPreferences file picked by the current user id, while the id
 * itself lives in the app-wide AppPreferences file. refreshPreferences opens the file for that id
 * and stores it in a private field. Every PrefValue delegate looks that field up on each access,
 * so after a user switch all PrefValue properties read and write the new file. Setting
 * currentUserId saves the id, reopens the file and drops the cached UserModel; otherwise the model
 * is parsed from JSON once and then served from memory. A few helpers build keys from a family id,
 * name or button type in the same file.
 */
package com.lorrenia.quasato.user

import android.content.Context
import android.content.SharedPreferences
import com.lorrenia.framework.preferences.AppPreferences
import com.lorrenia.framework.preferences.AppPreferences.PrefDelegate
import com.lorrenia.framework.preferences.PreferenceDelegate
import com.lorrenia.framework.utils.Gsons
import com.lorrenia.framework.utils.date.DateFormatType
import com.lorrenia.framework.utils.date.DateUtils2
import com.lorrenia.quasato.user.model.UserModel

/**
 * On first access to the object, Kotlin runs the property initializers in declaration order and
 * then the init block at the end, so every delegate exists before the first file is opened.
 */
object UserPreferences {

    /** The same object, under the names that Java and part of the app reach it by. */
    @JvmField
    val instance: UserPreferences = this

    @JvmStatic
    fun getInstance(): UserPreferences = this

    @JvmField
    val UserSettings: UserPreferences = this

    /**
     * Prefix and fallback name that refreshPreferences joins with the id to form the per-user file
     * name.
     */
    private val userKeyPrefix = "user_"
    private val defaultUserName = "default_user"
    /**
     * The open per-user file. It is null until refreshPreferences runs from init and is replaced
     * on each user switch. PrefValue and mPreferences read it.
     */
    private var preferences: SharedPreferences? = null

    /**
     * Key for albumPhotoNum. That property uses PrefDelegate instead of PrefValue, so the file it
     * touches is set by that class, not by the override in PrefValue.
     */
    private val albumPhotosNumKey = "key_album_photos_num"

    var currentUserId: String?
        set(value) {
            // The id is kept in the app-wide file because it decides which per-user file to open.
            // commit writes before returning, so refreshPreferences reads the new id back through
            // the getter.
            AppPreferences.preferences
                .edit().putString("key_current_user_id", value).commit()
            // After reopening, the cache is reset so the next userModel read parses JSON from the
            // new user's file instead of returning the previous user's model.
            refreshPreferences()
            cachedUserModel = null
            userModelCached = false
        }
        get() = AppPreferences.preferences.getString("key_current_user_id", null)

    var userModel: UserModel?
        set(value) {
            try {
                // The cache is set first, so reads see the new value even if serialization below
                // throws. Null is stored as an empty string, which the getter turns back into
                // null.
                cachedUserModel = value
                userModelCached = true
                userJson = if (value == null) "" else Gsons.defaultGson().toJson(value)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        get() {
            // The stored JSON is parsed at most once per current user. Later reads return the cached
            // object, including a cached null.
            if (userModelCached) {
                return cachedUserModel
            }
            // Set before parsing: when fromJson throws, the catch leaves null in the cache, and no
            // later read parses the same JSON again.
            userModelCached = true
            try {
                cachedUserModel = userJson.let {
                    if (it.isNullOrEmpty()) null
                    else {
                        Gsons.defaultGson().fromJson(it, UserModel::class.java)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                cachedUserModel = null
            }
            return cachedUserModel
        }

    /**
     * These are read only through userModel. After the first get or set, the stored JSON is no
     * longer consulted until the current user changes.
     */
    private var userModelCached = false
    private var cachedUserModel: UserModel? = null

    /**
     * Each PrefValue property reads and writes its key in the current per-user file. Its type
     * follows the default's literal: 0L makes userCreateOn a Long, and 0 makes accountType an Int.
     * Keep the literal's type when editing a key that already holds data.
     */
    var oauthToken by PrefValue("oauthToken", "")

    var oauthSecret by PrefValue("oauthSecret", "")

    var userCreateOn by PrefValue("userCreateOn", 0L)

    var hasShowTrendGuide by PrefValue("key_show_trend_guide", false)

    var hasShowOldUserGuide by PrefValue("key_show_old_user_guide", false)

    var hasShowPhotoTabGuide by PrefValue("key_show_photo_tab_guide", false)

    var hasPlayDetailButtonClick by PrefValue("key_click_play_detail_gift_button", false)

    var hasPlayDetailGiftGuide by PrefValue("key_show_play_detail_gift_guide", false)

    var imToken by PrefValue("im_token", "")

    /**
     * Read-only here: no setter in this object writes this key, so it only shows what is already
     * stored under it in this user's file.
     */
    val giftGuideTime: Long by PrefValue("key_gift_guide_show_time", 0L)

    val giftGuideCount: Int by PrefValue("key_gift_guide_show_count", 0)

    var playDetailShareBubbleTipCount by PrefValue("key_play_detail_share_tip_count", 0)
    var playDetailShareBubbleTipTime by PrefValue("key_play_detail_share_tip_time", 0L)

    var isNeedShowShareDot by PrefValue("key_show_share_dialog_dot", true)

    val isNeedShowPlayDetailShareDot by PrefValue("key_show_play_detail_share_dot", true)

    var accountType by PrefValue("account_type", 0)

    var registerDeviceTime by PrefValue("register_device_time", -1L)

    var miTokenRegisteredTime by PrefValue("mi_push_last_success_time", 0L)

    var isDeepLinkLoginUser by PrefValue("deep_link_login_user", false)

    var userLastShowCheckInDialogTime by PrefValue("user_last_show_check_in_dialog_time", 0L)
    var userLastEnterCheckInActTime by PrefValue("user_last_enter_check_in_act_time", 0L)
    var userLastCheckInTime by PrefValue("user_last_check_in_time", 0L)
    val userLastShowVerifyDialogTime by PrefValue("user_last_show_verify_dialog_time", 0L)
    val userVerifyCount by PrefValue("user_verify_count", 0)
    var userShowPurchaseVipDialog by PrefValue("user_show_purchase_vip_dialog", false)
    var userShowLevelUpDialog by PrefValue("user_show_level_up_dialog", false)
    var userLastShowLevelUpTime by PrefValue("user_last_show_level_up_time", 0L)
    var userShowVipPromotionCount by PrefValue("user_show_promotion_count", 0)

    var isNeedShowLangSelector by PrefValue("user_show_lang_selector", false)
    var lastCloseFamilyGuideTime by PrefValue("lastCloseFamilyGuideTime", 0L)
    val isNeedShowMyVocalDots by PrefValue("key_show_my_vocal_dots", false)
    /**
     * The default is the text of an empty JSON object. This object only stores and returns it as a
     * string.
     */
    var pushShowTimes by PrefValue("push_show_times", "{}")
    var lastPullFamilyGuideTime by PrefValue("last_pull_family_guide_time", 0L)

    var joinFamilyGuideShowTimes by PrefValue("join_family_guide_show_times", 0)
    var lastShowJoinFamilyGuideTime by PrefValue("last_show_join_family_guide_time", 0L)

    //album_num
    var albumPhotoNum: Int by PrefDelegate(albumPhotosNumKey, 0)

    var albumMovieUrl by PrefValue("key_album_movie_url", "")
    var albumMovieSmallUrl by PrefValue("key_album_movie_small_url", "")

    val abTestConfig by PrefValue("ab_test_config", "")

    val firstLaunchTab by PrefValue("user_first_launch_tab", "")

    val familyAlbumGuideHasShow by PrefValue("faimly_album_guide_has_show", false)
    val lastPushTurnDialogTime by PrefValue("last_push_turn_dialog_time", 0L)
    val pushTurnDialogCount by PrefValue("push_turn_dialog_count", 0)

    var lastPushTurnTipTime by PrefValue("last_push_turn_tip_time", 0L)
    var pushTurnTipCount by PrefValue("push_turn_tip_count", 0)
    var pushTurnTipCloseTime by PrefValue("push_turn_close_time", 0L)

    var hasClickFamilyTitleRedDot by PrefValue("has_click_family_title_red", false)
    var lastFamilyGuideDialogShowTime by PrefValue("last_family_guide_dialog_show_time", 0L)

    var lastSessionStayLevelOneTab by PrefValue("user_last_session_stay_level_one_tab", "")
    var lastSessionStayLevelTwoTab by PrefValue("user_last_session_stay_level_two_tab", "")

    var isShared by PrefValue("user_is_shared", false)

    /**
     * Backing text for userModel. It is private, so inside this object only userModel's setter
     * writes it.
     */
    private var userJson: String by PrefValue("key_user_info_json", "")

    var fromVipChargeFirstGoParty by PrefValue("charge_first_go_party", true)
    val fromVipChargeFirstGoLive by PrefValue("charge_first_go_live", true)

    var lastFailedJobId: Int by PrefValue("last_job_id", -1)

    var countryOfLoc: String by PrefValue("country_of_loc", "")
    var canChangeCountry by PrefValue("change_country", true)

    var countryCode by PrefValue("country_code", "")

    var horseInfoData by PrefValue("horse_info_data", "")

    var horseUserData by PrefValue("horse_user_data", "")
    var profileAnimInfoData by PrefValue("profile_anim_info_data", "")

    var liveCount by PrefValue("liveCount", 0)
    var gpsGuideCount by PrefValue("gps_guide_count", 0)
    var gpsLastShowTime by PrefValue("gps_last_show", 0L)

    var rewardGuideAfterLoginShowTime by PrefValue("rewardGuideAfterLoginShowTime", 0L)
    var rewardGuideAfterLoginInviteShowTimes by PrefValue("rewardGuideAfterLoginInviteShowTimes", 0L)
    var rewardGuideAfterLoginCurrentPosition by PrefValue("rewardGuideAfterLoginCurrentPosition", 0)
    var rewardGuideAfterLogintTodayShowTimes by PrefValue("rewardGuideAfterLogintodayShowTimes", 0)

    val showProfileRankRedDot: Boolean by PrefValue("key_show_profile_rank_red_dot", true)

    /**
     * 记录下点击了礼物文案
     */
    var hasClickGiftsItem: Boolean by PrefValue("key_has_click_gifts_item", false)

    /**
     * 记录下之前的个人平台排名
     */
    var profileRankLastNum: Int by PrefValue("key_profile_rank_last_num", 0)

    /**
     * 最后一次进入当日任务界面的时间
     */
    var lastEnterDailyTask: Long by PrefValue("last_enter_daily_task", 0L)

    /**
     * 个人平台排名数字的时间
     */
    val profileRankNumLastRequestTime: Long by PrefValue("profile_rank_num_last_request_time", System.currentTimeMillis())

    /**
     * 用户上次KTV大厅刷新热门时间
     */
    var partyRefreshHotTime: Long by PrefValue("party_refresh_hot_time", 0L)

    /**
     * 用户上次KTV大厅刷新多人上麦时间
     */
    var partyRefreshMultiGuestTime: Long by PrefValue("party_refresh_multi_guest_time", System.currentTimeMillis())

    /**
     * 用户上次KTV大厅刷新合唱麦时间
     */
    var partyRefreshCollabTime: Long by PrefValue("party_refresh_collab_time", 0L)
    /**
     * 用户上次KTV大厅刷新K歌房时间
     */
    var partyRefreshQueueTime: Long by PrefValue("party_refresh_queue_time", System.currentTimeMillis())
    /**
     * 用户上次KTV大厅刷新派对麦时间
     */
    var partyRefreshFriendTime: Long by PrefValue("party_refresh_friend_time", System.currentTimeMillis())

    val categoryStatus by PrefValue("key_category_status", false)//false关闭

    var trendDefaultTabId by PrefValue("trend_tab_index", 2)
    val trendLangOpen by PrefValue("trend_lang_open", false)
    val needShowNuxLangPage by PrefValue("nux_language_open", false)
    var isEighteenPlusSwitchVisible by PrefValue("eighteen_plus_content_visible", false)
    var isNvUser by PrefValue("user_is_nv", false)
    var isShowExhibitTip by PrefValue("is_show_exhibit_tip", true)
    val supportDownloading by PrefValue("support_downloading", false)
    var isVisidtorHide by PrefValue("isVisitorHide", false)

    /** The user comes into party rooms without a join line in their chat. */
    var isJoinMessageHidden by PrefValue("isJoinMessageHidden", false)
    var showNotificationSettingItem by PrefValue("setting_notification_item", false)
    var autoPlayType by PrefValue("auto_play_type", 2)

    //关注按钮登录提示
    val hasShowFollowLoginGuide by PrefValue("key_show_follow_login_guide", false)

    val contentLanguageEqApp by PrefValue("app_language_mode", true)
    val feedCardType by PrefValue("feed_card_type", 0)
    var contentConfigJson by PrefValue("key_content_config_json", "")

    val trendPopularShowAdultNotifyCount by PrefValue("trend_popular_show_adult_notify_count", 0)
    val trendPopularShowAdultNotifyStamp by PrefValue("trend_popular_show_adult_notify_stamp", 0L)
    var startMainActivityCount by PrefValue("key_start_main_activity_count", 0L)
    var latestAtUserList by PrefValue("key_latest_at_user_list", "")
    val isShowVocalFeature by PrefValue("show_sing_vocal_entry", false)
    var defaultProvinceCode by PrefValue("default_province_code", "")

    var provinceCode by PrefValue("province_code", "")

    var lastCheckInTime by PrefValue("lastCheckInTime", 0L)

    var isNeedFoldCheckInCard by PrefValue("isNeedFoldCheckInCard", true)
    var isShowCheckInDialog by PrefDelegate("isShowCheckInDialog", false)

    var otherAutoRefresh by PrefDelegate("otherAutoRefresh", false)

    /** The user's invite link, once built (voicex InviteUserActivity). */
    var inviteLink by PrefValue("invite_link", "")

    var inProvinceList by PrefValue("in_province_list", "[]")
    val singMode by PrefValue("sing_mode", 0)

    /**
     * True only when the stored sing_mode is 1. The default 0 and every other value give false.
     */
    fun isSingModeOne() = singMode == 1

    var isOpenNewCoverNotify by PrefValue("is_open_new_cover_notify", false)
    var isOpenOnlineNotify by PrefValue("is_open_online_notify", false)
    var isOpenIntiveNotify by PrefValue("is_open_intive_notify", false)
    var isOpenPopularNotify by PrefValue("is_open_popular_notify", false)
    var isOpenNightNotAt by PrefValue("is_open_night_not_at", false)
    var lastRegisterRewardGuideShowTime by PrefValue("last_register_reward_guide_show_time", 0L)

    var isPlayerFloatingWindowDefaultOpen by PrefValue("is_player_floating_window_default_open", false)

    var enableExplore by PrefValue("is_explore_open", false)

    var hasSayHiGuideShowed by PrefValue("has_say_hi_guide_show", false)

    var floatViewExpandGuide by PrefValue("float_view_expand_guide", 0L)

    /** How many times the main page was created for this user. */
    var launchCount by PrefValue("launch_count", 0L)

    // 家族动态默认显示的tab
    // 默认为-1 无效
    var familyMomentSortMode by PrefValue("family_moment_sort_mode", -1)

    /**
     * Fallback values read by getFamilyMomentDefault below.
     */
    val familyMomentDefaultSelf by PrefValue("family_feed_default_self", 0)
    val familyMomentDefaultOther by PrefValue("family_feed_default_other", 0)

    /**
     * For one's own feed, a choice saved in familyMomentSortMode wins over the self default, where
     * -1 means no choice was saved. Other users' feeds use the other default. Example: mode -1
     * with a self default of 3 gives 3 for isSelf, and mode 1 gives 1.
     */
    fun getFamilyMomentDefault(isSelf: Boolean): Int {
        return if (isSelf) {
            if (familyMomentSortMode == -1) {
                familyMomentDefaultSelf
            } else {
                familyMomentSortMode
            }
        } else {
            familyMomentDefaultOther
        }
    }

    /**
     * The same type rule holds here: the listen entries are Long through 0L, and the rest of these
     * counters are Int.
     */
    var purseMissionRegister by PrefValue("purse_mission_register", 0)
    var purseRegisterTime by PrefValue("purse_mission_register_time", 0L)
    var purseMissionPush by PrefValue("purse_mission_push", 0)
    var purseMissionSing by PrefValue("purse_mission_sing", 0)
    var purseMissionWatch by PrefValue("purse_mission_watch", 0)
    var purseMissionShare by PrefValue("purse_mission_share", 0)
    var purseMissionListen1 by PrefValue("purse_mission_listen_1", 0L)
    var purseMissionListen3 by PrefValue("purse_mission_listen_3", 0L)
    var purseMissionListen10 by PrefValue("purse_mission_listen_10", 0L)
    var purseMissionListen20 by PrefValue("purse_mission_listen_20", 0L)
    var purseMissionLevelUp3 by PrefValue("purse_mission_level_up_3", 0)
    var purseMissionLevelUp10 by PrefValue("purse_mission_level_up_10", 0)
    var purseMissionLevelUp20 by PrefValue("purse_mission_level_up_20", 0)
    var purseMissionKtv by PrefValue("purse_mission_ktv", 0)
    var purseMissionComment by PrefValue("purse_mission_comment", 0)

    var purseMissionInviteLastRefreshTime by PrefValue("purse_mission_invite_last_refresh_time", 0L)
    /**
     * The key includes the UTC date, formatted once when this object is initialised. It does not
     * roll over at midnight while the process lives, so a session that crosses a date keeps using
     * the earlier day's key.
     */
    var purseMissionListenDuration by PrefValue("purse_mission_listen_duration_${DateUtils2.formatUtc(System.currentTimeMillis(), DateFormatType.YYYYMMDD)}", "")
    var purseMissionPushTaskClicked by PrefValue("purse_mission_push_task_clicked", false)
    var gatewayToken by PrefValue("gateway_token", "")
    val isShowVipTrial by PrefValue("show_vip_trial_page", false)


    //是否显示家族权益
    var shouldShowFamilyPrivilege by PrefValue("is_show_family_privilege", true)

    /** When the family privilege guide was last shown. */
    private var lastPrivilegeGuideShowTime by PrefValue("family_privilege_guide_show_time", 0L)

    /**
     * Writes the private key with the caller's timestamp, unchanged.
     */
    fun setPrivilegeGuideShowTime(time: Long) {
        lastPrivilegeGuideShowTime = time
    }

    /** Whether the family task page is shown, when it was last visited, and whether its tasks changed. */
    private var isTaskPageShown by PrefValue("family_task_page_visible", false)
    var lastTaskPageVisitTime by PrefValue("family_task_page_visit_time", 0L)
    private var isTaskListChanged by PrefValue("family_task_list_updated", false)

    /**
     * These setters give outside code write access to private flags that it cannot read.
     */
    fun setTaskPageVisible(visible: Boolean) {
        isTaskPageShown = visible
    }

    fun setTaskPageVisitTime(time: Long) {
        lastTaskPageVisitTime = time
    }

    fun setTaskListUpdated(updated: Boolean) {
        isTaskListChanged = updated
    }

    /** The keys of the family home's shortcut buttons whose "new" tip the user has seen, one a line. */
    private var readFamilyButtons by PrefValue("read_family_buttons", "")

    /**
     * Splits the stored text on newlines and matches whole entries. For example, "share\ngift"
     * holds "gift" but not "gif". A null key returns false without reading the list.
     */
    fun isNewTipRead(key: String?): Boolean = key != null && readFamilyButtons.split("\n").contains(key)

    /**
     * Appends the key on its own line unless it is null or already present, so each key is stored
     * once: starting empty, "a" gives "a", then "b" gives "a\nb".
     */
    fun markNewTipRead(key: String?) {
        if (key != null && !isNewTipRead(key)) {
            readFamilyButtons = if (readFamilyButtons.isEmpty()) key else readFamilyButtons + "\n" + key
        }
    }
    //是否可以设置显示个性头像挂件
    val canSetProfileAnim by PrefValue("can_set_profile_anim", false)
    var isSelfShowProfileAnim by PrefValue("is_self_show_profile_anim", false)
    var isOtherShowProfileAnim by PrefValue("is_other_show_profile_anim", false)
    var lastUserRankCloseFamilyRecommend by PrefValue("last_user_rank_close_family_recommend", 0L)

    var lastListenTime by PrefValue("lastListenTime", 0L)
    var userEmail by PrefValue("userEmail", "")
    var todayAllListenTime by PrefValue("todayAllListenTime", 0)
    var isTodayReportListenTime by PrefValue("isTodayReportListenTime", false)

    var ktvMultiVoiceSingLyricUnfold by PrefValue("ktv_multi_voice_sing_lyric_unfold", true)
    var ktvMultiTurntableJoinNeverConfirm by PrefValue("ktv_multi_turntable_join_never_confirm", false)

    /**
     * These flags live under keys built from the name in the current user's file, so each user has
     * an own set. When no file is open, the read gives false.
     */
    fun isProfileRankRequested(name: String) = mPreferences?.getBoolean("profile_rank_num_last_request_time_${name}", false) ?: false

    fun markProfileRankRequested(name: String) {
        mPreferences?.edit()?.putBoolean("profile_rank_num_last_request_time_${name}", true)?.apply()
    }

    /**
     * A missing key reads as true, but the result is false when no file is open. hideChatPop
     * stores false for that family id.
     */
    fun isShowChatPop(familyId: String) = mPreferences?.getBoolean("is_show_chat_pop_${familyId}", true) ?: false

    fun hideChatPop(familyId: String) {
        mPreferences?.edit()?.putBoolean("is_show_chat_pop_${familyId}", false)?.apply()
    }

    /**
     * Same key-per-value scheme, with one flag per button type, written only as true.
     */
    fun isFamilyButtonClicked(buttonType: String) = mPreferences?.getBoolean("is_click_family_button_${buttonType}", false) ?: false

    fun markFamilyButtonClicked(buttonType: String) {
        mPreferences?.edit()?.putBoolean("is_click_family_button_${buttonType}", true)?.apply()
    }


    val recordScoreGradeLimit by PrefValue("recorder_score_grade_limit", "")
    val recordDurationLimit by PrefValue("recorder_duration_time_limit", "")
    var userRechargeChannel by PrefValue("user_recharge_channel", "")
    var shortcutMessageEnable by PrefValue("shortcut_message_enable", false)
    val lastInviteText by PrefValue("last_invite_text", "")

    var lastInviteFamilyStatus by PrefValue("lastInviteFamilyStatus", true)
    var lastInviteFansStatus by PrefValue("lastInviteFansStatus", false)


    var userFirstEnterRecordPreview by PrefValue("new_user_first_enter_post", true)
    var userFirstPostRecord by PrefValue("new_user_first_click_post", true)
    var userHasCheckFisrtPostReward by PrefValue("user_has_check_first_post_reward", false)
    var lastShowVipExpireTip by PrefValue("show_vip_expire_last_time", 0L)
    val disPreloadLyric by PrefValue("disable_preload_lyric", false)
    var lastFansCount by PrefValue("user_last_fans_count", 0)
    var lastFolloweeCount by PrefValue("user_last_followee_count", 0)
    var lastFriendsCount by PrefValue("user_last_friends_count", 0)
    var lastHideMainLevelEnterTime by PrefValue("last_hide_main_level_enter_time", 0L)

    /**
     * Read-only access to the current per-user file for the keyed helpers above and for outside
     * callers. It points to a different object after each refreshPreferences.
     */
    val mPreferences: SharedPreferences?
        get() = preferences

    // Each user gets an own preferences file; without a user id the default one is used
    fun refreshPreferences() {
        // Locks on the class object so that concurrent refreshes run one at a time. The field is
        // replaced as a whole, not edited.
        synchronized(UserPreferences::class.java) {
            UserPreferences.preferences = UserManager.getContext().getSharedPreferences(
                    userKeyPrefix + UserPreferences.currentUserId.let {
                        if (it.isNullOrBlank())
                            defaultUserName
                        else
                            it
                    },
                    Context.MODE_PRIVATE
            )
        }
    }

    /**
     * The getter fetches the current per-user file on every access, not one captured when the
     * delegate was built. The default, though, is evaluated once at construction, so defaults
     * written as System.currentTimeMillis() hold the time the object was initialised.
     */
    class PrefValue<T>(key: String, defaultValue: T) : PreferenceDelegate<T>(key, defaultValue) {
        override val preferences: SharedPreferences?
            get() = UserPreferences.preferences
    }

    /**
     * Runs after every property above is initialised and opens the file for the stored id before
     * any delegate is read.
     */
    init {
        refreshPreferences()
    }
}
