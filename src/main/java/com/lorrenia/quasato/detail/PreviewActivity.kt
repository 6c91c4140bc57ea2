/*
 * Reads the tweet, the image urls, the start position and the user name from its intent. It gives
 * the matching images to a pager adapter and puts a PreviewFragment in the container. The fragment
 * calls bindViewPager to attach the adapter, and page changes update the index text. Swipe state
 * goes from the adapter to the fragment, and a finished swipe or a single tap ends the activity. A
 * show event is logged on creation.
 */
package com.lorrenia.quasato.detail

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.lorrenia.framework.fragment.BaseActivity
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.photoalbum.internal.view.ImageViewTouch
import com.lorrenia.quasato.R
import com.lorrenia.quasato.detail.adapter.PreviewPagerAdapter
import com.lorrenia.quasato.detail.ui.PreviewFragment
import com.lorrenia.quasato.general.bean.tweet.TweetBean
import com.lorrenia.quasato.tweet.model.TweetTrendLogBean

/**
 * Shows the images of a tweet full screen, one page each, from the image that was tapped. A tap or
 * a swipe out of the page closes it.
 */
class PreviewActivity : BaseActivity(), PreviewFragment.PreviewPageListener, PreviewFragment.PreviewSwipeListener {

    private val adapter = PreviewPagerAdapter()
    private var txtIndex: TextView? = null

    /**
     * It is read on first use. It is null when the intent has no tweet, and then the pager gets no
     * models.
     */
    private val tweet: TweetBean? by lazy { intent.getParcelableExtra<TweetBean>(KEY_TWEET) }
    private val startPosition: Int by lazy { intent.getIntExtra(KEY_POSITION, 0) }

    override fun getCurrentPageName(): String = "image_preview"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_detail_preview)
        txtIndex = findViewById(R.id.txt_preview_index)
        findViewById<TextView>(R.id.txt_preview_user).text = intent.getStringExtra(KEY_USER_NAME)
        // The pages are the tweet's images whose urls were handed over (those without one are left out).
        val urls = intent.getStringArrayListExtra(KEY_IMAGES).orEmpty()
        // Only images whose url is among the handed-over urls become pages, in the tweet's own
        // order.
        adapter.setModels(tweet?.images?.filter { it.url in urls })
        adapter.setSingleTapListener(object : ImageViewTouch.OnSingleTapListener {
            override fun onSingleTap() {
                finish()
            }
        })
        val fragment = PreviewFragment.newInstance()
        fragment.setPageListener(this)
        fragment.setSwipeListener(this)
        adapter.setSwipeListener(object : ImageViewTouch.OnSwipeListener {
            override fun onSwipe(canSwipeExit: Boolean) {
                // The adapter reports whether the current image may be swiped out, and the
                // fragment uses this to allow or block the exit swipe.
                fragment.updateSwipeState(canSwipeExit)
            }
        })
        supportFragmentManager.beginTransaction().replace(R.id.lyt_preview_container, fragment).commit()

        val params = HashMap<String, Any?>()
        // When there is no tweet, the logged id is an empty string.
        params["sm_id"] = tweet?.tweetId ?: ""
        TweetTrendLogBean.toParams(params, intent.getParcelableExtra(KEY_LOG))
        EventLogger.getInstance().logShow(getCurrentPageName(), "", getSourceName(), params)
    }

    override fun bindViewPager(viewPager: ViewPager) {
        viewPager.adapter = adapter
        // The start position is clamped to the pages there are. With 3 pages, position 5 becomes
        // 2. With no pages, the bounds are 0 to 0 and it becomes 0.
        val position = startPosition.coerceIn(0, maxOf(adapter.count - 1, 0))
        viewPager.setCurrentItem(position, false)
        // It is called directly so that the index text is set for the first page without waiting
        // for a page change.
        onPageSelected(position)
    }

    override fun onPageSelected(pos: Int) {
        // The text gets the page number counted from 1 and the page count, so the second of five
        // pages passes 2 and 5.
        txtIndex?.text = getString(R.string.detail_preview_index, pos + 1, adapter.count)
    }

    override fun onPageScrolled(pos: Int, offset: Float, offsetPixel: Int) {
    }

    override fun onScrollStateChanged(state: Int) {
    }

    override fun onSwipeOpened(direction: Int) {
        // The fragment reports a completed swipe, which closes the preview in any direction.
        finish()
    }

    override fun onSwipeClosed(direction: Int) {
    }

    companion object {
        private const val KEY_IMAGES = "images"
        private const val KEY_POSITION = "position"
        private const val KEY_USER_NAME = "user_name"
        private const val KEY_TWEET = "tweet"
        private const val KEY_LOG = "key_tweet_log_params"

        /**
         * @param images   the image urls, in the tweet's order
         * @param position the image shown first
         * @param userName shown under the images
         */
        fun start(activity: Context, images: List<String>, position: Int, userName: String?, tweet: TweetBean, log: TweetTrendLogBean?) {
            val intent = Intent(activity, PreviewActivity::class.java)
            // The list is copied into an ArrayList because putStringArrayListExtra accepts only
            // that type.
            intent.putStringArrayListExtra(KEY_IMAGES, ArrayList(images))
            intent.putExtra(KEY_POSITION, position)
            intent.putExtra(KEY_USER_NAME, userName)
            intent.putExtra(KEY_TWEET, tweet)
            intent.putExtra(KEY_LOG, log)
            activity.startActivity(intent)
        }
    }
}
