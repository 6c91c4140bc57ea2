/*
 * Runs the account settings screen. onCreate binds views, injects dependencies and starts two
 * requests: one loads the income config and the other decides whether the reset-password row is
 * shown. Their callbacks store results and update views. Most click handlers only open other
 * screens, many of them through SubSettingActivity with a numeric code. The noble-visibility
 * toggle flips the checkbox at once, shows a blocking dialog and sends an update. isNoblePrivate
 * changes only on success, and any failure puts the checkbox back. onDestroy cancels the
 * background task and closes any open dialog.
 */
package com.lorrenia.quasato.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.lorrenia.common.view.LoadingDialog;
import com.lorrenia.common.view.dialog.ProgressLoadingDialog;
import com.lorrenia.config.AppConfig;
import com.lorrenia.framework.fragment.BaseActivity;
import com.lorrenia.framework.log.EventLogger;
import com.lorrenia.framework.network.NetworkUtils;
import com.lorrenia.framework.network.converter.EmptyResponse;
import com.lorrenia.framework.network.kit.ApiSubscriber;
import com.lorrenia.framework.preferences.AppPreferences;
import com.lorrenia.framework.utils.Logger2;
import com.lorrenia.framework.utils.ResourceUtils;
import com.lorrenia.framework.utils.StringUtils;
import com.lorrenia.framework.utils.UrlRouter;
import com.lorrenia.framework.utils.rx.RxBus;
import com.lorrenia.framework.utils.rx.RxCache;
import com.lorrenia.quasato.R;
import com.lorrenia.quasato.QuasaToApplication;
import com.lorrenia.quasato.api.QuasatoApiClient;
import com.lorrenia.quasato.bean.IncomeConfigBean;
import com.lorrenia.quasato.bean.ModifyPasswordBean;
import com.lorrenia.quasato.common.AppSettings;
import com.lorrenia.quasato.common.CommonUtils;
import com.lorrenia.quasato.profile.badge.ProfileNobleInfo;
import com.lorrenia.quasato.profile.blocklist.BlockUserListActivity;
import com.lorrenia.quasato.profile.editprofile.activity.EditProfileActivity;
import com.lorrenia.quasato.test.develop.DevelopActivity;
import com.lorrenia.quasato.user.UserManager;
import com.lorrenia.quasato.user.login.phone.ui.ResetPasswordActivity;
import com.lorrenia.quasato.user.model.NobleUserVisiableModel;
import com.lorrenia.quasato.user.model.UserModel;
import com.lorrenia.quasato.user.view.VipLevelView;
import com.lorrenia.quasato.util.ProfileNavigator;
import com.lorrenia.quasato.view.LogoutDialogFragment;

import javax.inject.Inject;

public class SettingsActivity extends BaseActivity implements GoogleApiClient.OnConnectionFailedListener {

    /**
     * Used here only to send the noble-visibility update.
     */
    @Inject
    QuasatoApiClient accountApi;
    @BindView(R.id.rl_edit_profile)
    RelativeLayout mRlEditProfile;
    @BindView(R.id.img_nobel)
    ImageView mNobleImage;
    @BindView(R.id.rl_diamonds)
    RelativeLayout mRlDiamonds;
    @BindView(R.id.txt_noble_tips)
    TextView mTxtNobleTips;
    @BindView(R.id.txt_vip)
    TextView mTxtVip;
    @BindView(R.id.txt_get_vip_tips)
    TextView mTxtGetVipTips;
    @BindView(R.id.txt_vip_tips)
    VipLevelView mTxtVipTips;
    @BindView(R.id.iv_dot)
    ImageView mIvDot;
    @BindView(R.id.rl_income)
    RelativeLayout mRlIncome;
    @BindView(R.id.tv_diamonds_num)
    TextView mTvDiamondsNum;
    @BindView(R.id.tv_income_num)
    TextView mTvIncomeNum;
    @BindView(R.id.rl_ms_noble_open_layout)
    RelativeLayout mNobleOpenLayout;
    @BindView(R.id.cb_private_account)
    CheckBox cbNoblePrivateSet;

    @BindView(R.id.setting_notification_layout)
    RelativeLayout mNotificationLayout;
    @BindView(R.id.rl_noble_visible_set_layout)
    RelativeLayout mNobleVisiableSetLayout;

