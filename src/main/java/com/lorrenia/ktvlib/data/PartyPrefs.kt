/*
 * Stores party-room flags, counters, timestamps and the background volume as persistent settings
 * on one singleton. Each public var hands its reads and writes to a delegate built from a key and
 * a default, and the default's literal fixes the type, so 0 gives Int and 0L gives Long. Every
 * PartyPref uses the lazily opened party_store file, while the two PrefValue delegates come from a
 * separate helper.
 */
package com.lorrenia.ktvlib.data

import android.content.Context
import android.content.SharedPreferences
import com.lorrenia.framework.App
import com.lorrenia.framework.preferences.PreferenceDelegate
import com.lorrenia.quasato.user.UserPreferences.PrefValue

object PartyPrefs {
    /**
     * These keys are read only when the delegates below are built, so reassigning one later would
     * not move an existing delegate to a new key.
     */
    private var partyGuardianGuideKey = "key_show_party_guardian_guide"
    private var tipPageScrollKey = "key_tip_page_scroll"
    var turntableGuideKey = "key_is_need_show_turntable_guide"
        private set

    class PartyPref<T>(key: String, default: T) : PreferenceDelegate<T>(key, default) {
        /**
         * This getter runs on every access and points every PartyPref at the one shared
         * party_store file.
         */
        override val preferences: SharedPreferences get() = mSharedPreferences
    }

    /**
     * The file opens on first use rather than when the object loads, so App.INSTANCE must be set
     * before any PartyPref property is touched.
     */
    val mSharedPreferences: SharedPreferences by lazy { App.INSTANCE.getSharedPreferences("party_store", Context.MODE_PRIVATE) }

    private val partyGuardianGuidePref: PrefValue<Boolean> = PrefValue(partyGuardianGuideKey, true)
    private val tipPageScrollPref: PrefValue<Long> = PrefValue(tipPageScrollKey, 0L)

    private val floatWindowRefuseCountPref = PartyPref("float_window_permission_refuse_count", 0)
    private val floatWindowRefuseTimePref = PartyPref("float_window_permission_refuse_time", 0L)
    //是否需要展示送礼挑战tip时间
    private val giftChallengeTipTimePref = PartyPref("key_party_gift_challenge_tip_time", 0L)
    //展示送礼挑战tip提醒总
    private val giftChallengeTipCountPref = PartyPref("key_party_gift_challenge_tip_count", 0)
    //侧边栏是否展示挑战标识
    private val drawerGiftChallengeFlagPref = PartyPref("key_drawer_show_gift_challenge_flag", true)
    //加入家族提示用户是否点击加入
    private val clickedJoinFamilyTipsPref = PartyPref("key_is_clicked_join_family_tips", false)
    //上次家族提示展示时间
    private val lastShowJoinFamilyTipsPref = PartyPref("key_last_show_join_family_tips_time", 0L)
    //转盘是否可以指引
    private val turntableGuidePref = PartyPref(turntableGuideKey, true)
    private val roomBackgroundVolumePref = PartyPref("KEY_ROOM_BACKGROUND_VOLUME", 60)
    private val foldJoinMessagePref = PartyPref("key_fold_join_message", true)

    var isNeedShowPartyGuardianGuide by partyGuardianGuidePref
    var tipPageScrollTime by tipPageScrollPref
    var floatWindowPermissionRefuseCount by floatWindowRefuseCountPref
    var floatWindowPermissionRefuseTime by floatWindowRefuseTimePref
    var partyGiftChallengeTipTime by giftChallengeTipTimePref
    var partyGiftChalllengeTipCount by giftChallengeTipCountPref
    var isShowDrawerGiftChallengeFlag by drawerGiftChallengeFlagPref
    var isClickedJoinFamilyTips by clickedJoinFamilyTipsPref
    var lastShowJoinFamilyTipsTime by lastShowJoinFamilyTipsPref
    var isNeedShowTurntableGuide by turntableGuidePref
    var roomBackgroundVolume by roomBackgroundVolumePref
    var isFoldJoinMessage by foldJoinMessagePref

    //拒绝次数少于3次且距上次拒绝超过一天时可再次请求悬浮窗权限
    fun canShowFloatWindowPermissionRequest(): Boolean {
        if (floatWindowPermissionRefuseCount < 3) {
            val currentTimeMillis = System.currentTimeMillis()
            // A stored time of 0L means no refusal is recorded yet; otherwise more than 86400000
            // ms must have passed. For example, count 2 with the last refusal 25 hours ago returns
            // true, while count 3 returns false whatever the time.
            if (floatWindowPermissionRefuseTime == 0L || currentTimeMillis - floatWindowPermissionRefuseTime > 86400000) {
                return true
            }
        }
        return false
    }

}
