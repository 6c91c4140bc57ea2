/*
 * The billboard view contract; it adds no members to ListView.
 */
package com.lorrenia.quasato.trend.subpage.billboard

import com.lorrenia.quasato.general.list.ListView

interface BillboardContract : ListView
