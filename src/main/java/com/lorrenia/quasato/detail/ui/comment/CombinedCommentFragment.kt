/*
 * Shows a tweet's comment list in a child fragment, with an input bar above it that opens a
 * CommentInputFragment when tapped. Every argument is read lazily from the bundle built by
 * newInstance. The avatar and hint are filled by setUser from two places: once in onViewCreated if
 * a user is already logged in, and again on each login event observed from onCreate.
 */
package com.lorrenia.quasato.detail.ui.comment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.lorrenia.common.view.avatar.AvatarView
import com.lorrenia.framework.fragment.BaseFragment2
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.framework.utils.ext.showAllowingStateLoss
import com.lorrenia.quasato.R
import com.lorrenia.quasato.tweet.model.TweetTrendLogBean
import com.lorrenia.quasato.user.UserManager
import com.lorrenia.quasato.user.model.UserModel

class CombinedCommentFragment : BaseFragment2(), View.OnClickListener {
    private val tweetBeanId: String by lazy {
        // Falls back to "0" when there are no arguments or the key is absent.
        arguments?.getString(KEY_TWEET_ID) ?: "0"
    }

    private val commentEnabled: Boolean by lazy {
        // With no arguments, commenting is treated as disabled.
        arguments?.getBoolean(KEY_COMMENT_ENABLED) ?: false
    }

    private val containerType: String? by lazy {
        arguments?.getString(KEY_CONTAINER_TYPE)
    }

    private val dataSource: TweetTrendLogBean? by lazy {
        arguments?.getParcelable<TweetTrendLogBean>(KEY_TWEET_LOG_BEAN)
    }

    private val lytInput: ViewGroup by bindView(R.id.lyt_input)

    private val civAvatar: AvatarView by bindView(R.id.civ_avatar)

    private val txtHolder: TextView by bindView(R.id.txt_holder)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        observeLogin()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_detail_social_combined_comment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // replace clears whatever fragment already sits in lyt_comment, so a recreated view ends
        // up with one comment list, not two.
        childFragmentManager.beginTransaction().replace(R.id.lyt_comment, CommentFragment.newInstance(tweetBeanId, commentEnabled, null, null)).commit()
        // Covers a user who was logged in before this fragment started; later logins arrive
        // through observeLogin.
        if (UserManager.isLoggedIn()) {
            setUser(UserManager.getCurrentUser())
        }
        lytInput.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.lyt_input -> {
                // Passes the same tweet id as the list, plus the log bean and container type from
                // the arguments.
                CommentInputFragment.newInstance(tweetBeanId, dataSource = dataSource, containerType = containerType).showAllowingStateLoss(
                    childFragmentManager,
                    "combined_input")
            }
        }
    }

    private fun observeLogin() {
        // Subscribed in onCreate, so logins that happen while this fragment exists also update the
        // avatar and hint.
        addDisposable(UserManager.loginEventObservable().subscribe {
            setUser(UserManager.getCurrentUser())
        })
    }

    private fun setUser(model: UserModel?) {
        // A null user leaves the avatar and hint as they were.
        model?.let {
            civAvatar.loadAvatar(it.avatar)
            // The hint is built from a string resource with the user's name filled in.
            txtHolder.hint = ResourceUtils.getString(R.string.detail_input_hint_username, it.name)
        }
    }

    companion object {
        private const val KEY_TWEET_ID = "tweet_bean_id"
        private const val KEY_COMMENT_ENABLED = "comment_enabled"
        private const val KEY_CONTAINER_TYPE = "container_type"
        private const val KEY_TWEET_LOG_BEAN = "key_tweet_log_params"

        /**
         * Builds the fragment with its arguments bundle; all four lazy fields read from this
         * bundle.
         */
        fun newInstance(tweetId: String,
            commentEnabled: Boolean,
            containerType: String?,
            dataSource: TweetTrendLogBean?): CombinedCommentFragment {
            val bundle = Bundle()
            bundle.putString(KEY_TWEET_ID, tweetId)
            bundle.putBoolean(KEY_COMMENT_ENABLED, commentEnabled)
            // A null containerType or dataSource is stored as null, and the lazy getters return
            // null for it.
            bundle.putString(KEY_CONTAINER_TYPE, containerType)
            bundle.putParcelable(KEY_TWEET_LOG_BEAN, dataSource)
            val fragment = CombinedCommentFragment()
            fragment.arguments = bundle
            return fragment
        }
    }
}
