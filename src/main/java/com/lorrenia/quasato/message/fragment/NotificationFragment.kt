package com.lorrenia.quasato.message.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.quasato.R
import com.lorrenia.quasato.message.activity.MessageCommentActivity
import com.lorrenia.quasato.message.activity.MessageFriendActivity
import com.lorrenia.quasato.message.activity.MessageGiftActivity
import com.lorrenia.quasato.message.activity.MessageMentionActivity
import com.lorrenia.quasato.message.activity.MessageSystemActivity
import com.lorrenia.quasato.message.bean.UnReadNumEvent
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

/**
 * The notification tab: one row per kind of message (comments, mentions, gifts, new fans and
 * likes, system), each opening its list; the header shows how many are unread.
 */
class NotificationFragment : Fragment() {

    private var unreadSubscription: Disposable? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fragment_notification, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val source = arguments?.getString(KEY_FROM_PAGE)
        fun open(id: Int, target: Class<*>) {
            view.findViewById<View>(id).setOnClickListener {
                startActivity(Intent(it.context, target).putExtra("SOURCE", source))
            }
        }
        open(R.id.tv_notification_comments, MessageCommentActivity::class.java)
        open(R.id.tv_notification_mentions, MessageMentionActivity::class.java)
        open(R.id.tv_notification_gifts, MessageGiftActivity::class.java)
        open(R.id.tv_notification_friends, MessageFriendActivity::class.java)
        open(R.id.tv_notification_system, MessageSystemActivity::class.java)
        val unread = view.findViewById<TextView>(R.id.tv_notification_unread)
        unreadSubscription = RxBus.getDefault().toObservable(UnReadNumEvent::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { event ->
                    unread.visibility = if (event.unreadMessageCount > 0) View.VISIBLE else View.GONE
                    unread.text = event.unreadMessageCount.toString()
                }
    }

    override fun onDestroyView() {
        unreadSubscription?.dispose()
        super.onDestroyView()
    }

    companion object {
        private const val KEY_FROM_PAGE = "from_page"

        @JvmStatic
        fun newInstance(fromPage: String?): NotificationFragment = NotificationFragment().apply {
            arguments = Bundle().apply { putString(KEY_FROM_PAGE, fromPage) }
        }
    }
}
