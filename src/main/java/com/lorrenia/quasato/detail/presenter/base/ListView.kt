/*
 * Declares ListView, an empty marker interface over MvpView.
 */
package com.lorrenia.quasato.detail.presenter.base

import com.lorrenia.framework.fragment.mvp.MvpView

interface ListView : MvpView
