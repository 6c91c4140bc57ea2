/*
 * Fetches the duet list over HTTP and flattens it into one mixed item list for paging. fetch
 * requests the first page without a pageId and later pages with one. toPageResponse then lays out
 * the banner, feature, section titles, grid items and dividers in display order, and
 * setItemSpacing gives the grid items their side margins.
 */
package com.lorrenia.quasato.activity.duet

import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.quasato.R
import com.lorrenia.quasato.QuasaToApplication
import com.lorrenia.quasato.general.list.DataSource
import com.lorrenia.quasato.general.list.PageResponse
import io.reactivex.Observable

class DuetListRepository : DataSource<Any> {
    override fun fetch(isFirst: kotlin.Boolean, pageId: kotlin.String?, vararg args: kotlin.Any): Observable<PageResponse<Any>> {
        if (isFirst) {
            return QuasaToApplication.getApplicationComponent().httpClient.api().getDuetList()
                    .map { this.toPageResponse(it, isFirst) }
        } else {
            return QuasaToApplication.getApplicationComponent().httpClient.api().getDuetList(pageId)
                    .map { this.toPageResponse(it, isFirst) }
        }
    }

    // Horizontal margins by column position in rows of three
    private fun setItemSpacing(pos: Int, item: DuetItemModel) {
        // Indices 0, 3 and 6 get 12dp at the start and 0 at the end. Indices 1, 4 and 7 get 6dp on
        // each side. Indices 2, 5 and 8 get 0 at the start and 12dp at the end. Every item
        // therefore carries 12dp of horizontal margin in total.
        when (pos % 3) {
            0 -> {
                item.marginStart = ResourceUtils.dp(12)
                item.marginEnd = ResourceUtils.dp(0)
            }
            1 -> {
                item.marginStart = ResourceUtils.dp(6)
                item.marginEnd = ResourceUtils.dp(6)
            }
            2 -> {
                item.marginStart = ResourceUtils.dp(0)
                item.marginEnd = ResourceUtils.dp(12)
            }
        }
    }

    private fun toPageResponse(resp: DuetListResponse, isFirst: Boolean): PageResponse<Any> {
        val pageResponse = PageResponse<Any>()
        var hasRecommend = false
        val items: MutableList<Any> = mutableListOf()
        // Only the first page builds items; any later page returns an empty items list that
        // carries just the callback.
        if (isFirst) {
            resp.banner?.let {
                items.add(it)
            }
            resp.feature?.let {
                items.add(it)
            }
            // A null or empty recommend list adds neither its title nor the divider that would
            // follow it.
            if (resp.recommend?.isNotEmpty() == true) {
                hasRecommend = true
                items.add(SectionTitle(ResourceUtils.getString(R.string.celebrity)))
                // Indices restart at 0 for each section, so the first item of every section lands
                // in the first column.
                resp.recommend?.forEachIndexed { index, duetItemModel ->
                    setItemSpacing(index, duetItemModel)
                    duetItemModel.setItemId("celebrity")
                }
                items.addAll(resp.recommend?.toMutableList() ?: mutableListOf())
            }
            if (resp.digitalStar?.isNotEmpty() == true) {
                // The divider goes only between two present sections, never before digitalStar
                // when it is the first grid section.
                if (hasRecommend) {
                    items.add(DuetDivider())
                }
                items.add(SectionTitle(ResourceUtils.getString(R.string.digital_star)))
                resp.digitalStar?.forEachIndexed { index, duetItemModel ->
                    setItemSpacing(index, duetItemModel)
                    duetItemModel.setItemId("digital_star")
                }
                items.addAll(resp.digitalStar?.toMutableList() ?: mutableListOf())
            }
        }
        pageResponse.items = items
        pageResponse.callback = resp.callback
        return pageResponse
    }
}
