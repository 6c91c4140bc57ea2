/*
 * Shows a tweet's text in a HashTagView and hides the view when the text is null or empty. The
 * text is refreshed both after the view is created and whenever a tweet is bound, whichever of the
 * two happens last. createPresenter supplies a ReplyDetailPresenter by default and getPresenter
 * returns its result, so a subclass such as RepostContentFragment changes the presenter by
 * overriding createPresenter.
 */
package com.lorrenia.quasato.detail.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.lorrenia.framework.fragment.mvp.BasePresenter
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.quasato.R
import com.lorrenia.quasato.detail.presenter.ContentPresenter
import com.lorrenia.quasato.detail.presenter.ContentView2
import com.lorrenia.quasato.detail.presenter2.ReplyDetailPresenter
import com.lorrenia.quasato.general.bean.tweet.TweetBean
import com.lorrenia.quasato.general.view.hashtag.HashTagUtils
import com.lorrenia.quasato.general.view.hashtag.HashTagView
import com.lorrenia.quasato.tweet.model.TweetTrendLogBean

open class TextContentFragment : ContentFragment2(), ContentView2 {
    override fun getPresenter(): BasePresenter<*> {
        return createPresenter()
    }

    private var textView: HashTagView? = null

    /**
     * Lets a subclass supply the text view, but onViewCreated later replaces it with the
     * txt_content lookup.
     */
    protected fun setTextView(textView: HashTagView?) {
        this.textView = textView
    }

    open fun createPresenter(): ContentPresenter<ContentView2> {
        return ReplyDetailPresenter()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_detail_text_content, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // If the inflated layout has no txt_content view, textView stays null and
        // updateTextContent does nothing.
        textView = view.findViewById(R.id.txt_content)

        updateTextContent()
    }

    override fun bindTweet(tweetBean: TweetBean) {
        super.bindTweet(tweetBean)
        updateTextContent()
    }

    private fun updateTextContent() {
        if (textView != null) {

            if (tweetBean?.text.isNullOrEmpty()) {
                textView?.visibility = View.GONE
            } else {
                textView?.visibility = View.VISIBLE
                textView?.setXMlText(HashTagUtils.formatText(tweetBean?.text, activity))

                // The tweet counts as text-only when its first image URL and its first video URL
                // are null or empty, and it has neither a recording nor a repost.
                if (tweetBean?.images?.firstOrNull()?.url.isNullOrEmpty()
                    && tweetBean?.videos?.firstOrNull()?.mediaUrl.isNullOrEmpty()
                    && tweetBean?.recoding?.recording == null
                    && tweetBean?.repost == null
                ) {
                    textView?.minHeight = ResourceUtils.getPixelSize(0)
                } else {
                    textView?.minHeight = ResourceUtils.getPixelSize(0)
                }
            }


        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        /**
         * Packs the three values into the argument bundle under sm_id, key_tweet_log_params and
         * container_type.
         */
        fun newInstance(
            smId: String?,
            containerType: String?,
            extra: TweetTrendLogBean?
        ): Fragment {
            val fragment =
                TextContentFragment()
            val args = Bundle()
            args.putString("sm_id", smId)
            args.putParcelable("key_tweet_log_params", extra)
            args.putString("container_type", containerType)
            fragment.arguments = args
            return fragment
        }
    }
}
