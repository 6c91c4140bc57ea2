/*
 * Shows matching users as a horizontal list nested inside one search row. Each bind builds a new
 * MultiTypeAdapter over the model's list and replaces both the layout manager and the adapter, so
 * nothing carries over from an earlier row.
 */
package com.lorrenia.quasato.search.holder

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.quasato.R
import com.lorrenia.quasato.general.bean.SearchUser
import com.lorrenia.quasato.general.view.recyclerview.multitype.MultiTypeAdapter
import com.lorrenia.quasato.general.view.recyclerview.multitype.TypeRecyclerView
import com.lorrenia.quasato.search.adapter.BaseSearchUserItem
import com.lorrenia.quasato.search.model.SearchUsersModel

class SearchUserListHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val peopleList: TypeRecyclerView by bindView(R.id.people_list)

    fun bind(model: SearchUsersModel, keyword: String?) {
        val adapter = MultiTypeAdapter(model.list)
        peopleList.layoutManager = LinearLayoutManager(itemView.context, RecyclerView.HORIZONTAL, false)
        // More than one user uses the artist item; a single user or an empty list uses the people
        // item, and both are given the keyword.
        if (model.list.size > 1) {
            adapter.register(SearchUser::class.java, BaseSearchUserItem.ArtistUserItem(keyword))
        } else {
            adapter.register(SearchUser::class.java, BaseSearchUserItem.PeopleUserItem(keyword))
        }
        peopleList.adapter = adapter
        peopleList.disableLoadMore()
        peopleList.hideEmpty()
    }
}
