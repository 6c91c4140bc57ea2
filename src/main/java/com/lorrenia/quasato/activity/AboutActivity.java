/*
 * Shows the app version on an about screen, opens the privacy and terms pages, and hides a
 * development entry behind a tap gesture. The development button and a device report become
 * visible when a stored preference or debug mode is on at creation, or after a fast tap streak on
 * the version text sets that preference. The report combines system build properties with three
 * sample-rate and channel-count pairs: the audio provider's current values, the server-supplied
 * recorder values and the system audio values. The bound view fields are only usable after
 * ButterKnife.bind in onCreate.
 */
package com.lorrenia.quasato.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lorrenia.config.AppConfig;
import com.lorrenia.framework.fragment.BaseActivity;
import com.lorrenia.framework.preferences.AppPreferences;
import com.lorrenia.framework.url.UrlBuilder;
import com.lorrenia.framework.utils.AppInfoUtils;
import com.lorrenia.framework.utils.LogUtils;
import com.lorrenia.framework.utils.UrlRouter;
import com.lorrenia.framework.utils.device.DevicePerformanceUtils;
import com.lorrenia.recorderinterfacelib.bean.DistortionModeBean;
import com.lorrenia.quasato.R;
import com.lorrenia.quasato.QuasaToApplication;
import com.lorrenia.quasato.audio.SystemAudioInfo;
import com.lorrenia.quasato.common.AppSettings;
import com.lorrenia.quasato.general.audio.AudioInfoProvider;
import com.lorrenia.quasato.general.recorder.effect.RecordDataUtils;
import com.lorrenia.quasato.test.develop.DevelopActivity;
import com.lorrenia.quasato.utils.AudioEngineProvider;

public class AboutActivity extends BaseActivity {
    @BindView(R.id.about_version_text)
    TextView versionText;
    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.btn_development)
    TextView mBtnDevelopment;

    /**
     * Length of the current fast-tap streak; reset to 0 on a slow tap and after each unlock.
     */
    private int clickCount;
    /**
     * Time of the previous version tap in wall-clock milliseconds; 0 until the first tap, so the
     * first tap always counts as slow and starts a streak.
     */
    private long lastClickTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        ButterKnife.bind(this);
        QuasaToApplication.getAppComponent().injectAboutActivity(this);
        versionText.setText(getString(R.string.Version) + ":" + AppInfoUtils.getVersionName());
        setSupportActionBar(mToolbar);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // The unlock is stored in AppPreferences, so later visits show the button without
        // repeating the tap streak.
        if (AppPreferences.INSTANCE.getDevelopmentEnable() || AppConfig.INSTANCE.isDebugMode()) {
            mBtnDevelopment.setVisibility(View.VISIBLE);
            versionText.setText(getString(R.string.Version) + ":" + AppInfoUtils.getVersionName() + "\n" + buildDeviceInfo());
        }
        mBtnDevelopment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AboutActivity.this, DevelopActivity.class);
                startActivity(intent);
            }
        });
    }

    // Rapid taps on the version text (less than 500 ms apart) unlock the development entry
    @OnClick(R.id.about_version_text)
    public void clickVersion() {
        long currentTime = System.currentTimeMillis();
        // A gap of exactly 500 ms still counts as fast. Trace: tap 1 resets the count to 0, taps 2
        // to 11 raise it to 10, and tap 12 unlocks, so twelve taps are needed, each within 500 ms
        // of the one before.
        if (currentTime - lastClickTime > 500) {
            lastClickTime = currentTime;
            clickCount = 0;
        } else {
            lastClickTime = currentTime;
            if (clickCount < 10) {
                clickCount++;
            } else {
                clickCount = 0;
                AppPreferences.INSTANCE.setDevelopmentEnable(true);
                mBtnDevelopment.setVisibility(View.VISIBLE);
                // This text uses getVersionDetail with no ':' separator, so it can read
                // differently from the text built in onCreate.
                versionText.setText(getString(R.string.Version) + AppInfoUtils.getVersionDetail() + "\n" + buildDeviceInfo());
            }
        }
    }

    @Override
    public String getCurrentPageName() {
        return "about";
    }

    @OnClick(R.id.rl_settings_privacy)
    public void privacyPloicy() {
        // Adds title and showNavigation=true as parameters to the configured privacy address, then
        // hands the URL to the router.
        UrlRouter.INSTANCE.openUrl(this, UrlBuilder.INSTANCE.buildUrl(AppConfig.INSTANCE.getPrivacy(), "title", getString(R.string.privacy_policy), "showNavigation", "true"));
    }

    @OnClick(R.id.rl_settings_service)
    public void termsService() {
        UrlRouter.INSTANCE.openUrl(this, UrlBuilder.INSTANCE.buildUrl(AppConfig.INSTANCE.getTerms(), "title", getString(R.string.Terms), "showNavigation", "true"));
    }

    @OnClick(R.id.rl_user_agree_layout)
    public void userAgreement() {
    }

    @OnClick(R.id.rl_about_broadcaster)
    public void broadcaterAgreement() {
    }

    /**
     * Each sample-rate and channel-count pair is turned into a DistortionModeBean, and the bean's
     * mode, rate and channels are printed. This shows whether the current, server and system
     * settings agree.
     */
    private String buildDeviceInfo() {
        StringBuilder sb = new StringBuilder("");
        int bufferSize = AudioInfoProvider.getInstance().getBufferSize();
        sb.append("Build Manufacturer : ").append(Build.MANUFACTURER).append("\n");
        sb.append("Build Model  :  ").append(Build.MODEL).append("\n");
        sb.append("Version Release  :  ").append(Build.VERSION.RELEASE).append("\n");
        sb.append("Build ID  :  ").append(Build.ID).append("\n");
        sb.append("BufferSize  :  ").append(bufferSize).append("\n");
        sb.append("Version Incremental  :  ").append(Build.VERSION.INCREMENTAL).append("\n");
        DistortionModeBean distortionModeCurrent = DistortionModeBean.build(
                AudioInfoProvider.getInstance().getSampleRate(), AudioInfoProvider.getInstance().getChannelCount());
        sb.append("Current Mode : ").append(distortionModeCurrent.getMode()).append(", Samplerate:").append(distortionModeCurrent.getSamplerate()).append(", Channels:").append(distortionModeCurrent.getChannelCount()).append("\n");
        DistortionModeBean distortionModeServer = DistortionModeBean.build(RecordDataUtils.getInstance().getSampleRateFromServer(), RecordDataUtils.getInstance().getAudioRecorderChannelCount());
        sb.append("Server Mode : ").append(distortionModeServer.getMode()).append(", Samplerate:").append(distortionModeServer.getSamplerate()).append(", Channels:").append(distortionModeServer.getChannelCount()).append("\n");
        SystemAudioInfo audioInfo = AudioEngineProvider.getSystemAudioInfo(this);
        DistortionModeBean distortionMode = DistortionModeBean.build(
                audioInfo.getSampleRate(), audioInfo.getChannelCount());
        sb.append("System Mode : ").append(distortionMode.getMode()).append(", Samplerate:").append(distortionMode.getSamplerate()).append(", Channels:").append(distortionMode.getChannelCount()).append("\n");

        sb.append("Device Performance Class: ").append(DevicePerformanceUtils.getPerformanceClass(this)).append("\n");
        // The whole report is written to the log each time it is built, both in onCreate and on
        // unlock.
        LogUtils.e("AboutActivity", "DeviceInfo = \n " + sb.toString());
        return sb.toString();
    }

}
