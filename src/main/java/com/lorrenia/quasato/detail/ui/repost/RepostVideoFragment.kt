/*
 * Video variant of the recording repost page: it only inflates the video content layout, and
 * BaseRepostFragment does all binding and click handling.
 */
package com.lorrenia.quasato.detail.ui.repost

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.lorrenia.quasato.R
import com.lorrenia.quasato.general.bean.tweet.TweetBean
import com.lorrenia.quasato.tweet.model.TweetTrendLogBean

class RepostVideoFragment : BaseRepostFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_detail_repost_recording_video_content, container, false)
    }

    companion object {
        /**
         * Stores values under the keys BaseRepostFragment reads. A null containerType falls back
         * to "sm" there, and a null tweetLog leaves its log source null.
         */
        fun newInstance(tweetBean: TweetBean, tweetLog: TweetTrendLogBean?, containerType: String?): Fragment {
            val fragment = RepostVideoFragment()
            val bundle = Bundle()
            bundle.putParcelable("extra_tweet_bean", tweetBean)
            bundle.putParcelable("key_tweet_log_params", tweetLog)
            bundle.putString("container_type", containerType)
            fragment.arguments = bundle
            return fragment
        }
    }
}
