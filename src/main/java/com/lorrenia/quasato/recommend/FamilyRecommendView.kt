/*
 * MVP view contract with one callback that receives a share recommend family model to display.
 */
package com.lorrenia.quasato.recommend

import com.lorrenia.framework.fragment.mvp.MvpView
import com.lorrenia.quasato.share.model.ShareRecommendFamilyModel

interface FamilyRecommendView : MvpView {

    fun showRecommend(recommendModal: ShareRecommendFamilyModel)
}
