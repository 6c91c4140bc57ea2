/*
 * Shows a video tweet through a child VideoContentFragment, fed either with the tweet parcelled
 * into the arguments or with one fetched by its id. The companion's create writes the arguments;
 * onCreate reads the tweet, and onViewCreated adds the child synchronously before handing it a
 * tweet or starting the fetch. The fetch's disposable is held so release and onDestroyView can
 * cancel it.
 */
package com.lorrenia.quasato.detail.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.lorrenia.framework.fragment.BaseFragment2
import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.framework.utils.rx.RxCache
import com.lorrenia.quasato.QuasaToApplication
import com.lorrenia.quasato.R
import com.lorrenia.quasato.tweet.model.TweetContainerBean
import com.lorrenia.quasato.tweet.model.TweetTrendLogBean
import io.reactivex.disposables.Disposable

/**
 * The body of the standalone video screen (StandVideoActivity): the video tweet's content page,
 * fed with the tweet that came with the launch or, without one, with the tweet loaded by its id.
 */
class StandVideoDetailFragment : BaseFragment2() {

    /**
     * Read lazily from the arguments that create wrote.
     */
    private val smId: String? by lazy { arguments?.getString(KEY_SM_ID) }
    private var tweet: TweetContainerBean? = null
    private var videoFragment: VideoContentFragment? = null
    private var loading: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Null when the screen was launched with only an id.
        tweet = arguments?.getParcelable(KEY_TWEET)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_detail_stand_video, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without a parcelled tweet the container type falls back to "sm"; the log params pass
        // through as given.
        val fragment = VideoContentFragment.newInstance(
            smId,
            tweet?.containerType ?: "sm",
            arguments?.getParcelable<TweetTrendLogBean>(KEY_LOG),
            true
        ) as VideoContentFragment
        videoFragment = fragment
        // commitNow adds the child at once, so setTweet below reaches an added fragment.
        childFragmentManager.beginTransaction().replace(R.id.lyt_stand_video_content, fragment).commitNow()
        val known = tweet
        // A container whose tweetBean is null counts as missing and is fetched by id.
        if (known?.tweetBean != null) {
            fragment.setTweet(known.tweetBean)
        } else {
            loadTweet()
        }
    }

    private fun loadTweet() {
        // With neither a tweet nor an id nothing loads and the page stays empty.
        val id = smId ?: return
        val subscriber = object : ApiSubscriber<TweetContainerBean>() {
            override fun onData(t: TweetContainerBean?) {
                // Stored so getCopyText returns the fetched text.
                tweet = t
                videoFragment?.setTweet(t?.tweetBean)
            }

            // Errors are dropped; the page simply stays without a tweet.
            override fun showError(errorCode: Int, error: String?) {
            }

            override fun onNetworkError() {
            }

            override fun onFinish() {
            }
        }
        QuasaToApplication.getAppComponent().apiClient.apiService.getTweet(id)
            .compose(RxCache.passThroughTransformer())
            .subscribe(subscriber)
        // Kept so release and onDestroyView can cancel a fetch still running.
        loading = subscriber.disposable
    }

    /** Back is left to the activity. */
    fun handleBackPressed(): Boolean = false

    /** Stops the video as the screen closes. */
    fun release() {
        loading?.dispose()
        // Only an added child is told to finish and to stop playback through its presenter.
        videoFragment?.takeIf { it.isAdded }?.let {
            it.onFinish()
            it.presenter().stopPlayback()
        }
    }

    /** The tweet's text, which a launch from a chart copies on its way back. */
    fun getCopyText(): String? = tweet?.tweetBean?.text

    override fun onDestroyView() {
        // Cancels a pending fetch so its result does not arrive after the view is gone.
        loading?.dispose()
        super.onDestroyView()
    }

    companion object FACTORY {
        private const val KEY_SM_ID = "sm_id"
        private const val KEY_TWEET = "extra_tweet_container"
        private const val KEY_LOG = "key_tweet_log_params"
        private const val KEY_FROM_CHART = "from_chart"

        /**
         * The tweet may be null, in which case the page fetches it by smId.
         */
        fun create(smId: String?, tweet: TweetContainerBean?, log: TweetTrendLogBean, fromChart: Boolean): StandVideoDetailFragment {
            val fragment = StandVideoDetailFragment()
            fragment.arguments = Bundle().apply {
                putString(KEY_SM_ID, smId)
                putParcelable(KEY_TWEET, tweet)
                putParcelable(KEY_LOG, log)
                putBoolean(KEY_FROM_CHART, fromChart)
            }
            return fragment
        }
    }
}
