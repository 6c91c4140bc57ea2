/*
 * A single row that carries a whole list of user results together.
 */
package com.lorrenia.quasato.search.model

import com.lorrenia.quasato.general.bean.SearchUser

class SearchUsersModel(val list: List<SearchUser>)
