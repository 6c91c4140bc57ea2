package com.lorrenia.quasato.familylib.model

import com.lorrenia.quasato.familylib.bean.FamilyRankUserBean
import com.lorrenia.quasato.user.model.UserModel

/** A ranked member as the ranking's rows show it. */
abstract class FamilyRankBaseViewModel {
    var user: UserModel? = null
    var rank: Int? = null
    var rankScore: String? = null

    abstract fun toModel(rankUserBean: FamilyRankUserBean): FamilyRankBaseViewModel
}
