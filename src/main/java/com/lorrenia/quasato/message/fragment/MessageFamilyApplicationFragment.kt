package com.lorrenia.quasato.message.fragment

import android.os.Bundle
import android.view.View
import com.quavarex.lego.c_2
import com.lorrenia.framework.fragment.mvp.BasePresenter
import com.lorrenia.framework.network.converter.EmptyResponse
import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.quasato.R
import com.lorrenia.quasato.general.list.BaseListFragment
import com.lorrenia.quasato.message.adapter.notice.FamilyMessageDelegate
import com.lorrenia.quasato.message.feed.FamilyRequestPresenter

/**
 * 消息-家族类申请
 */
class MessageFamilyApplicationFragment : BaseListFragment(), FamilyMessageDelegate.FamilyMessageListener {
    companion object

    override fun createPresenter(): BasePresenter<*> {
        return createModel()
    }

    override fun createAdapter(): c_2 {
        val adapter = c_2()
        adapter.a(FamilyMessageDelegate(this))
        return adapter
    }

    fun createModel(): FamilyRequestPresenter {
        // Each raw item from the presenter is wrapped as a
        // FamilyMessageDelegate.FamilyApplication, the item type the registered delegate renders.
        return FamilyRequestPresenter {
            FamilyMessageDelegate.FamilyApplication(it)
        }
    }

    /**
     * Forwards an accept or reject of a family request, with agree choosing which. The cast
     * requires the presenter built by createModel.
     */
    override fun loadPage(groupId: String?, stId: Int?, callback: ApiSubscriber<EmptyResponse>, agree: Boolean) {
        (presenter as FamilyRequestPresenter).acceptFamilyRequest(groupId, stId, callback, agree)
    }

    override fun onMore() {
        (presenter as FamilyRequestPresenter).requestData(true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The empty-list message is set after super.onViewCreated and replaces the default tip for
        // family applications only.
        contentContainer.setEmptyViewMsg(ResourceUtils.getString(R.string.content_family_message_empty_tip))
    }

    override fun getLayoutResId(): Int = R.layout.fragment_message_family
}
