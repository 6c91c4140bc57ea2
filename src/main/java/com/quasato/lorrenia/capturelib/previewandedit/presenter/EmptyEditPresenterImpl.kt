/*
 * Concrete subclass of the abstract EmptyEditPresenter, adding no behaviour.
 */
package com.quasato.lorrenia.capturelib.previewandedit.presenter

import com.quasato.lorrenia.capturelib.previewandedit.EmptyEditPresenter

class EmptyEditPresenterImpl : EmptyEditPresenter() {
}
