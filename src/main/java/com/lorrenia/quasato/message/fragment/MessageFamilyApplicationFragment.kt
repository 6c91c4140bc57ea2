/*
 * Lists family applications on BaseListFragment, with FamilyRequestPresenter loading them and
 * wrapping each one in FamilyMessageDelegate.FamilyApplication for the c_2 adapter. The fragment
 * implements FamilyMessageDelegate.FamilyMessageListener and passes itself into that delegate. Its
 * onApply and onMore forward straight to the presenter. An empty-list message is set once the view
 * exists.
 */
package com.lorrenia.quasato.message.fragment

import android.os.Bundle
import android.view.View
import com.quavarex.lego.c_2
import com.lorrenia.framework.network.converter.EmptyResponse
import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.quasato.R
import com.lorrenia.quasato.general.list.BaseListFragment
import com.lorrenia.quasato.message.adapter.notice.FamilyMessageDelegate
import com.lorrenia.quasato.message.contract.FamilyApplicationType
import com.lorrenia.quasato.message.feed.FamilyRequestPresenter
import com.lorrenia.quasato.message.model.system.MessageFamilyApplicationModel

/**
 * 消息-家族类申请
 */
class MessageFamilyApplicationFragment : BaseListFragment<MessageFamilyApplicationModel, FamilyApplicationType, FamilyRequestPresenter>(), FamilyApplicationType, FamilyMessageDelegate.FamilyMessageListener {
    companion object {}

    override fun createPresenter(): FamilyRequestPresenter {
        // The presenter comes from createModel, so the item mapping lives in one place.
        return createModel()
    }

    override fun createAdapter(): c_2 {
        val adapter = c_2()
        // The delegate is constructed with this fragment, which implements
        // FamilyMessageDelegate.FamilyMessageListener.
        adapter.a(FamilyMessageDelegate(this))
        return adapter
    }

    fun createModel(): FamilyRequestPresenter {
        // The lambda turns each value the presenter supplies into a
        // FamilyMessageDelegate.FamilyApplication.
        return FamilyRequestPresenter {
            FamilyMessageDelegate.FamilyApplication(it)
        }
    }

    /**
     * Forwards an accept or an ignore (a refusal) of a family request.
     */
    override fun onApply(userID: String?, familyId: Int?, apiSubscriber: ApiSubscriber<EmptyResponse>, ignore: Boolean) {
        // The presenter's flag is the inverse of ignore: ignore=false sends true and ignore=true
        // sends false. The caller's subscriber receives the result.
        presenter.acceptFamilyRequest(userID, familyId, apiSubscriber, !ignore)
    }

    override fun onMore() {
        // Asks the presenter for data with the flag set to true.
        presenter.requestData(true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This runs after super.onViewCreated, so the base's view setup has already happened.
        contentContainer.setEmptyViewMsg(ResourceUtils.getString(R.string.content_family_message_empty_tip))
    }

    override val layoutId: Int
        get() = R.layout.fragment_message_family
}
