package com.lorrenia.quasato.familylib.base

import com.lorrenia.framework.fragment.mvp.MvpView

/** The family home's rank tab, which hosts a page for each ranking. */
interface PresenterHost : MvpView
