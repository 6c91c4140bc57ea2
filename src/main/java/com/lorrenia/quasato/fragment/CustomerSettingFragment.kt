/*
 * Builds the customer settings page: it inflates the layout, hides rows based on app config flags
 * and the remote verification config, then wires each row to open a web page or send feedback
 * mail. Most rows go through UrlRouter with a URL from UrlBuilder that adds a localized title and
 * showNavigation=true. The singer-verification, feedback and translation rows call WebPage.start
 * directly. Each click handler runs only while the fragment has an activity, so a tap after
 * detachment does nothing.
 */
package com.lorrenia.quasato.fragment

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.lorrenia.config.AppConfig
import com.lorrenia.framework.fragment.BaseFragment2
import com.lorrenia.framework.url.UrlBuilder
import com.lorrenia.framework.utils.DeviceUtils
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ScreenUtils2
import com.lorrenia.framework.utils.UrlRouter
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.quasato.R
import com.lorrenia.quasato.bean.ConfigBean
import com.lorrenia.quasato.bean.ContentConfigBean
import com.lorrenia.quasato.common.CommonUtils
import com.lorrenia.quasato.config.ConfigManager
import com.lorrenia.quasato.general.utils.FeedbackMailer
import com.lorrenia.quasato.user.UserManager
import com.lorrenia.quasato.web.WebPage

class CustomerSettingFragment : BaseFragment2() {

    /**
     * Row views resolved through the bindView delegate; they are first touched in onViewCreated,
     * after onCreateView has returned the inflated layout.
     */
    private val mLayRequestSong: View by bindView(R.id.rl_settings_reqsong)
    private val mLayGetSong: View by bindView(R.id.rl_settings_getsong)
    private val mLayGetFaq: View by bindView(R.id.rl_settings_faq)
    private val mLayFeedback: View by bindView(R.id.rl_settings_feedback)
    private val mLayTranslation: View by bindView(R.id.rl_settings_translation)
    private val mApplyforVerficationSinger: View by bindView(R.id.rl_settings_applyforverficationsinger)


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.customer_sub_setting, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupVisibility()
        setupClickListeners()
    }

    private fun setupVisibility() {
        // Either optional feature flag hides both song rows, while the translation row is hidden
        // whatever the flags say.
        if (AppConfig.isOptionalFeatureB() || AppConfig.isOptionalFeatureC()) {
            mLayRequestSong.visibility = View.GONE
            mLayGetSong.visibility = View.GONE
        }

        updateVerifyEntry()
        mLayTranslation.visibility = View.GONE
    }

    /**
     * Reads the verification flag and apply URL from ConfigManager.appData, defaulting to false
     * and empty; the singer entry is shown only when build returns a bean whose flag is true, and
     * hidden when build returns null or the flag is false.
     */
    private fun updateVerifyEntry() {
        (ConfigBean.VerifyConfigBean.build(
            ConfigManager.appData.getBoolean("verify_verifySingerFlag", false),
            ConfigManager.appData.getString("verify_applyVerifyUrl", "")))?.let {
            if (it.isVerifySingerFlag) {
                mApplyforVerficationSinger.visibility = View.VISIBLE
            } else {
                mApplyforVerficationSinger.visibility = View.GONE
            }
        } ?: run {
            mApplyforVerficationSinger.visibility = View.GONE
        }
    }

    private fun setupClickListeners() {
        mLayRequestSong.setOnClickListener {
            activity?.let {
                UrlRouter.openUrl(it, UrlBuilder.buildUrl("https://m.karaoke.example/v/search-song/feedback",
                        "title", getString(R.string.request_a_song),
                        "showNavigation", "true"))
            }

        }

        mLayGetSong.setOnClickListener {
            activity?.let {
                UrlRouter.openUrl(it, UrlBuilder.buildUrl("https://m.karaoke.example/v/original-song?showBar=1&showNavigation=true&new=true",
                        "title", getString(R.string.get_the_original_songs),
                        "showNavigation", "true"))
            }
        }

        mApplyforVerficationSinger.setOnClickListener {
            // The apply URL is read again at click time rather than reused from updateVerifyEntry;
            // an empty value falls back to the fixed site root.
            val applyUrl = ConfigManager.appData.getString("verify_applyVerifyUrl", "")
            activity?.let { WebPage.start(it, if (TextUtils.isEmpty(applyUrl)) "https://m.karaoke.example/#/" else applyUrl) }
        }

        mLayGetFaq.setOnClickListener {
            activity?.let {
                // The FAQ base URL comes from AppConfig, and UrlBuilder appends the localized
                // title and showNavigation.
                UrlRouter.openUrl(it, UrlBuilder.buildUrl(AppConfig.getFaq(),
                        "title", getString(R.string.FAQ),
                        "showNavigation", "true"))
            }

        }

        mLayFeedback.setOnClickListener {
            // A non-empty feedBackH5Url from the cached content config wins; a null cache or a
            // null or empty URL falls through to the mail path, since TextUtils.isEmpty treats
            // null as empty.
            val cacheContentConfig: ContentConfigBean? = ConfigManager.getCachedContentConfig()
            var contentConfigUrl: String? = null
            cacheContentConfig?.let { contentConfigUrl = cacheContentConfig.feedBackH5Url }
            if (!TextUtils.isEmpty(contentConfigUrl)) {
                activity?.let {
                    WebPage.start(it, contentConfigUrl)
                }

            } else {
                val sb = StringBuilder()
                // The second string passed to the mailer is the localized intro and user-info
                // headings, followed by labelled uid, device model and OS version.
                val deviceInfoBuilder = StringBuilder()
                deviceInfoBuilder.append(getString(R.string.feedback_new_content))
                deviceInfoBuilder.append(getString(R.string.feedback_user_info))
                deviceInfoBuilder.append(getString(R.string.feedback_user_uid)).append(UserManager.getCurrentUserId()).append(getString(R.string.feedback_user_phone_model)).append(DeviceUtils.getDeviceModel()).append(getString(R.string.feedback_user_system_version)).append(ScreenUtils2.getOsVersion())
                val deviceInfo = deviceInfoBuilder.toString()
                // The first string joins app name, platform and two version values; for example,
                // name Q, version name 1.2 and app version 120 give Q_Android_1.2_120.
                sb.append(ResourceUtils.getString(R.string.app_name))
                sb.append("_Android_")
                sb.append(ScreenUtils2.getVersionName())
                sb.append("_")
                sb.append(CommonUtils.getAppVersion())
                activity?.let { FeedbackMailer.sendFeedback(it, sb.toString(), deviceInfo) }
            }
        }

        mLayTranslation.setOnClickListener {
            activity?.let { WebPage.start(it, "https://m.karaoke.example/a/translation-feedback?showBar=1&showNavigation=true&new=true") }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
