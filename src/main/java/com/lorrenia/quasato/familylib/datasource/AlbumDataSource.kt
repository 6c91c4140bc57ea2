/*
 * Turns paged album responses into one mixed list of adapter rows. fetch calls the first-page
 * request by family id, or the next-page request by url. AlbumPreviewMapper then builds a
 * PageResponse whose items can start with a create entry and an about entry, followed by one
 * AlbumModel per album. It also carries the response callback forward for the next page.
 */
package com.lorrenia.quasato.familylib.datasource

import com.lorrenia.quasato.familylib.adapter2.AlbumAdapter.AlbumModel
import com.lorrenia.quasato.familylib.adapter2.FamilyAlbumAboutAdapter.AboutItem
import com.lorrenia.quasato.familylib.adapter2.FamilyAlbumAdapter.AlbumCreateModel
import com.lorrenia.quasato.familylib.bean.FamilyAlbumPreviewInfo
import com.lorrenia.quasato.familylib.network.FamilyApiClient
import com.lorrenia.quasato.general.list.DataSource
import com.lorrenia.quasato.general.list.PageResponse
import io.reactivex.Observable
import io.reactivex.functions.Function

class AlbumDataSource(private val familyId: String?) : DataSource<Any> {

    override fun fetch(isFirst: Boolean, url: String?, vararg args: Any): Observable<PageResponse<Any>> {
        return if (isFirst) {
            FamilyApiClient.API.getFamilyAlbum(familyId)
        } else {
            // A null url is sent as an empty string rather than as null.
            FamilyApiClient.API.getFamilyAlbumsNext(url.orEmpty())
        }.map(AlbumPreviewMapper(isFirst))
    }

    class AlbumPreviewMapper(private val isFirst: Boolean) : Function<FamilyAlbumPreviewInfo, PageResponse<Any>> {

        override fun apply(bean: FamilyAlbumPreviewInfo): PageResponse<Any> {
            return toPagination(bean)
        }

        private fun toPagination(bean: FamilyAlbumPreviewInfo): PageResponse<Any> {
            val pageResponse = PageResponse<Any>()
            val list = mutableListOf<Any>()
            val data = bean.items ?: listOf()
            // Header rows are added only for the first page, so later pages append albums alone.
            // When both apply, the create row comes before the about row.
            if (bean.showCreateButton && isFirst) {
                list.add(AlbumCreateModel())
            }
            val help = bean.help
            // The about row needs non-empty help text, so a null or empty help adds nothing.
            if (!help.isNullOrEmpty() && isFirst) {
                list.add(AboutItem(help, bean.albumCount))
            }
            list.addAll(data.map { AlbumModel(it) })
            pageResponse.items = list
            pageResponse.callback = bean.callback
            return pageResponse
        }

    }
}
