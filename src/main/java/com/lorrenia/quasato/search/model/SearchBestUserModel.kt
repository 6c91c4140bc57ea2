/*
 * The best-match user row, holding one user bean directly without a base.
 */
package com.lorrenia.quasato.search.model

import com.lorrenia.quasato.general.bean.SearchUser

class SearchBestUserModel(val value: SearchUser)
