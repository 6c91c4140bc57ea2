package com.lorrenia.quasato.contentclassify.category

import com.lorrenia.framework.fragment.mvp.BasePresenter

/**
 * Presenter of the create entrance sheet.
 */
abstract class EntrancePresenterContract : BasePresenter<CreateEntranceContract>() {
    override fun getViewClass(): Class<*> = CreateEntranceContract::class.java
}
