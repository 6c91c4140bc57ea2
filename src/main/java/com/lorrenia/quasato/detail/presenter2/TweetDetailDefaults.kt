/*
 * Subclasses SubPagePresenter with an empty body and an empty companion object.
 */
package com.lorrenia.quasato.detail.presenter2

import com.lorrenia.quasato.detail.presenter.SubPagePresenter

class TweetDetailDefaults : SubPagePresenter() {
    companion object
}
