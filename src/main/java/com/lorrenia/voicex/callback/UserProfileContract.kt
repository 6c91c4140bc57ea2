/*
 * Contract for a user profile screen. The presenter loads the profile with no arguments, and the
 * view receives the profile bean and a list of title items.
 */
package com.lorrenia.voicex.callback

import com.lorrenia.framework.fragment.mvp.BasePresenter
import com.lorrenia.framework.fragment.mvp.MvpView
import com.lorrenia.quasato.general.bean.ProfileTitleItemBean
import com.lorrenia.quasato.general.bean.UserProfileBean

class UserProfileContract {
    abstract class UserProfilePresenter : BasePresenter<UserProfileView>() {

        abstract fun loadUserProfile()

    }

    interface UserProfileView : MvpView {

        fun showUserProfile(userProfile: UserProfileBean)

        fun showProfileTitles(items: List<ProfileTitleItemBean>)
    }

}
