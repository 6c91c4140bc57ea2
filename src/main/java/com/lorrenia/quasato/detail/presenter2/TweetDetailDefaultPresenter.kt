/*
 * Adds no members of its own, so all of its behavior comes from ContentViewPresenter.
 */
package com.lorrenia.quasato.detail.presenter2

import com.lorrenia.quasato.detail.presenter.ContentViewPresenter

class TweetDetailDefaultPresenter : ContentViewPresenter()
