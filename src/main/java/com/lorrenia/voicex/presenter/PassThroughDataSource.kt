/*
 * Creates a ListPresenter over any data source, passing each item through unchanged.
 */
package com.lorrenia.voicex.presenter

import com.lorrenia.quasato.general.list.DataSource
import com.lorrenia.quasato.general.list.ListPresenter
import com.lorrenia.quasato.general.list.ListView

class PassThroughDataSource(dataSource: DataSource<Any>) :
    ListPresenter<Any, ListView>(dataSource, { it }, null)
