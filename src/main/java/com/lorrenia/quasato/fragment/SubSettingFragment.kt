/*
 * Shows the app's settings screen and keeps each control in step with stored preferences. When the
 * view is created, the country row, language label and checkboxes are filled from preferences, the
 * locker controller and the recorder singleton. Only after that is the fragment attached as the
 * change listener for seven checkboxes. Each later toggle is routed by view id in onCheckedChanged
 * to a helper. The helper either writes a local setting or logs an event. For the two profile
 * animation boxes, it sends both values to the server and stores them only when the request
 * succeeds.
 */
package com.lorrenia.quasato.fragment

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.TextView
import com.afollestad.materialdialogs.MaterialDialog
import com.lorrenia.config.AppConfig
import com.lorrenia.framework.fragment.BaseFragment2
import com.lorrenia.framework.state.StateManager
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.framework.network.converter.EmptyResponse
import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.framework.preferences.AppPreferences
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ToastUtils
import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.framework.utils.rx.RxCache
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.quasato.R
import com.lorrenia.quasato.QuasaToApplication
import com.lorrenia.quasato.activity.CountryActivity
import com.lorrenia.quasato.api.QuasatoApiClient
import com.lorrenia.quasato.common.AppSettings
import com.lorrenia.quasato.config.ConfigManager
import com.lorrenia.quasato.api.ApiCallbackBase
import com.lorrenia.quasato.bean.ConfigBean
import com.lorrenia.quasato.util.AppConfigManager
import com.lorrenia.quasato.country.CountryUtils
import com.lorrenia.quasato.general.event.UserModelHolder
import com.lorrenia.quasato.general.recorder.effect.RecordDataUtils
import com.lorrenia.quasato.language.SelectLanguageAct
import com.lorrenia.quasato.locker.LockerController
import com.lorrenia.quasato.profile.bean.ProfileAnimShowBeans
import com.lorrenia.quasato.user.UserManager
import com.lorrenia.quasato.user.UserPreferences

/**
 * Acts as the one OnCheckedChangeListener for all of its checkboxes, so every toggle arrives in
 * onCheckedChanged and is told apart by view id.
 */
