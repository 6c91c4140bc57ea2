/*
 * Shows one row per message kind with its unread count and opens that kind's page on a tap. Counts
 * arrive first from UnReadNumManager's stored total and then from UnReadNumEvent posts on RxBus,
 * each of which redraws every row. Each opened page gets a SOURCE extra taken from the from_page
 * argument set by newInstance, or "notification" when absent. The RxBus subscription is made in
 * onViewCreated and disposed in onDestroyView, so it lives exactly as long as the view it writes
 * to.
 */
package com.lorrenia.quasato.message.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.quasato.R
import com.lorrenia.quasato.chatinterfacelib.ChatServiceFacade
import com.lorrenia.quasato.general.bean.UnReadNumModel
import com.lorrenia.quasato.message.UnReadNumManager
import com.lorrenia.quasato.message.activity.MessageCollabActivity
import com.lorrenia.quasato.message.activity.MessageCommentActivity
import com.lorrenia.quasato.message.activity.MessageFamilyApplicationActivity
import com.lorrenia.quasato.message.activity.MessageFriendActivity
import com.lorrenia.quasato.message.activity.MessageGiftActivity
import com.lorrenia.quasato.message.activity.MessageMentionActivity
import com.lorrenia.quasato.message.activity.MessageRankActivity
import com.lorrenia.quasato.message.activity.MessageSystemActivity
import com.lorrenia.quasato.message.activity.MessageVisitorActivity
import com.lorrenia.quasato.message.bean.UnReadNumEvent
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

/**
 * The notification tab: one row a kind of message (comments, mentions, gifts, new fans, likes,
 * collabs, system, rankings, family requests, visitors) with its unread count; a row opens the kind's message page, whose list comes
 * from the server. The chats row opens the chats' inbox. The counts come with each fetch of UnReadNumManager.
 */
class NotificationFragment : Fragment() {

    /**
     * Holds the unread-count subscription between onViewCreated and onDestroyView; null before the
     * first and after creation fails.
     */
    private var unreadSubscription: Disposable? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fragment_notification, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Only the total is known here; model is null, so every per-kind row reads 0 until the
        // first UnReadNumEvent arrives.
        show(view, UnReadNumManager.getInstance().getTotalUnread(), null)
        // Events may be posted from any thread, so they are moved to the main thread before the
        // TextViews are touched; each event replaces all counts at once.
        unreadSubscription = RxBus.getDefault().toObservable(UnReadNumEvent::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { event -> show(view, event.unreadMessageCount, event.model) }
        open(view, R.id.tv_notification_comments, MessageCommentActivity::class.java)
        open(view, R.id.tv_notification_mentions, MessageMentionActivity::class.java)
        open(view, R.id.tv_notification_gifts, MessageGiftActivity::class.java)
        // Fans and likes open the same page and are told apart only by the tab extra, "fans" or
        // "likes".
        open(view, R.id.tv_notification_fans, MessageFriendActivity::class.java, "fans")
        open(view, R.id.tv_notification_likes, MessageFriendActivity::class.java, "likes")
        // The rows from here on send no tab, so their tab extra is null.
        open(view, R.id.tv_notification_collab, MessageCollabActivity::class.java)
        open(view, R.id.tv_notification_system, MessageSystemActivity::class.java)
        open(view, R.id.tv_notification_ranking, MessageRankActivity::class.java)
        open(view, R.id.tv_notification_family, MessageFamilyApplicationActivity::class.java)
        open(view, R.id.tv_notification_visitors, MessageVisitorActivity::class.java)
        // the chats: the chat part's inbox, through its link
        view.findViewById<View>(R.id.tv_notification_chats).setOnClickListener { ChatServiceFacade.openMessageTab(it.context) }
    }

    /** A tap on the row opens the page, telling it that it was opened from this tab. */
    private fun open(view: View, id: Int, page: Class<out Activity>, tab: String? = null) {
        view.findViewById<View>(id).setOnClickListener {
            // Example: newInstance("home") gives SOURCE "home"; newInstance(null) or a plain
            // constructor gives SOURCE "notification".
            startActivity(Intent(it.context, page).putExtra("SOURCE", arguments?.getString(KEY_FROM_PAGE) ?: PAGE_NAME)
                    .putExtra("tab", tab))
        }
    }

    /**
     * Writes every row from one snapshot; a null model turns each per-kind count into 0, while
     * total is always taken as given.
     */
    private fun show(view: View, total: Int, model: UnReadNumModel?) {
        fun row(id: Int, label: Int, count: Int) {
            // Each label is a format string taking the count, e.g. a count of 3 fills the row's
            // placeholder with 3.
            view.findViewById<TextView>(id).text = getString(label, count)
        }
        // The header row shows the overall unread total, not a sum of the rows below.
        row(R.id.tv_notification_unread, R.string.message_notification_unread, total)
        row(R.id.tv_notification_comments, R.string.message_notification_comments, model?.commentUnReadNum ?: 0)
        row(R.id.tv_notification_mentions, R.string.message_notification_mentions, model?.mentionUnReadNum ?: 0)
        row(R.id.tv_notification_gifts, R.string.message_notification_gifts, model?.giftUnReadNum ?: 0)
        row(R.id.tv_notification_fans, R.string.message_notification_fans, model?.fanUnReadNum ?: 0)
        row(R.id.tv_notification_likes, R.string.message_notification_likes, model?.likeUnReadNum ?: 0)
        row(R.id.tv_notification_collab, R.string.message_notification_collab, model?.collabUnReadNum ?: 0)
        row(R.id.tv_notification_system, R.string.message_notification_system, model?.systemUnReadNum ?: 0)
        row(R.id.tv_notification_ranking, R.string.message_notification_ranking, model?.rankUnReadNum ?: 0)
        row(R.id.tv_notification_family, R.string.message_notification_family, model?.familyUnReadNum ?: 0)
        // Visitors use unreadVisitNumber, the one count not named like the other UnReadNum fields.
        row(R.id.tv_notification_visitors, R.string.message_notification_visitors, model?.unreadVisitNumber ?: 0)
    }

    override fun onDestroyView() {
        // Disposing here stops events from writing into a destroyed view, since the subscriber
        // captured it.
        unreadSubscription?.dispose()
        super.onDestroyView()
    }

    companion object {
        /**
         * Argument key read back in open for the SOURCE extra.
         */
        private const val KEY_FROM_PAGE = "from_page"
        /**
         * Default SOURCE when no from_page was given.
         */
        private const val PAGE_NAME = "notification"

        @JvmStatic
        fun newInstance(fromPage: String?): NotificationFragment = NotificationFragment().apply {
            // A null fromPage is stored as null and later replaced by PAGE_NAME.
            arguments = Bundle().apply { putString(KEY_FROM_PAGE, fromPage) }
        }
    }
}
