/*
 * A top-ranked entry that copies the user, rank and score from a FamilyRankUserBean into itself.
 */
package com.lorrenia.quasato.familylib.model

import com.lorrenia.quasato.familylib.bean.FamilyRankUserBean

class FamilyRankTopUserModel : FamilyRankBaseViewModel() {
    // 以 hashCode 生成的数据标识
    @JvmField
    var index = hashCode().toString()
    /**
     * Fills and returns this instance, so reusing one model overwrites earlier values, while index
     * keeps its construction-time hashCode.
     */
    override fun toModel(rankUserBean: FamilyRankUserBean): FamilyRankTopUserModel {
        user = rankUserBean.user
        rank = rankUserBean.rank
        rankScore = rankUserBean.rankScore
        return this
    }
}
