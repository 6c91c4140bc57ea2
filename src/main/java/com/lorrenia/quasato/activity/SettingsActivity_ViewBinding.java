/*
 * Connects a SettingsActivity to its inflated layout. The constructor looks up each required view
 * by id, stores typed references in the activity's fields, and attaches debounced click listeners
 * that forward to the activity's handler methods. Views that only carry a handler, with no
 * activity field, are kept in this object's own View fields so that unbind can detach them later.
 * unbind reverses both steps and may run only once. After it runs, the bound fields are null and
 * the views no longer call the activity.
 */
package com.lorrenia.quasato.activity;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorrenia.quasato.R;
import com.lorrenia.quasato.user.view.VipLevelView;

public class SettingsActivity_ViewBinding implements Unbinder {
    /**
     * The activity that receives the bound views. unbind sets it to null, which is how a second
     * unbind call is detected.
     */
    private SettingsActivity target;

    /**
     * This field and the View fields below hold every view that got a click listener, whether or
     * not the activity also has a field for it, because unbind needs them to remove those
     * listeners.
     */
    private View logoutView;

    private View incomeView;

    private View editProfileView;

    private View diamondsView;

    private View nobleView;

    private View notificationBarView;

    private View noblePrivateView;

    private View aboutView;

    private View clearCacheView;

    private View chatBlockListView;

    private View customerView;

    private View backView;

    private View vipView;

    private View privateAccountView;

    private View notificationSettingView;

    private View defaultSettingView;

