/*
 * Base presenter that ties a generic helper type to GroupChatPartyView as its view class.
 */
package com.lorrenia.quasato.familylib.presenter

import com.lorrenia.framework.fragment.mvp.BasePresenter

abstract class FamilyBaseHelper<T> : BasePresenter<GroupChatPartyView>() {

    override fun getViewClass(): Class<*> = GroupChatPartyView::class.java

}
