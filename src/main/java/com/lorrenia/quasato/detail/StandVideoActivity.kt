/*
 * Hosts one StandVideoDetailFragment for a single video, built from the sm_id, tweet container and
 * log params in the intent. A router intent without an sm_id finishes at once. Otherwise the
 * fragment is marked fromChart, and a chart origin turns on copying text on exit. Back presses go
 * to the fragment first, and returnToSource runs only when the fragment does not handle them.
 * finish() releases the fragment before the activity closes.
 */
package com.lorrenia.quasato.detail

import android.content.Context
import android.os.Bundle
import com.quavarex.router.IntentChecker
import com.lorrenia.framework.fragment.BaseActivity
import com.lorrenia.framework.state.StateManager
import com.lorrenia.framework.utils.DeepLinks
import com.lorrenia.framework.utils.Logger2
import com.lorrenia.framework.utils.UrlRouter
import com.lorrenia.quasato.R
import com.lorrenia.quasato.activity.MainActivity
import com.lorrenia.quasato.activity.SplashActivity
import com.lorrenia.quasato.common.hivelog.ChartIntentParser
import com.lorrenia.quasato.detail.ui.StandVideoDetailFragment
import com.lorrenia.quasato.detail.ContentActivity
import com.lorrenia.quasato.player.PlayerFacade
import com.lorrenia.quasato.tweet.model.TweetContainerBean
import com.lorrenia.quasato.tweet.model.TweetTrendLogBean
import com.lorrenia.quasato.util.ProfileNavigator

/**
 * 独立的视频详情页面
 */
class StandVideoActivity : BaseActivity() {
    private var detailFragment: StandVideoDetailFragment? = null
    /**
     * Set only for router intents that ChartIntentParser reports as coming from a chart. It makes
     * returnToSource copy the fragment's text to the clipboard.
     */
    private var shouldCopyText = false

    /**
     * Empty: no default style is applied to this screen.
     */
    override fun applyDefaultStyle() {

    }

    override fun getCurrentPageName(): String = "video_detail"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_detail_stand_video)
        val smId = intent.getStringExtra("sm_id")
        val tweet = intent.getParcelableExtra<TweetContainerBean>("extra_tweet_container")
        val logParam = intent.getParcelableExtra<TweetTrendLogBean>("key_tweet_log_params")

        // Becomes true only for router intents that carry a non-empty sm_id. Intents from any
        // other launcher keep false.
        var fromChart = false
        if (IntentChecker.isRouteIntent(intent)) {
            if (!intent.getStringExtra("sm_id").isNullOrEmpty()) {
                fromChart = true
            } else {
                finish()
                return
            }
            if (ChartIntentParser.isFromChart(intent)) {
                shouldCopyText = true
            }
        }
        // A missing log param is replaced by an empty TweetTrendLogBean, so the factory always
        // receives one.
        val param = logParam ?: TweetTrendLogBean()
        val fragment = StandVideoDetailFragment.FACTORY.create(smId, tweet, param, fromChart)
        // commitAllowingStateLoss lets the replace go through even after state has been saved, at
        // the cost of the transaction possibly being lost if the state is restored.
        supportFragmentManager.beginTransaction()
                .replace(R.id.fm_stand_video, fragment)
                .commitAllowingStateLoss()
        detailFragment = fragment
    }

    override fun onBackPressed() {
        // A null fragment or a false result both count as unhandled, and in that case the activity
        // goes back itself.
        if (detailFragment?.handleBackPressed() != true) {
            returnToSource()
            super.onBackPressed()
        }
    }

    override fun finish() {
        detailFragment?.release()
        super.finish()
    }

    private fun returnToSource() {
        if (ChartIntentParser.isFromPopular(intent)) {
            val activity = StateManager.getInstance().getPreviousActivity()
            // When the screen was opened from popular and there is no previous activity, or it is
            // the main or splash screen, the player detail URL is opened instead and the clipboard
            // step is skipped.
            if (activity == null || activity is MainActivity || activity is SplashActivity) {
                UrlRouter.openUrlForResult(this, DeepLinks.BUILDER.getPlayerDetailUrl(null))
                Logger2.log("StandVideoActivity", "goBackTo popular")
                return
            }
        }
        if (shouldCopyText) {
            val copyText = detailFragment?.getCopyText()
            if (copyText.isNullOrEmpty().not()) {
                // The text is copied only when the fragment returns non-empty text.
                ProfileNavigator.copyToClipboard(this, detailFragment?.getCopyText())
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including returns from other screens, not only the first start.
        PlayerFacade.togglePlayback()
    }

    companion object {
        fun startDetail(context: Context,
                        tweetId: String,
                        container: TweetContainerBean,
                        logParam: TweetTrendLogBean?,
                        fromPage: String?) {
            // Opens ContentActivity rather than this activity, passing the tweet id, the
            // container, false and the log param.
            ContentActivity.start(context, tweetId, container, false, logParam)
        }
    }
}
