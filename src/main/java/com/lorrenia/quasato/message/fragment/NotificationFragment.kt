package com.lorrenia.quasato.message.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.quasato.R
import com.lorrenia.quasato.general.bean.UnReadNumModel
import com.lorrenia.quasato.message.bean.UnReadNumEvent
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

/**
 * The notification tab: how many notifications of each kind (comments, mentions, gifts, new fans,
 * likes, system) are unread, and the total. The counts come with each fetch of UnReadNumManager.
 */
class NotificationFragment : Fragment() {

    private var unreadSubscription: Disposable? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fragment_notification, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        unreadSubscription = RxBus.getDefault().toObservable(UnReadNumEvent::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { event -> show(view, event.unreadMessageCount, event.model) }
    }

    private fun show(view: View, total: Int, model: UnReadNumModel?) {
        fun row(id: Int, label: Int, count: Int) {
            view.findViewById<TextView>(id).text = getString(label, count)
        }
        row(R.id.tv_notification_unread, R.string.message_notification_unread, total)
        row(R.id.tv_notification_comments, R.string.message_notification_comments, model?.commentUnReadNum ?: 0)
        row(R.id.tv_notification_mentions, R.string.message_notification_mentions, model?.mentionUnReadNum ?: 0)
        row(R.id.tv_notification_gifts, R.string.message_notification_gifts, model?.giftUnReadNum ?: 0)
        row(R.id.tv_notification_fans, R.string.message_notification_fans, model?.fanUnReadNum ?: 0)
        row(R.id.tv_notification_likes, R.string.message_notification_likes, model?.likeUnReadNum ?: 0)
        row(R.id.tv_notification_system, R.string.message_notification_system, model?.systemUnReadNum ?: 0)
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
