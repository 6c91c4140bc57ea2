/*
 * Shows the images of a reposted tweet, read from the fragment arguments, in an images element,
 * and opens the preview screen at the tapped image. The lazy tweet field and onItemClick read the
 * same bundle keys that newInstance writes. The fragment is its own item click listener.
 */
package com.lorrenia.quasato.detail.ui.repost

import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.lorrenia.quasato.R
import com.lorrenia.quasato.detail.PreviewActivity
import com.lorrenia.quasato.element.BaseElement
import com.lorrenia.quasato.element.ImagesElement
import com.lorrenia.quasato.general.bean.tweet.TweetBean
import com.lorrenia.quasato.tweet.model.TweetTrendLogBean

/**
 * The images of a reposted image tweet inside a repost's detail; a tapped image opens the preview.
 */
class RepostImageFragment : BaseRepostFragment(), BaseElement.ElementItemClickListener {

    /**
     * Null when the bundle holds no TweetBean under this key; the fragment then shows no images
     * and ignores taps.
     */
    private val imageTweet: TweetBean? by lazy {
        arguments?.getParcelable<Parcelable>("extra_tweet_bean") as? TweetBean
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_detail_repost_image_content, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val imagesElement: ImagesElement = view.findViewById(R.id.ele_images)
        imagesElement.setAspect(1)
        imagesElement.setOnItemClickListener(this)
        // A tweet with no image list leaves the element without data.
        imageTweet?.images?.let { imagesElement.setData(it) }
    }

    override fun onItemClick(view: View, position: Int): Boolean {
        // Every branch returns true, so the tap counts as handled even when nothing opens.
        val tweet = imageTweet ?: return true
        val activity = activity ?: return true
        // Only the urls go to the preview; images whose url is null are left out of the list.
        val images = tweet.images?.mapNotNull { it.url } ?: return true
        // Read under the key newInstance writes it with; null when no log was given.
        val log = arguments?.getParcelable<Parcelable>("key_tweet_log_params") as? TweetTrendLogBean
        PreviewActivity.start(activity, images, position, tweet.user?.stageName, tweet, log)
        return true
    }

    companion object {
        /**
         * The bundle keys are those BaseRepostFragment reads.
         */
        fun newInstance(tweetBean: TweetBean, tweetLog: TweetTrendLogBean?, containerType: String?): Fragment {
            val fragment = RepostImageFragment()
            val bundle = Bundle()
            // These keys match the ones the lazy tweet field and onItemClick read back.
            bundle.putParcelable("extra_tweet_bean", tweetBean)
            bundle.putParcelable("key_tweet_log_params", tweetLog)
            bundle.putString("container_type", containerType)
            fragment.arguments = bundle
            return fragment
        }
    }
}
