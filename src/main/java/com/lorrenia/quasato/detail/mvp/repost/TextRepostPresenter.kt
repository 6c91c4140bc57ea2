package com.lorrenia.quasato.detail.mvp.repost

import com.lorrenia.quasato.detail.presenter.base.HeaderPresenter
import com.lorrenia.quasato.detail.presenter.base.HeaderView

/**
 * Presenter of a reposted text tweet's part of a repost's detail; the text needs no actions.
 */
class TextRepostPresenter : HeaderPresenter<HeaderView>()