class SubSettingFragment : BaseFragment2(), CompoundButton.OnCheckedChangeListener {
    private val mLayCountry: View by bindView(R.id.rl_settings_country)
    private val mCountry: TextView by bindView(R.id.settings_country_name)
    private val mLanguage: TextView by bindView(R.id.settings_lang_name)
    private val mLayContainerLanguage: LinearLayout by bindView(R.id.linear_display_language)
    private val mLinearChangeContentLanguage: View by bindView(R.id.change_content_language)
    private val mTVSettingsLangContent: TextView by bindView(R.id.settings_lang_content)
    private val mRLEarback: View by bindView(R.id.rl_settings_earback)
    private val cbEarBack: CheckBox by bindView(R.id.cb_settings_earback)
    private val cbLocker: CheckBox by bindView(R.id.cb_settings_locker)
    /**
     * This box is not given a stored value when the view is created, and its toggles only produce
     * a log event.
     */
    private val cbPlayer: CheckBox by bindView(R.id.cb_settings_player_float)
    private val mLayAutoPlay: View by bindView(R.id.rl_settings_auto_play_control)
    private val mCbSettingsShortcut: CheckBox by bindView(R.id.cb_settings_shortcut)
    private val cbDelayTest: CheckBox by bindView(R.id.cb_settings_delay_test)
    private val mRlDelayTest: View by bindView(R.id.rl_settings_delay_test)
    private val cbProfileSelfShow: CheckBox by bindView(R.id.cb_settings_profile_anim_self_show)
    private val mRlProfileSelfShow: View by bindView(R.id.rl_settings_profile_anim_self_show)
    private val cbProfileOtherShow: CheckBox by bindView(R.id.cb_settings_profile_anim_other_show)
    private val mRlProfileOtherShow: View by bindView(R.id.rl_settings_profile_anim_other_show)
    private val mRlSettingsShortcut: View by bindView(R.id.rl_settings_shortcut)
    private val smAppDataUtils: AppSettings by lazy {
        AppSettings.getInstance()
    }
    private val mLocker: LockerController by lazy {
        QuasaToApplication.getApplicationComponent().locker
    }
    /**
     * Resolved when the fragment is constructed, unlike the two lazy fields above, which resolve
     * on first use.
     */
    private val apiService: QuasatoApiClient = QuasaToApplication.getApplicationComponent().api()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.default_sub_setting, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupClickListeners()
        // the boxes show the stored choices, then report each change to onCheckedChanged
        cbEarBack.isChecked = RecordDataUtils.getInstance().isNeedEarback
        cbLocker.isChecked = mLocker.isLockerEnabled()
        cbDelayTest.isChecked = smAppDataUtils.isOpenDelayTest
        mCbSettingsShortcut.isChecked = UserPreferences.shortcutMessageEnable
        // Uses the same helper that the profile save's onFinish calls to restore both boxes.
        syncProfileCheckBoxes()
        listOf(cbDelayTest, cbEarBack, cbLocker, cbPlayer, mCbSettingsShortcut, cbProfileOtherShow, cbProfileSelfShow)
                .forEach { it.setOnCheckedChangeListener(this) }
    }

    private fun setupClickListeners() {
        // The row is shown or removed once per view creation and is not rechecked later on this
        // screen.
        mLayCountry.visibility = if (isCountryHidden()) View.GONE else View.VISIBLE
        refreshLanguageUi()
        // With no stored country code, the name label is left as it is and a config fetch starts
        // instead. A failed fetch is ignored, and a successful one is handed to AppConfigManager.
        if (TextUtils.isEmpty(UserPreferences.countryCode)) {
            ConfigManager.fetchConfig(object : ApiCallbackBase<ConfigBean>() {
                override fun onSuccess(data: ConfigBean) = AppConfigManager.applyConfig(data)
                override fun onError(errMsg: String) = Unit
            })
        } else {
            // The stored code is looked up in the country map built from the application context
            // to get the name that is shown.
            mCountry.text = CountryUtils.getCountryName(CountryUtils.getCountryMap(QuasaToApplication.getAppContext()), UserPreferences.countryCode)
        }
        mLayCountry.setOnClickListener { _ ->
            if (UserPreferences.canChangeCountry) {
                activity?.let { startActivity(Intent(it, CountryActivity::class.java)) }
            } else {
                this.showUnmodifyCountryDialog()
            }
        }
        // The language picker needs a host activity, so with none attached the click does nothing.
        mLayContainerLanguage.setOnClickListener { _ ->
            SelectLanguageAct.start(activity ?: return@setOnClickListener)
        }
    }

    private fun refreshLanguageUi() {
        // Every call shows the language row and hides the content-language row, whatever their
        // earlier state.
        mLayContainerLanguage.visibility = View.VISIBLE
        mLinearChangeContentLanguage.visibility = View.GONE
        // An empty stored display name falls back to the default-language string resource.
        mLanguage.text = if (AppPreferences.settingLanguageShowName.isEmpty()) {
            ResourceUtils.getString(R.string.language_default)
        } else {
            AppPreferences.settingLanguageShowName
        }
    }

    private fun syncProfileCheckBoxes() {
        cbProfileSelfShow.isChecked = UserPreferences.isSelfShowProfileAnim
        cbProfileOtherShow.isChecked = UserPreferences.isOtherShowProfileAnim
    }

    private fun showUnmodifyCountryDialog() {
        activity?.let { context ->
            MaterialDialog.Builder(context).apply {
                title(ResourceUtils.getString(R.string.modify_country_title))
                content(ResourceUtils.getString(R.string.unmodify_country_content_new))
                positiveText(ResourceUtils.getString(R.string.unmodify_btn_msg))
                // The dialog cannot be dismissed by back press or an outside touch, so the
                // positive button is the way to close it.
                cancelable(false)
                autoDismiss(true)
                onPositive { dialog, _ ->
                    dialog.dismiss()
                }
                show()
            }
        }
    }

    /**
     * 是否要隐藏Country 选项
     */
    private fun isCountryHidden(): Boolean {
        // Any one of the three conditions hides the row. For example, both AppConfig checks
        // returning false while isShowCountryEnter is false still gives true, and the row becomes
        // GONE.
        return AppConfig.isCountryEntryDisabled() || AppConfig.isCountryEntryHidden() || !AppPreferences.isShowCountryEnter
    }

    /**
     * 开启耳返
     */
    private fun setEarbackEnabled(isChecked: Boolean) {
        // The user's choice is marked as such before the flag changes, in both directions.
        RecordDataUtils.getInstance().markEarbackSetByUser()
        RecordDataUtils.getInstance().isNeedEarback = isChecked
    }

    /**
     * 开启锁屏提示
     */
    private fun setLockerEnabled(isShowLockerEnabled: Boolean) {
        mLocker.setLockerEnabled(isShowLockerEnabled)
    }

    /**
     * 悬浮球开关状态统计
     */
    private fun logFloatingStatus(isChecked: Boolean) {
        // The status goes out as the string "1" when checked and "0" when unchecked, logged under
        // the page name that StateManager currently holds.
        val params = mutableMapOf<String, Any?>()
        if (isChecked) {
            params["status"] = "1"
        } else {
            params["status"] = "0"
        }
        EventLogger.getInstance().logEvent(StateManager.getInstance().currentPage, "floating", null, params)
    }

    /**
     * 开启延迟测试功能
     */
    private fun setDelayTestEnabled(isShowDelayTestEnabled: Boolean) {
        smAppDataUtils.setOpenDelayTest(isShowDelayTestEnabled)
    }

    /**
     * 保存个人资料动画设置
     *
     * @param isSelf 是否是自己的
     */
    private fun saveProfileAnimSetting(isSelf: Boolean) {
        // Both boxes are read when the call is made, so each request sends the full pair even if
        // only one box changed. For example, checking self while other is unchecked sends (true,
        // false).
        val isShowProfileSelf = cbProfileSelfShow.isChecked
        val isShowProfileOther = cbProfileOtherShow.isChecked
        val subscriber = object : ApiSubscriber<EmptyResponse>() {
            // Preferences are written only here, after the server accepts the change. The
            // event-bus post carrying the current user goes out only when the self box started the
            // save.
            override fun onSuccess(model: EmptyResponse) {
                UserPreferences.isSelfShowProfileAnim = isShowProfileSelf
                if (isSelf) {
                    RxBus.getInstance().post(UserModelHolder(UserManager.getCurrentUser()))
                }
                UserPreferences.isOtherShowProfileAnim = isShowProfileOther
                ToastUtils.showToastResId(R.string.setting_profile_anim_success)
            }

            override fun onFinish() {
                // Resets both boxes from preferences once the request ends, so after a rejected
                // request they show the last saved pair again. This is skipped when the fragment
                // is no longer added.
                if (isAdded) {
                    syncProfileCheckBoxes()
                }
            }

            override fun onNetworkError() {

            }

            override fun showError(errCode: Int, errMessage: String?) {
                // A server error without a message shows the generic unknown-error text instead.
                ToastUtils.showToast(errMessage ?: ResourceUtils.getString(R.string.tip_unknown_error))
            }
        }
        // The request goes through the pass-through cache transformer before the subscriber above
        // receives its result.
        apiService.api().setProfileVipAnim(ProfileAnimShowBeans(isShowProfileSelf, isShowProfileOther))
                .compose(RxCache.passThroughTransformer())
                .subscribe(subscriber)
    }

    override fun onCheckedChanged(compoundButton: CompoundButton?, isChecked: Boolean) {
        // A null button maps to -1, which matches no branch, so that event is dropped.
        when (compoundButton?.id ?: -1) {
            R.id.cb_settings_delay_test -> setDelayTestEnabled(isChecked)
            R.id.cb_settings_earback -> setEarbackEnabled(isChecked)
            R.id.cb_settings_locker -> setLockerEnabled(isChecked)
            // The floating-player box writes no setting and only records the toggle.
            R.id.cb_settings_player_float -> logFloatingStatus(isChecked)
            // The shortcut setting is written straight to preferences, with no server call.
            R.id.cb_settings_shortcut -> UserPreferences.shortcutMessageEnable = isChecked
            R.id.cb_settings_profile_anim_other_show -> saveProfileAnimSetting(false)
            R.id.cb_settings_profile_anim_self_show -> saveProfileAnimSetting(true)
        }
    }
}
