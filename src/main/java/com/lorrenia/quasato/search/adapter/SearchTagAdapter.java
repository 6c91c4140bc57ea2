/*
 * Adapter for a search result list of tags, built on BaseSearchAdapter, which holds the item list
 * and calls the create and bind hooks here. Tags are appended with addTagsPage or
 * addTagsOrShowEmpty, and content rows are SearchTagHolder views built with the keyword and source
 * values fixed at construction. bindDefaultHolder logs one show event per tag when its row is near
 * the visible area, and marks the tag so later binds skip it.
 */
package com.lorrenia.quasato.search.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.lorrenia.framework.log.EventLogger;
import com.lorrenia.framework.log.LogBypassBean;
import com.lorrenia.framework.log.config.LogConfig;
import com.lorrenia.framework.utils.CollectionUtils;
import com.lorrenia.framework.utils.ListUtils;
import com.lorrenia.framework.utils.ScreenUtils2;
import com.lorrenia.quasato.R;
import com.lorrenia.quasato.general.bean.SearchTag;
import com.lorrenia.quasato.search.holder.SearchTagHolder;

import java.util.List;
import java.util.Map;

/**
 * 展示搜索到的Tag的RecyclerView的Adapter
 *
 * @see BaseSearchAdapter
 * @see SearchTagHolder
 */
public class SearchTagAdapter extends BaseSearchAdapter<List<SearchTag>> {

    private Fragment fragment;
    private String keyword;
    private String sourcePage;
    private String tagSource;

    public SearchTagAdapter(Fragment fragment, String sourcePage, String tagSource, String keyword) {
        this.fragment = fragment;
        this.keyword = keyword;
        this.sourcePage = sourcePage;
        this.tagSource = tagSource;
    }

    /**
     * Appends without clearing earlier pages. A page of ten or more tags also calls
     * addFeedbackAtTop, so a page of 9 adds no feedback entry. Then the whole list is refreshed.
     */
    public void addTagsPage(List<SearchTag> tags) {
        getItems().addAll(tags);
        if (tags.size() >= 10) {
            addFeedbackAtTop();
        }
        notifyDataSetChanged();
    }

    /**
     * Unlike addTagsPage, this does not call notifyDataSetChanged. An empty list adds the
     * no-content entry instead of tags.
     */
    public void addTagsOrShowEmpty(List<SearchTag> tags) {
        if (ListUtils.isEmpty(tags)) {
            addNoContent();
        } else {
            getItems().addAll(tags);
        }
    }

    @Override
    public void bindContentHolder(RecyclerView.ViewHolder p, int position) {
        if (p instanceof SearchTagHolder) {
            bindTagHolder((SearchTagHolder) p, position);
        }
    }

    @Override
    public SearchBaseViewHolder createContentHolder(ViewGroup parent) {
        // Every content row gets the same keyword, sourcePage and tagSource, all set by the
        // constructor.
        return new SearchTagHolder(keyword, LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_tag, parent, false), sourcePage, tagSource);
    }

    private void bindTagHolder(SearchTagHolder holder, int position) {
        // The position indexes straight into the shared item list. A null entry leaves the holder
        // unbound.
        SearchTag tag = (SearchTag) getItems().get(position);
        if (tag == null) return;
        holder.bind(tag);
    }

    @Override
    public void bindDefaultHolder(RecyclerView.ViewHolder p, int position) {
        final Object item = getItems().get(position);
        if (item instanceof SearchTag) {
            SearchTag tag = (SearchTag) item;
            if (tag.isShow()) {
                return;
            }
            RecyclerView.ViewHolder holder = p;
            int[] location = new int[2];
            // location[1] is the row's top edge in window pixels.
            holder.itemView.getLocationInWindow(location);
            int height = holder.itemView.getHeight();
            int y = location[1];
            // report the show event only once per tag
            if (y < ScreenUtils2.getScreenHeight() || y + height < ScreenUtils2.getContentHeight()) {
                tag.setShow(true);
                // search_key joins the keyword and LogConfig.lastUploadTime with an underscore.
                // index is the adapter position.
                Map map = CollectionUtils.mapOf("tag_id", tag.id, "keyword", keyword, "search_key", keyword + "_" + LogConfig.lastUploadTime, "recommend", 0, "tab", "tag", "index", position);
                // The bypass bean gets the tag's rInfo, the source page and the position, and
                // fills the same map before logShow sends it.
                new LogBypassBean(tag.rInfo, sourcePage, String.valueOf(position)).fillMap(map);
                EventLogger.getInstance().logShow(sourcePage, "tag_show", null, map);
            }

        }
    }
}
