/*
 * Shows a section header in the all-results search tab; its more button announces over RxBus which
 * tab to open. Binding tags mTvMore with the model under R.id.key_model. The click listener is
 * installed once per holder and reads that tag, so it acts on whichever model was bound last.
 */
package com.lorrenia.quasato.search.adapter2

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.quavarex.lego.d_2
import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.quasato.R
import com.lorrenia.quasato.QuasaToApplication
import com.lorrenia.quasato.analytics.EventLogger
import com.lorrenia.quasato.event.StringHolder
import com.lorrenia.quasato.search.holder.SearchAllHeaderHolder
import com.lorrenia.quasato.search.model.SearchAllHeaderViewModel

// 搜索主tab header
class SearchHeaderAdapter: d_2<SearchAllHeaderHolder, SearchAllHeaderViewModel>() {

    /**
     * Returns null when no model is tagged; a tag of another type throws ClassCastException.
     */
    private fun getTaggedModel(view: View, key: Int): SearchAllHeaderViewModel? {
        return view.getTag(key) as SearchAllHeaderViewModel?
    }

    override fun a(holder: SearchAllHeaderHolder, model: SearchAllHeaderViewModel) {
        holder.mTvMore.setTag(R.id.key_model, model)
        holder.bind(model)
    }

    override fun a(parent: ViewGroup): SearchAllHeaderHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.search_all_section_header, parent, false)
        val h = SearchAllHeaderHolder(view)

        // Maps model.type to a StringHolder payload: 1 song, 2 people, 3 topic, 4 artist, 5 post,
        // 6 tag. Any other value, or no tagged model, posts nothing. Only type 4 also logs
        // click_all_tab_see_more before posting.
        h.mTvMore.setOnClickListener { v ->
            val model = getTaggedModel(v, R.id.key_model)
            if (model != null) {
                if (model.type == 1) {
                    RxBus.getInstance().post(StringHolder("song"))
                } else if(model.type == 2) {
                    RxBus.getInstance().post(StringHolder("people"))
                } else if(model.type == 3) {
                    RxBus.getInstance().post(StringHolder("topic"))
                } else if (model.type == 4) {
                    EventLogger.getInstance(QuasaToApplication.getAppContext()).logEvent("search", "click_all_tab_see_more")
                    RxBus.getInstance().post(StringHolder("artist"))
                } else if (model.type == 5) {
                    RxBus.getInstance().post(StringHolder("post"))
                } else if (model.type == 6) {
                    RxBus.getInstance().post(StringHolder("tag"))
                }

            }
        }


        return h
    }
}
