/*
 * Connects AboutActivity's bound fields and click handlers to views in its layout. The constructor
 * looks up each required view, stores it in the activity's fields, and attaches debouncing click
 * listeners that call the matching handler methods. Each clickable view is also kept here, so
 * unbind can remove its listener and clear the activity's fields. unbind works once; a second call
 * throws.
 */
package com.lorrenia.quasato.activity;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorrenia.quasato.R;

public class AboutActivity_ViewBinding implements Unbinder {
    private AboutActivity target;

    private View versionClickView;
    private View privacyClickView;
    private View serviceClickView;
    private View userAgreementClickView;
    private View broadcasterClickView;

    public AboutActivity_ViewBinding(AboutActivity target) {
        // Uses the window's decor view as the search root, so the content view must already be
        // set, as it is in onCreate before ButterKnife.bind.
        this(target, target.getWindow().getDecorView());
    }

    public AboutActivity_ViewBinding(final AboutActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws when the id is absent. The description string only names the
        // field and method in that error.
        view = Utils.findRequiredView(source, R.id.about_version_text, "field 'versionText' and method 'clickVersion'");
        // The version view is both a field and a click target, so it is looked up once, cast for
        // the field and kept for listener removal.
        target.versionText = Utils.castView(view, R.id.about_version_text, "field 'versionText'", TextView.class);
        versionClickView = view;
        // The debouncing listener drops a click that arrives before the previous one has been
        // handled on the main thread. Slower taps still reach clickVersion one by one for the
        // streak count.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickVersion();
            }
        });
        // The toolbar and development button get no listener here; onCreate attaches their click
        // handling directly.
        target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
        target.mBtnDevelopment = Utils.findRequiredViewAsType(source, R.id.btn_development, "field 'mBtnDevelopment'", TextView.class);
        view = Utils.findRequiredView(source, R.id.rl_settings_privacy, "method 'privacyPloicy'");
        privacyClickView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.privacyPloicy();
            }
        });
        view = Utils.findRequiredView(source, R.id.rl_settings_service, "method 'termsService'");
        serviceClickView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.termsService();
            }
        });
        view = Utils.findRequiredView(source, R.id.rl_user_agree_layout, "method 'userAgreement'");
        userAgreementClickView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.userAgreement();
            }
        });
        view = Utils.findRequiredView(source, R.id.rl_about_broadcaster, "method 'broadcaterAgreement'");
        broadcasterClickView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.broadcaterAgreement();
            }
        });
    }

    @Override
    public void unbind() {
        AboutActivity target = this.target;
        // Clearing target first makes any later unbind call fail with this exception rather than
        // run twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // After this, any activity code that touches these fields sees null.
        target.versionText = null;
        target.mToolbar = null;
        target.mBtnDevelopment = null;

        // Removing each listener drops the anonymous class that holds the activity, and nulling
        // the stored views releases them.
        versionClickView.setOnClickListener(null);
        versionClickView = null;
        privacyClickView.setOnClickListener(null);
        privacyClickView = null;
        serviceClickView.setOnClickListener(null);
        serviceClickView = null;
        userAgreementClickView.setOnClickListener(null);
        userAgreementClickView = null;
        broadcasterClickView.setOnClickListener(null);
        broadcasterClickView = null;
    }
}