    /**
     * Uses the window's decor view as the search root, so every id below must already be in the
     * activity's view hierarchy when this runs. Any missing id makes the first lookup that needs
     * it throw.
     */
    public SettingsActivity_ViewBinding(SettingsActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public SettingsActivity_ViewBinding(final SettingsActivity target, View source) {
        this.target = target;

        // A scratch reference reused for each clickable view: it is looked up, optionally cast
        // into an activity field, saved in this binding, then given its listener.
        View view;
        // findRequiredViewAsType throws IllegalStateException when the id is absent or the view is
        // not the given class; the quoted text names the field in that message.
        target.cacheNumTV = Utils.findRequiredViewAsType(source, R.id.tv_settings_clearcache_num, "field 'cacheNumTV'", TextView.class);
        // Looked up untyped first because the same view serves both the setttingLogoutBtn field
        // and the settingsLogout handler; castView then checks that it is a TextView.
        view = Utils.findRequiredView(source, R.id.btn_settings_logout, "field 'setttingLogoutBtn' and method 'settingsLogout'");
        target.setttingLogoutBtn = Utils.castView(view, R.id.btn_settings_logout, "field 'setttingLogoutBtn'", TextView.class);
        logoutView = view;
        // The debouncing listener drops a click that arrives before the previously accepted
        // click's re-enable step, posted to the main thread, has run, so a fast double tap calls
        // settingsLogout only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.settingsLogout();
            }
        });
        target.titleTv = Utils.findRequiredViewAsType(source, R.id.title_tv, "field 'titleTv'", TextView.class);
        target.searchIv = Utils.findRequiredViewAsType(source, R.id.search_iv, "field 'searchIv'", ImageView.class);
        target.mNobleImage = Utils.findRequiredViewAsType(source, R.id.iv_noble_user_settings, "field 'mNobleImage'", ImageView.class);
        target.mTxtNobleTips = Utils.findRequiredViewAsType(source, R.id.tv_settings_noble_tips, "field 'mTxtNobleTips'", TextView.class);
        target.mTxtVip = Utils.findRequiredViewAsType(source, R.id.tv_settings_vip, "field 'mTxtVip'", TextView.class);
        // This field is typed as VipLevelView, so the layout must use that class at this id or the
        // cast fails.
        target.mTxtVipTips = Utils.findRequiredViewAsType(source, R.id.tv_settings_vip_tips, "field 'mTxtVipTips'", VipLevelView.class);
        target.mTxtGetVipTips = Utils.findRequiredViewAsType(source, R.id.tv_settings_get_vip_tips, "field 'mTxtGetVipTips'", TextView.class);
        // Same pattern as the logout button: one lookup feeds both the RelativeLayout field and
        // the onIncomeClicked listener.
        view = Utils.findRequiredView(source, R.id.rl_settings_income, "field 'mRlIncome' and method 'onIncomeClicked'");
        target.mRlIncome = Utils.castView(view, R.id.rl_settings_income, "field 'mRlIncome'", RelativeLayout.class);
        incomeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onIncomeClicked();
            }
        });
        target.mIvDot = Utils.findRequiredViewAsType(source, R.id.iv_dot_activity_settings, "field 'mIvDot'", ImageView.class);
        target.mTvIncomeNum = Utils.findRequiredViewAsType(source, R.id.tv_settings_income_num, "field 'mTvIncomeNum'", TextView.class);
        view = Utils.findRequiredView(source, R.id.rl_settings_edit_profile, "field 'mRlEditProfile' and method 'editProfile'");
        target.mRlEditProfile = Utils.castView(view, R.id.rl_settings_edit_profile, "field 'mRlEditProfile'", RelativeLayout.class);
        editProfileView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.editProfile();
            }
        });
        view = Utils.findRequiredView(source, R.id.rl_settings_diamonds, "field 'mRlDiamonds' and method 'onDiamondsOnclicked'");
        target.mRlDiamonds = Utils.castView(view, R.id.rl_settings_diamonds, "field 'mRlDiamonds'", RelativeLayout.class);
        diamondsView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onDiamondsOnclicked();
            }
        });
        target.mTvDiamondsNum = Utils.findRequiredViewAsType(source, R.id.tv_settings_diamonds_num, "field 'mTvDiamondsNum'", TextView.class);
        target.mNobleVisiableSetLayout = Utils.findRequiredViewAsType(source, R.id.tv_settings_private_noble_account, "field 'mNobleVisiableSetLayout'", RelativeLayout.class);
        view = Utils.findRequiredView(source, R.id.rl_settings_noble, "field 'mNobleOpenLayout' and method 'onNobleClicked'");
        target.mNobleOpenLayout = Utils.castView(view, R.id.rl_settings_noble, "field 'mNobleOpenLayout'", RelativeLayout.class);
        nobleView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onNobleClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.rl_settings_notifications, "field 'mNotificationLayout' and method 'goToNotificationBarSetting'");
        target.mNotificationLayout = Utils.castView(view, R.id.rl_settings_notifications, "field 'mNotificationLayout'", RelativeLayout.class);
        notificationBarView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.goToNotificationBarSetting();
            }
        });
        // Bound as a plain View with no type check, so any widget class at this id is accepted; no
        // listener is attached to it here.
        target.mBtnDev = Utils.findRequiredView(source, R.id.btn_dev, "field 'mBtnDev'");
        target.settingAbout = Utils.findRequiredViewAsType(source, R.id.tv_settings_about, "field 'settingAbout'", TextView.class);
        target.relativeLayout = Utils.findRequiredViewAsType(source, R.id.rl_settings_set_password, "field 'relativeLayout'", RelativeLayout.class);
        // A CheckBox toggles itself inside performClick before the click listener runs, so
        // onPrivateNobleAccountChecked sees the already changed checked state. The debounce only
        // drops repeats; it does not delay the call.
        view = Utils.findRequiredView(source, R.id.cb_settings_private_noble_account, "field 'cbNoblePrivateSet' and method 'onPrivateNobleAccountChecked'");
        target.cbNoblePrivateSet = Utils.castView(view, R.id.cb_settings_private_noble_account, "field 'cbNoblePrivateSet'", CheckBox.class);
        noblePrivateView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onPrivateNobleAccountChecked();
            }
        });
        // From here on the views have handlers but no activity field, so the description names
        // only the method and the reference lives only in this binding.
        view = Utils.findRequiredView(source, R.id.rl_settings_about, "method 'about'");
        aboutView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.about();
            }
        });
        view = Utils.findRequiredView(source, R.id.rl_settings_clearcache, "method 'clickClearCache'");
        clearCacheView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickClearCache();
            }
        });
        view = Utils.findRequiredView(source, R.id.rl_settings_chatblocklist, "method 'clickChatBlockList'");
        chatBlockListView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickChatBlockList();
            }
        });
        view = Utils.findRequiredView(source, R.id.rl_settings_customer, "method 'clickCustomer'");
        customerView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickCustomer();
            }
        });
        view = Utils.findRequiredView(source, R.id.back_iv, "method 'clickBack'");
        backView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickBack();
            }
        });
        view = Utils.findRequiredView(source, R.id.rl_settings_vip, "method 'clickVip'");
        vipView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickVip();
            }
        });
        view = Utils.findRequiredView(source, R.id.rl_settings_private_account, "method 'goToPrivateAccountSetting'");
        privateAccountView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.goToPrivateAccountSetting();
            }
        });
        view = Utils.findRequiredView(source, R.id.rl_settings_notification, "method 'goToNotificationSetting'");
        notificationSettingView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.goToNotificationSetting();
            }
        });
        view = Utils.findRequiredView(source, R.id.rl_settings_default, "method 'goToDefaultSetting'");
        defaultSettingView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.goToDefaultSetting();
            }
        });
    }

    /**
     * Clears the activity's bound fields and detaches every listener the constructor set, so the
     * views stop calling back into the activity. The view fields are non-null here because a
     * constructed binding has assigned all of them.
     */
    @Override
    public void unbind() {
        SettingsActivity target = this.target;
        // A second call finds target already null and throws instead of clearing again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Nulled before the field clearing, so the binding counts as spent even if a later step
        // fails.
        this.target = null;

        // Only fields assigned in the constructor are cleared. Activity code that runs after
        // unbind will find each of these references null.
        target.cacheNumTV = null;
        target.setttingLogoutBtn = null;
        target.titleTv = null;
        target.searchIv = null;
        target.mNobleImage = null;
        target.mTxtNobleTips = null;
        target.mTxtVip = null;
        target.mTxtVipTips = null;
        target.mTxtGetVipTips = null;
        target.mRlIncome = null;
        target.mIvDot = null;
        target.mTvIncomeNum = null;
        target.mRlEditProfile = null;
        target.mRlDiamonds = null;
        target.mTvDiamondsNum = null;
        target.mNobleVisiableSetLayout = null;
        target.mNobleOpenLayout = null;
        target.mNotificationLayout = null;
        target.mBtnDev = null;
        target.settingAbout = null;
        target.relativeLayout = null;
        target.cbNoblePrivateSet = null;

        // Removing the listener releases the anonymous listener object, which holds the activity
        // through the captured target.
        logoutView.setOnClickListener(null);
        logoutView = null;
        incomeView.setOnClickListener(null);
        incomeView = null;
        editProfileView.setOnClickListener(null);
        editProfileView = null;
        diamondsView.setOnClickListener(null);
        diamondsView = null;
        nobleView.setOnClickListener(null);
        nobleView = null;
        notificationBarView.setOnClickListener(null);
        notificationBarView = null;
        noblePrivateView.setOnClickListener(null);
        noblePrivateView = null;
        aboutView.setOnClickListener(null);
        aboutView = null;
        clearCacheView.setOnClickListener(null);
        clearCacheView = null;
        chatBlockListView.setOnClickListener(null);
        chatBlockListView = null;
        customerView.setOnClickListener(null);
        customerView = null;
        backView.setOnClickListener(null);
        backView = null;
        vipView.setOnClickListener(null);
        vipView = null;
        privateAccountView.setOnClickListener(null);
        privateAccountView = null;
        notificationSettingView.setOnClickListener(null);
        notificationSettingView = null;
        defaultSettingView.setOnClickListener(null);
        defaultSettingView = null;
    }
}
