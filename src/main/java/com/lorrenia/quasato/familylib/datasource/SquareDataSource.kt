/*
 * Loads family square listings for a tab and checks every page for a family the user belongs to.
 * The first page picks its endpoint from the tab key, and later pages follow the url. Each emitted
 * page passes through FirstInFamilyConsumer before it reaches the subscriber.
 */
package com.lorrenia.quasato.familylib.datasource

import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.quasato.familyinterface.bean.FamilyInfoBean
import com.lorrenia.quasato.familyinterface.data.FamilyNamePair
import com.lorrenia.quasato.familylib.network.FamilyApiClient
import com.lorrenia.quasato.general.bean.TabBean
import com.lorrenia.quasato.general.bean.TabType
import com.lorrenia.quasato.general.list.DataSource
import com.lorrenia.quasato.general.list.PageResponse
import com.lorrenia.quasato.user.UserManager
import io.reactivex.Observable
import io.reactivex.functions.Consumer

class SquareDataSource(private val tab: TabBean?) : DataSource<FamilyInfoBean> {

    override fun fetch(isFirst: Boolean, url: String?, vararg args: Any): Observable<PageResponse<FamilyInfoBean>> {
        return if (isFirst) {
            fetchTabSource()
        } else {
            FamilyApiClient.API.getFamilySquareTabNext(url)
        }.doOnNext(FirstInFamilyConsumer)
    }

    private fun fetchTabSource(): Observable<PageResponse<FamilyInfoBean>> {
        // A null tab, or any key other than RECOMMEND and EXPERIENCE, falls back to the recommend
        // list.
        return when (tab?.key) {
            TabType.RECOMMEND -> FamilyApiClient.API.getFamilySquareRecommend()
            (TabType.EXPERIENCE) -> FamilyApiClient.API.getFamilySquareExpRank()
            else -> FamilyApiClient.API.getFamilySquareRecommend()
    }
    }


    private object FirstInFamilyConsumer : Consumer<PageResponse<FamilyInfoBean>> {
        override fun accept(pagination: PageResponse<FamilyInfoBean>) {
            val items = pagination.items ?: return
            // Only the first family with isInFamily set is posted, paired with the current user
            // id. A null items list or no match posts nothing.
            val inFamily = items.firstOrNull(FamilyInfoBean::isInFamily)
            if (inFamily != null) {
                RxBus.getInstance().post(FamilyNamePair(UserManager.getUserId(), inFamily.id))
            }
        }
    }
}
