/*
 * A ListPresenter over DuetListRepository whose lambda argument returns its input unchanged.
 */
package com.lorrenia.quasato.activity.duet

import com.lorrenia.quasato.general.list.ListPresenter
import com.lorrenia.quasato.general.list.ListView

class DuetListModel : ListPresenter<Any, ListView>(DuetListRepository(), { it }, null)
