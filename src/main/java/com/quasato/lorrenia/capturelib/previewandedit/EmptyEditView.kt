/*
 * View interface adding nothing to MvpView, used by EmptyEditPresenter.
 */
package com.quasato.lorrenia.capturelib.previewandedit

import com.lorrenia.framework.fragment.mvp.MvpView

interface EmptyEditView : MvpView {
}
