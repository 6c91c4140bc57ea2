package com.lorrenia.quasato.online.userlist2

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.lorrenia.framework.fragment.mvp.BasePresenter
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.live.image.ImageLoader
import com.lorrenia.live.model.GiftInfoModel
import com.lorrenia.quasato.online.contract.OnlinePresenterBaseAlt
import com.lorrenia.quasato.online.party.OnlineStore
import com.lorrenia.quasato.onlinelib.R

/**
 * The quick gift's confirmation: the gift and its price; Send closes it through the presenter that
 * [getGiftPresenter] gives (which sends the gift), and "don't remind me" lets later quick gifts go out at
 * once.
 */
abstract class UserListPresenterBase(private val model: GiftInfoModel) : DialogFragment() {

    /** The presenter that sends the gift when the dialog lets it go. */
    abstract fun getGiftPresenter(): BasePresenter<*>?

    /** The page name of the dialog's logs. */
    abstract fun getModuleName(): String?

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.online_quick_gift_confirm, container, false)
        ImageLoader.load(view.findViewById<ImageView>(R.id.quick_gift_icon), model.iconUrl)
        view.findViewById<TextView>(R.id.quick_gift_name).text = model.giftName
        view.findViewById<TextView>(R.id.quick_gift_price).text = model.gold.toString()
        val noRemind = view.findViewById<CheckBox>(R.id.quick_gift_no_remind)
        view.findViewById<View>(R.id.quick_gift_send).setOnClickListener {
            OnlineStore.isQuickSendGiftNotRemind = noRemind.isChecked
            EventLogger.getInstance().logClick(getModuleName(), "fast_gift_send", null, mapOf("gift_id" to model.gift_id))
            (getGiftPresenter() as? OnlinePresenterBaseAlt<*>)?.detachView()
            dismissAllowingStateLoss()
        }
        return view
    }
}
