package com.lorrenia.quasato.activity.duet

import com.lorrenia.quasato.general.list.ListPresenter

/**
 * Items pass through unchanged because DuetListRepository already builds the mixed row list.
 */
class DuetListModel : ListPresenter<Any, Any>(DuetListRepository(), { it }, null)
