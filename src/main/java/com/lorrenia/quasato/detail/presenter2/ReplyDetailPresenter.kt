/*
 * Declares a presenter that adds nothing to ContentPresenter2's behaviour.
 */
package com.lorrenia.quasato.detail.presenter2

import com.lorrenia.quasato.detail.presenter.ContentPresenter2

class ReplyDetailPresenter : ContentPresenter2() {
}
