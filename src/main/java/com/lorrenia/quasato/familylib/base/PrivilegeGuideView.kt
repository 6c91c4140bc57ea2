package com.lorrenia.quasato.familylib.base

import com.lorrenia.framework.fragment.mvp.MvpView

/** The family privilege guide that the home shows to a new member. */
interface PrivilegeGuideView : MvpView
