/*
 * Shows a text repost as a page fragment paired with TextRepostPresenter. It inflates the text
 * content layout and runs setupViews once the view exists. Unlike the recording variants, it does
 * not extend BaseRepostFragment and takes no log parameters or container type.
 */
package com.lorrenia.quasato.detail.ui.repost

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.lorrenia.framework.fragment.mvp.MvpPageFragment
import com.lorrenia.quasato.R
import com.lorrenia.quasato.detail.mvp.repost.TextRepostPresenter
import com.lorrenia.quasato.detail.presenter.base.HeaderView
import com.lorrenia.quasato.general.bean.tweet.TweetBean

class RepostTextFragment : MvpPageFragment<TextRepostPresenter, HeaderView>(), View.OnClickListener, HeaderView {

    override fun createPresenter(): TextRepostPresenter {
        return TextRepostPresenter()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_detail_repost_text_content, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
    }

    override fun onClick(view: View) {
        when (view.id) {
        }
    }

    private fun setupViews() {
    }

    companion object {
        /**
         * Uses the same tweet key as the recording fragments, so callers build the bundle the same
         * way whatever the repost type.
         */
        fun newInstance(tweetBean: TweetBean): Fragment {
            val fragment = RepostTextFragment()
            val bundle = Bundle()
            bundle.putParcelable("extra_tweet_bean", tweetBean)
            fragment.arguments = bundle
            return fragment
        }
    }
}
