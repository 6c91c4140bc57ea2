/*
 * MVP contract for medals in which the view and presenter add nothing; results arrive through
 * MedalCallback, which reports loaded medal data or a status change with a refresh flag.
 */
package com.lorrenia.quasato.profile.contract

import com.lorrenia.framework.fragment.mvp.BasePresenter
import com.lorrenia.framework.fragment.mvp.MvpView
import com.lorrenia.quasato.general.bean.MedalDataEntity

class MedalContract {

    interface MedalView : MvpView

    interface MedalCallback {
        fun onMedalLoaded(medalData: MedalDataEntity)

        fun onMedalStatusChanged(refresh: Boolean)
    }

    abstract class MedalPresenter : BasePresenter<MedalView>()

}
