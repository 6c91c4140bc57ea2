package com.lorrenia.chatlib.invite

import com.lorrenia.chatlib.bean.FamilyInviteInfoBean
import com.lorrenia.framework.fragment.mvp.BasePresenter

/** The family invitation page's presenter: the invitation that it shows, ignored or accepted. */
abstract class FamilyInviteBasePresenter : BasePresenter<FamilyInviteView>() {

    var inviteInfo: FamilyInviteInfoBean? = null

    abstract fun ignoreInvite()

    abstract fun acceptInvite()

    override fun getViewClass(): Class<*> = FamilyInviteView::class.java
}
