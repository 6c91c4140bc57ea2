/*
 * Inflates item_search_people_v into a SearchUserListHolder and passes the model, together with
 * the keyword given at construction, to the holder on each bind.
 */
package com.lorrenia.quasato.search.adapter2

import android.view.LayoutInflater
import android.view.ViewGroup
import com.quavarex.lego.LegoComponent
import com.lorrenia.quasato.R
import com.lorrenia.quasato.search.holder.SearchUserListHolder
import com.lorrenia.quasato.search.model.SearchUsersModel

class SearchPeopleDelegate(private var keyword: String?) : LegoComponent<SearchUserListHolder, SearchUsersModel>() {

    /**
     * The keyword stays as it was set at construction and is passed along on every bind.
     */
    override fun a(holder: SearchUserListHolder, model: SearchUsersModel) {
        holder.bind(model, keyword)
    }

    override fun a(parent: ViewGroup): SearchUserListHolder {
        val itemView =
            LayoutInflater.from(parent.context).inflate(R.layout.item_search_people_v, parent, false)
        return SearchUserListHolder(itemView)
    }

}
