package com.lorrenia.voicex.presenter

import com.lorrenia.quasato.general.list.DataSource
import com.lorrenia.quasato.general.list.ListPresenter

/**
 * The identity mapper passes each item through unchanged.
 */
class PassThroughDataSource(dataSource: DataSource<Any>) :
    ListPresenter<Any, Any>(dataSource, { it }, null)
