package com.lorrenia.quasato.online.contract

import com.lorrenia.framework.fragment.mvp.MvpView

/** The view of a room's small presenters that show nothing of their own. */
interface PresenterContract : MvpView
