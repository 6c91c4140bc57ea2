/*
 * Loads a family ranking and turns each page into list rows. The first page goes to the endpoint
 * that rankType selects, and later pages follow the url. The mapper puts the top three users into
 * one RankHeadModel and the rest into RankItemModel rows. On the first page it also puts a
 * RankAboutModel in front when the response has an about block with a title.
 */
package com.lorrenia.quasato.familylib.datasource

import com.lorrenia.quasato.familylib.adapter2.RankAboutAdapter.RankAboutModel
import com.lorrenia.quasato.familylib.adapter2.RankHeadBinder.RankHeadModel
import com.lorrenia.quasato.familylib.adapter2.RankItemBinder.RankItemModel
import com.lorrenia.quasato.familylib.bean.FamilyRankUserBean
import com.lorrenia.quasato.familylib.model.FamilyRankBaseViewModel
import com.lorrenia.quasato.familylib.model.FamilyRankTopUserModel
import com.lorrenia.quasato.familylib.network.FamilyApiClient
import com.lorrenia.quasato.general.list.DataSource
import com.lorrenia.quasato.general.list.PageResponse
import io.reactivex.Observable

class RankDataSource(private val rankType: String?, private val familyId: String) : DataSource<Any> {

    override fun fetch(isFirst: Boolean, url: String?, vararg args: Any): Observable<PageResponse<Any>> {
        return if (isFirst) {
            selectRankSource()
        } else {
            FamilyApiClient.API.getFamilyRank(url)
        }.map {
            val pageModel = PageResponse<Any>()
            val list = mutableListOf<Any>()
            val items = it.items ?: listOf()
            val rankAbout = it.rankAbout
            // With fewer than three items on the first page, or on any later page, every item
            // becomes a plain row. For example, five first-page users give one head row holding
            // three users plus two plain rows.
            if (items.size >= 3 && isFirst) {
                // top3
                val topModel = RankHeadModel()
                // The null check repeats the one above; items already holds the same non-null
                // list.
                topModel.items = it.items?.subList(0, 3)?.map(::toRankUserModel) ?: listOf()
                list.add(topModel)
                val otherItems = items.subList(3, items.size)
                if (otherItems.isNotEmpty()) {
                    list.addAll(otherItems.map { model -> RankItemModel().toModel(model) })
                }
            } else if (items.isNotEmpty()) {
                list.addAll(items.map { model -> RankItemModel().toModel(model) })
            }
            // The about row needs a non-empty list, so an empty ranking shows no about row. Index
            // 0 places it ahead of the head row.
            if (list.isNotEmpty() && rankAbout != null && isFirst && rankAbout.title != null) {
                list.add(0, RankAboutModel(rankAbout))
            }
            pageModel.items = list
            pageModel.callback = it.callback
            pageModel
        }
    }

    private fun toRankUserModel(bean: FamilyRankUserBean): FamilyRankBaseViewModel {
        return FamilyRankTopUserModel().toModel(bean)
    }

    /**
     * Any rankType not listed, including null, falls back to the contributor ranking.
     */
    private fun selectRankSource() =
            when (rankType) {
                "family_ranking_star" -> {
                    FamilyApiClient.API.getFamilyRankStars(familyId)
                }
                "family_ranking_contributor" -> {
                    FamilyApiClient.API.getFamilyRankContributor(familyId)
                }
                "family_ranking_gifter" -> {
                    FamilyApiClient.API.getFamilyRankGifters(familyId)
                }
                else -> {
                    FamilyApiClient.API.getFamilyRankContributor(familyId)
                }
            }

}