    @BindView(R.id.tv_about)
    TextView settingAbout;

    @BindView(R.id.searchIv)
    ImageView searchIv;
    @BindView(R.id.tvTitle)
    TextView titleTv;

    @BindView(R.id.setting_logout)
    TextView setttingLogoutBtn;
    @BindView(R.id.tvCacheNum)
    TextView cacheNumTV;

    @BindView(R.id.relativeReset)
    RelativeLayout relativeLayout;

    @BindView(R.id.btn_dev)
    View mBtnDev;

    LoadingDialog helper;

    /**
     * Both fields are injected. In the shown code only prefs is read, to record that the income
     * row was tapped.
     */
    @Inject
    AppSettings cachePrefs, prefs;

    String source = AppSettings.accompanimentDir;

    long lastTime = 0;
    long timestamp = 0;
    /**
     * Null until the income request returns. It is stored even when the response is not normal,
     * and onIncomeClicked navigates only when it holds a non-empty financeUrl.
     */
    private IncomeConfigBean incomeConfig;
    /**
     * The committed privacy state, the inverse of the user's isNobleVisiable. The checkbox can
     * show a pending value that differs from it while a request is in flight.
     */
    private boolean isNoblePrivate = false;

    private long saveLocalSize;
    /**
     * Non-null only while a visibility update is pending. It is cleared by dismissLoadingDialog.
     */
    private ProgressLoadingDialog loadingDialog;
    private AsyncTask asyncTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_settings);
        // Views are bound before injection and before any field such as cbNoblePrivateSet is
        // touched below.
        ButterKnife.bind(this);
        QuasaToApplication.getAppComponent().injectSettingsActivity(this);
        helper = new LoadingDialog(this);
        UserModel currentUser = UserManager.INSTANCE.getCurrentUser();
        // With no current user the flag stays false, so the checkbox starts unchecked.
        if (currentUser != null) {
            isNoblePrivate = !currentUser.isNobleVisiable;
        }
        cbNoblePrivateSet.setChecked(isNoblePrivate);
        EventLogger.getInstance().logPageEvent(getPageName(), "visit", "", getSourceName(), null);

        setupDevButton();

        checkResetPassword();
        QuasaToApplication.getAppComponent().getApiClient().getApiService().incomeConfig().compose(RxCache.passThroughTransformer()).subscribe(incomeCallback);
    }

    private void checkResetPassword() {
        // The row stays hidden unless the server response asks for it, so a failed or empty
        // response leaves it hidden.
        relativeLayout.setVisibility(View.GONE);
        QuasaToApplication.getAppComponent().getApiClient().getApiService().getReset().compose(RxCache.passThroughTransformer()).subscribe(new ApiSubscriber<ModifyPasswordBean>() {
            @Override
            public void onData(ModifyPasswordBean modifyPasswordBean) {
                if(modifyPasswordBean != null && modifyPasswordBean.getShow()) {
                    relativeLayout.setVisibility(View.VISIBLE);
                    // 203 is the request code passed to the reset-password launcher.
                    relativeLayout.setOnClickListener(view -> ResetPasswordActivity.Launcher.startForReset(SettingsActivity.this, 203));
                }
            }

            @Override
            public void showError(int code, String msg) {

            }

            @Override
            public void onNetworkError() {

            }

            @Override
            public void onFinish() {

            }
        });
    }

    private void setupDevButton() {
        if (AppPreferences.INSTANCE.getDevelopmentEnable() || AppConfig.INSTANCE.isDebugMode()) {
            mBtnDev.setVisibility(View.VISIBLE);
            mBtnDev.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(SettingsActivity.this, DevelopActivity.class);
                    startActivity(intent);
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the logout button reflects a login state that may have changed
        // in another screen.
        refreshSettings((IncomeConfigBean) null);
    }

    private void refreshSettings(IncomeConfigBean config) {
        String aboutString = ResourceUtils.getString(R.string.About) + " " + ResourceUtils.getString(R.string.app_name);
        settingAbout.setText(aboutString);

        searchIv.setVisibility(View.INVISIBLE);

        titleTv.setText(R.string.Setting);

        if (UserManager.INSTANCE.isLoggedIn()) {
            // The logout button is visible only when a user is logged in.
            setttingLogoutBtn.setVisibility(View.VISIBLE);
        } else {
            setttingLogoutBtn.setVisibility(View.GONE);
        }
    }


    @Override
    protected void onDestroy() {
        // The task is cancelled only if it exists and has not already been cancelled.
        if (null != asyncTask && !asyncTask.isCancelled()) {
            asyncTask.cancel(true);
        }
        // The dialog is closed before destruction so a pending update's dialog does not outlive
        // the activity window.
        dismissLoadingDialog();
        super.onDestroy();
    }

    @OnClick({R.id.rl_income, R.id.rl_ms_noble_open_layout})
    public void onIncomeClicked() {
        mIvDot.setVisibility(View.GONE);
        prefs.setClickIncome(true);
        if (incomeConfig != null && incomeConfig.data != null && !TextUtils.isEmpty(incomeConfig.data.financeUrl)) {
            ProfileNavigator.openFinancePage(this, incomeConfig.data.financeUrl);
        }
    }

    @OnClick(R.id.rl_ms_noble_big)
    public void onNobleClicked() {
        UserModel userModel = UserManager.INSTANCE.getCurrentUser();
        // Navigation needs a current user, a noble model and a non-empty URL. If any is missing
        // the tap does nothing.
        if (userModel != null && userModel.nobleUserModel != null && !StringUtils.isEmpty(userModel.nobleUserModel.nobleUrl))
            UrlRouter.INSTANCE.openUrl(this, UserManager.INSTANCE.getCurrentUser().nobleUserModel.nobleUrl);
    }

    @OnClick({R.id.rl_diamonds, R.id.rl_diamonds_small_layout})
    public void onDiamondsOnclicked() {
        ProfileNavigator.openWallet(this, 2);
    }

    @OnClick(R.id.rl_edit_profile)
    public void editProfile() {
        EditProfileActivity.start(this, UserManager.INSTANCE.getCurrentUser());
    }

    @OnClick(R.id.tv_about)
    public void about() {
        startActivity(new Intent(this, AboutActivity.class));
    }

    @OnClick(R.id.setting_clear_cache)
    public void clickClearCache() {
        Intent intent = new Intent(this, ClearCacheActivity.class);
        // saveLocalSize is forwarded to the clear-cache screen as an extra.
        intent.putExtra("saveLocalSize", saveLocalSize);
        startActivity(intent);
    }

    @OnClick(R.id.tv_black_list)
    public void clickChatBlockList() {
        startActivity(new Intent(this, BlockUserListActivity.class));
    }

    @OnClick(R.id.tv_customer_service)
    public void clickCustomer() {
        SubSettingActivity.Launcher.start(this, 103);
    }

    @OnClick(R.id.back_arrow_iv)
    public void clickBack() {
        finish();
    }

    @OnClick(R.id.setting_logout)
    public void settingsLogout() {
        showLogoutDialog();
    }

    @OnClick(R.id.txt_vip)
    public void clickVip() {
        if(UserManager.INSTANCE.isVip()) {
            AlreadyVipActivity.start(this);
        } else {
            ProfileNavigator.openVipPage(this);
        }
    }

    @OnClick(R.id.rl_private_account)
    public void goToPrivateAccountSetting() {
        SubSettingActivity.Launcher.start(this, 101);
    }

    @OnClick(R.id.rl_ms_voice_call)
    public void goToNotificationSetting() {
        SubSettingActivity.Launcher.start(this, 105);
    }

    @OnClick(R.id.rl_ms_default)
    public void goToDefaultSetting() {
        SubSettingActivity.Launcher.start(this, 102);
    }

    @OnClick(R.id.rl_phone_ring)
    public void goToNotificationBarSetting() {
        // Records that the notification item was checked before opening the sub-setting screen
        // with code 104.
        AppPreferences.INSTANCE.setHasCheckNotificationSettingItem(true);
        SubSettingActivity.Launcher.start(this, 104);
    }

    private void showLogoutDialog() {
        LogoutDialogFragment.show(this);
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Logger2.warn("google logout connection failed");
    }

    @OnClick(R.id.rl_ms_noble_visible_set)
    public void onPrivateNobleAccountChecked() {
        // The checkbox is flipped first, as an optimistic update. For example, if isNoblePrivate
        // is false the box becomes checked and an update for private=true is sent. Offline, the
        // box goes back to unchecked and no request is made.
        cbNoblePrivateSet.setChecked(!isNoblePrivate);
        if (!NetworkUtils.INSTANCE.isNetworkAvailable()) {
            CommonUtils.showToast(this, getString(R.string.no_network_connection));
            cbNoblePrivateSet.setChecked(isNoblePrivate);
            return;
        }
        // The dialog cannot be cancelled by the user. It is closed from the request callback's
        // onFinish.
        showLoadingDialog();
        changeNoblePrivate(!isNoblePrivate);
    }

    private void showLoadingDialog() {
        loadingDialog = new ProgressLoadingDialog(this);
        loadingDialog.setCancelable(false);
        loadingDialog.show();
    }

    private void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    private void changeNoblePrivate(final boolean isPrivate) {
        final String successStr = getString(R.string.private_account_changed_success);
        final String failedStr = getString(R.string.private_account_changed_failed);
        final UserModel userModel = UserManager.INSTANCE.getCurrentUser();
        // Private maps to 0 and visible maps to 1. For example, isPrivate true sends 0.
        NobleUserVisiableModel nobleVisiableModel = new NobleUserVisiableModel(isPrivate ? 0 : 1);
        ApiSubscriber userUpdateObserver = new ApiSubscriber<EmptyResponse>() {
            @Override
            public void onData(EmptyResponse controlResultBean) {
                // The new state is committed to both the user model and isNoblePrivate only when a
                // user exists. The success toast is shown in either case.
                if (userModel != null) {
                    userModel.isNobleVisiable = !isPrivate;
                    isNoblePrivate = isPrivate;
                }
                CommonUtils.showToast(SettingsActivity.this, successStr);
                if (userModel != null && userModel.nobleUserModel != null) {
                    // Posts the user's noble status and image on the bus so subscribers elsewhere
                    // can refresh their noble display.
                    RxBus.getInstance().post(new ProfileNobleInfo(userModel.isNoble, userModel.nobleUserModel.nobleImage));
                }
            }

            @Override
            public void onFinish() {
                // Closes the dialog opened by onPrivateNobleAccountChecked and clears the field.
                dismissLoadingDialog();
            }

            @Override
            public void showError(int errorCode, String errorMessage) {
                CommonUtils.showToast(SettingsActivity.this, failedStr);
                // Puts the checkbox back to the last committed state, because isNoblePrivate was
                // never changed on failure.
                cbNoblePrivateSet.setChecked(isNoblePrivate);
            }

            @Override
            public void onNetworkError() {
                CommonUtils.showToast(SettingsActivity.this, failedStr);
                cbNoblePrivateSet.setChecked(isNoblePrivate);
            }
        };
        accountApi.setNobleUserVisible(nobleVisiableModel, userUpdateObserver);
    }

    @Override
    public String getPageName() {
        return "setting";
    }

    /**
     * Built when the activity object is constructed, so it already exists when onCreate subscribes
     * it to the income request.
     */
    private ApiSubscriber incomeCallback = new ApiSubscriber<IncomeConfigBean>() {
        @Override
        public void onData(IncomeConfigBean i) {
            onSuccess(i);
        }

        public void onSuccess(IncomeConfigBean s) {
            incomeConfig = s;
            // A null or non-normal config is still stored in incomeConfig, but the screen is not
            // refreshed for it.
            if (incomeConfig == null || !incomeConfig.isNormal()) {
                return;
            }
            refreshSettings(incomeConfig);
        }

        @Override
        public void onFinish() {
            Logger2.info("onFinish.");
        }

        @Override
        public void showError(int errorCode, String errorMessage) {
            // Errors are only logged. incomeConfig keeps whatever it held before, which is null if
            // no response has arrived.
            Logger2.info("onApiError code:" + errorCode + ", message:" + errorMessage);
        }

        @Override
        public void onNetworkError() {
            Logger2.info("onNetError.");
        }
    };

}
