/*
 * Pairs an empty MVP view with an empty presenter base bound to that view type.
 */
package com.lorrenia.quasato.user.profile

import com.lorrenia.framework.fragment.mvp.BasePresenter
import com.lorrenia.framework.fragment.mvp.MvpView

interface InfoContract {
    interface InfoView : MvpView {

    }

    abstract class InfoPresenter : BasePresenter<InfoView>() {

    }
}
