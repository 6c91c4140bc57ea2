/*
 * Full-screen dialog shown when a VIP song is about to be sung, offering either VIP recharge or a
 * rewarded ad. The companion's show stores the song on the new instance, puts the log source and
 * reward callback in shared companion fields, then displays the dialog. When the view is created
 * it wires the close, recharge and ad controls and asks AdProviderHelper for a rewarded ad. With
 * no ad it plays the song at once through SongPlayHelper, flagged as coming from the ad so this
 * dialog does not open again, and closes. Clicking the ad row reports the click, prepares the ad
 * and, once rewarded, shows a loading dialog.
 */
package com.lorrenia.quasato.rewardad

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.lorrenia.common.view.dialog.LoadingDialog
import com.lorrenia.framework.fragment.mvp.MvpFragment
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.framework.log.source.LogSource
import com.lorrenia.framework.preferences.AppPreferences
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ScreenUtils
import com.lorrenia.framework.utils.ext.showAllowingStateLoss
import com.lorrenia.quasato.AdProviderHelper
import com.lorrenia.quasato.R
import com.lorrenia.quasato.general.bean.SMMediaBean
import com.lorrenia.quasato.rewarded.RewardType
import com.lorrenia.quasato.rewarded.RewardedAd
import com.lorrenia.quasato.rewarded.RewardedAdCallbackAdapter
import com.lorrenia.quasato.rewarded.callback.RewardCallback
import com.lorrenia.quasato.songcache.SongPlayHelper
import com.lorrenia.quasato.user.UserManager

/**
 * 购买窗口
 *
 */
class VipSongAdDialog : MvpFragment<BaseVipSongAdPresenter, VipSongAdView>(), VipSongAdView {

    private lateinit var closeView: View
    private lateinit var vipRechargeView: View
    private lateinit var rewardAdView: View
    private lateinit var rewardAdText: TextView

    /**
     * Song to play or buy; show sets it before display, and it is passed on to recharge and
     * playback.
     */
    var media: SMMediaBean? = null

    /**
     * Created lazily by showRewardAdFor and set back to null when it is dismissed, so the next
     * call builds a new one.
     */
    private var loadingDialog: LoadingDialog? = null

    /**
     * Null when no ad config exists for the sing window; the ad row's click handler then does
     * nothing.
     */
    private var rewardAd: RewardedAd? = null

    companion object {
        /**
         * Companion fields are shared by every instance, so each call to show overwrites the
         * values left by the previous dialog.
         */
        var pageLogger: LogSource? = null
        private var rewardAdSource: RewardCallback? = null

        fun newInstance(): VipSongAdDialog {
            return VipSongAdDialog()
        }

        /**
         * Returns without showing anything when activity is null; the fragment tag is the class's
         * simple name.
         */
        fun show(activity: FragmentActivity?, media: SMMediaBean?, pageLogger: LogSource?,
                 rewardAdSource: RewardCallback? = null) {
            activity ?: return
            val dialog = newInstance()
            dialog.media = media
            this.pageLogger = pageLogger
            this.rewardAdSource = rewardAdSource
            dialog.showAllowingStateLoss(activity.supportFragmentManager, VipSongAdDialog::class.java.simpleName)
        }

    }

    override fun createPresenter(): BaseVipSongAdPresenter = VipSongAdPresenter()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // A transparent window background means only the inflated layout is drawn.
        dialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog!!.window!!.setWindowAnimations(R.style.FragmentDialogAlphaAnimation)
        return inflater.inflate(R.layout.dialog_vip_song_ad, container, false)
    }

    override fun onStart() {
        // Sizes the window to the full screen width and height before the base start runs.
        dialog!!.window!!.setLayout(ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight())
        super.onStart()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        closeView = view.findViewById(R.id.iv_close)
        vipRechargeView = view.findViewById(R.id.cv_vip_recharge_btn)
        rewardAdView = view.findViewById(R.id.ly_reward_ad)
        rewardAdText = view.findViewById(R.id.tv_reward_ad_content)

        closeView.setOnClickListener {
            dismiss()
        }
        vipRechargeView.setOnClickListener {
            val map = HashMap<String, Any>(2)
            map["index"] = "sing_window"
            EventLogger.getInstance().log("sing_window", "vip_window", "", map)
            SongPlayHelper.openVipRecharge(activity!!, media)

            dismiss()
        }
        // Fills the ad label with the free duration stored in AppPreferences.
        rewardAdText.text = ResourceUtils.getString(R.string.watch_video_to_sing_song, AppPreferences.vipSongPlayadFreeDuration)
        rewardAdView.setOnClickListener {
            rewardAd?.run {
                // An ad that is neither available nor rewarded is released and its show is
                // reported again before it is prepared below.
                if (!isAvailable() && !isRewarded()) {
                    release()
                    AdProviderHelper.reportAdShow(this, "sing_window")
                }

                // A rewarded ad gets the loading dialog; the ad is still prepared and the click is
                // reported afterwards.
                if (isRewarded()) {
                    showRewardAdFor(activity, this)
                }

                activity?.let { prepare(it) }
                AdProviderHelper.reportAdClick(this, "sing_window")
            }
        }

        // Needs a non-null activity here and loads a new ad on every view creation.
        rewardAd = loadRewardAd(activity!!, media, pageLogger)
        // With an ad, release is called and a show is reported for the sing window. With none, the
        // song plays with the ad flag true, so if checkPlayable still fails it opens recharge
        // instead of this dialog.
        rewardAd?.run {
            release()
            AdProviderHelper.reportAdShow(this, "sing_window")
        }
            ?: run {
                // 没有广告，直接播
                SongPlayHelper.playSongWithOptions(activity, media, pageLogger, true)
                dismiss()
            }

    }

    /**
     * Returns null when AdProviderHelper has no config for the sing window key. Otherwise it tags
     * the config with the window name and the current user id, then creates the provider with an
     * empty callback adapter.
     */
    private fun loadRewardAd(activity: Activity, media: SMMediaBean?, logSource: LogSource?): RewardedAd? {
        var ad: RewardedAd? = null
        AdProviderHelper.findAdConfig(RewardType.SING_WINDOW.key)?.apply {
            customData = "sing_window"
            userId = UserManager.getUserId()
            ad = AdProviderHelper.createAdProvider(this, object : RewardedAdCallbackAdapter() {

            })
        }


        return ad
    }

    /**
     * Does nothing without an activity and reuses a pending loading dialog. On dismissal a
     * rewarded ad is reset and the reference is cleared.
     */
    private fun showRewardAdFor(activity: Activity?, rewardAd: RewardedAd) {
        if (activity == null)
            return

        if (loadingDialog == null) {
            loadingDialog = LoadingDialog(activity)
        }
        loadingDialog?.run {
            setMessage(ResourceUtils.getString(R.string.loading))
            setOnDismissListener {
                if (rewardAd.isRewarded()) {
                    rewardAd.reset()
                }
                loadingDialog = null
            }
            show()
        }
    }

}
