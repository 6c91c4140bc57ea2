package com.lorrenia.chatlib.invite

import android.view.View
import android.widget.TextView
import com.lorrenia.chatlib.R
import com.lorrenia.chatlib.bean.FamilyInviteInfoBean
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.quasato.general.list.BaseListFragment
import com.lorrenia.quasato.general.list.ListView
import com.quavarex.lego.LegoAdapter

/**
 * The user's family invitations, newest first, a page at a time; a row opens the invitation
 * (FamilyInviteDetailActivity). The tips under the list say how long invitations are kept.
 */
class FamilyInviteListFragment : BaseListFragment<FamilyInviteInfoBean, ListView, FamilyInviteListModel>() {

    private val bottomTips: TextView by bindView(R.id.tv_bottom_tips)

    private var tips: String? = null

    override val layoutId: Int
        get() = R.layout.fragment_family_invite_list

    override fun createPresenter() = FamilyInviteListModel()

    override fun createAdapter(): LegoAdapter = LegoAdapter().apply {
        a(FamilyInviteAdapter(object : FamilyInviteListener {
            override fun onInviteSelected(item: FamilyInviteInfoBean) {
                context?.let { FamilyInviteDetailActivity.start(it, item) }
            }
        }))
    }

    override fun onViewCreated(view: View, savedInstanceState: android.os.Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bottomTips.text = tips
    }

    fun setBottomTips(text: String?) {
        tips = text
        view?.let { bottomTips.text = text }
    }

    /** Every invitation shown is marked read (its dot goes). */
    fun markAllRead() {
        adapter.items.forEach { (it as? FamilyInviteInfoBean)?.isRead = true }
        adapter.notifyDataSetChanged()
    }
}
