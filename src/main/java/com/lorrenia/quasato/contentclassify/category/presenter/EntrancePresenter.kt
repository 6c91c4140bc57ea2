package com.lorrenia.quasato.contentclassify.category.presenter

import com.lorrenia.quasato.contentclassify.category.EntrancePresenterContract

/**
 * The create entrance sheet's presenter: the sheet gets its items in its arguments, so there is
 * nothing to load.
 */
class EntrancePresenter : EntrancePresenterContract()
