package com.lorrenia.quasato.share.core

import com.lorrenia.framework.fragment.mvp.MvpView
import com.lorrenia.quasato.share.model.ShareRecommendFamilyModel
import com.lorrenia.quasato.user.model.UserModel

/**
 * The share page of a recording (ShareRecordActivity), as its presenter drives it: the family
 * recommended after the recording, or else the user whom it invites to follow (a collab's starter).
 */
interface ShareView : MvpView {

    fun showRecommendFamily(recommendFamily: ShareRecommendFamilyModel?)

    fun showUser(user: UserModel?)
}
