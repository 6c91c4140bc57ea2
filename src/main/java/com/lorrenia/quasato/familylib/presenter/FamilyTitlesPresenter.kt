/*
 * Loads a family member's titles for display. loadTitles reads familyId and userId from the
 * intent, shows loading, and requests the titles. The response is mapped into FamilyTitleModel
 * rows on its way to an ApiSubscriber. Every outcome hides loading and then shows either the rows
 * or an error message.
 */
package com.lorrenia.quasato.familylib.presenter

import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.rx.RxCache
import com.lorrenia.quasato.familylib.R
import com.lorrenia.quasato.familylib.adapter2.FamilyTitleAdapter.FamilyTitleModel
import com.lorrenia.quasato.familylib.base.BaseFamilyPresenter
import com.lorrenia.quasato.familylib.bean.FamilyTitlesBean
import com.lorrenia.quasato.familylib.network.FamilyApiClient

class FamilyTitlesPresenter : BaseFamilyPresenter() {

    override fun loadTitles() {
        // Either extra may be null and is passed to the request as it is.
        val familyId = intent?.getStringExtra("familyId")
        val userId = intent?.getStringExtra("userId")

        view?.setLoading(true)
        val logObserver = object : ApiSubscriber<Any>() {

            fun handleModels(models: List<FamilyTitleModel>) {
                view?.setLoading(false)
                if (models.isEmpty()) {
                    view?.showError(ResourceUtils.getString(R.string.common_no_content))
                } else {
                    view?.showItems(models)
                }
            }

            // The unchecked cast holds because the map step below emits the list built by
            // buildTitleItems.
            override fun onData(t: Any) {
                @Suppress("UNCHECKED_CAST")
                handleModels(t as List<FamilyTitleModel>)
            }

            // A server error with no phrase falls back to a generic unknown-error message.
            override fun showError(code: Int, phrase: String?) {
                view?.setLoading(false)
                if (phrase.isNullOrEmpty()) {
                    view?.showError(ResourceUtils.getString(R.string.tip_unknown_error))
                } else {
                    view?.showError(phrase)
                }
            }

            override fun onNetworkError() {
                view?.setLoading(false)
                view?.showError(ResourceUtils.getString(R.string.network_error))
            }

            override fun onFinish() {

            }

        }

        FamilyApiClient.API.getFamilySetTitles(familyId, userId)
                .compose(RxCache.passThroughTransformer())
                .map { buildTitleItems(it) }
                .subscribeWith(logObserver)
                .let { addDispose(it.disposable) }
    }

    private fun buildTitleItems(bean: FamilyTitlesBean): ArrayList<FamilyTitleModel> {
        val modelList = ArrayList<FamilyTitleModel>()
        // A null items list yields an empty list, which handleModels shows as the no-content
        // message.
        bean.items?.forEach {
            // The fourth argument is true when titleId equals the intent's title_id extra, which
            // defaults to 0. The last argument is true when titleNum equals titleMax and titleId
            // is non-zero: 5 of 5 on title 3 gives true, while title 0 never does.
            modelList.add(FamilyTitleModel(
                    it.title.titleId,
                    it.title.titleName,
                    ResourceUtils.getString(R.string.percentage, it.titleNum, it.titleMax),
                    it.title.titleId == intent?.getIntExtra("title_id", 0),
                    it.errorText,
                    it.titleNum == it.titleMax && it.title.titleId != 0))
        }
        return modelList
    }
}
