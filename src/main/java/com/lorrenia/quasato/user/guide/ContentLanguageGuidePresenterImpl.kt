/*
 * Loads the install-time content languages when a view attaches, keeps only those the app enables,
 * and hands them to the view with any default selections. The request runs on the IO scheduler,
 * the filter on the computation scheduler and the view update on the main thread. The filter also
 * stores the server's multi-select flag, which onData reads afterwards. The filtered list is kept
 * in items so filterSelected can map chosen codes to names, and saveSelection sends codes to the
 * server without waiting for a reply.
 */
package com.lorrenia.quasato.user.guide

import com.lorrenia.common.utils.LanguageUtils
import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.framework.preferences.AppPreferences
import com.lorrenia.framework.utils.ext.isNullOrEmpty
import com.lorrenia.framework.utils.ext.subscribeIgnoringErrors
import com.lorrenia.quasato.user.adapter.LanguageBinder
import com.lorrenia.quasato.user.model.UpdateContentLanguageReq
import com.lorrenia.quasato.user.network.ApiServiceHolder
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class ContentLanguageGuidePresenterImpl : ContentLanguageGuideContract.ContentLanguageGuidePresenter() {
    /**
     * Filtered list from the last successful load; it is null until then, which makes
     * filterSelected return an empty list.
     */
    private var items: List<NuxLanguage>? = null

    fun setItems(items: List<NuxLanguage>?) {
        this.items = items
    }

    /**
     * Returns language names, not codes, in the order of items; a code listed twice in
     * selectCodeList yields its name twice. Example: items (en, English) and (fr, "") with
     * selection [fr, en] give [English].
     */
    override fun filterSelected(selectCodeList: ArrayList<String>): ArrayList<String> {
        val codeList = ArrayList<String>()
        if (!items.isNullOrEmpty() && !selectCodeList.isNullOrEmpty()) {
            items?.forEach { item ->
                val code = item.code ?: ""
                val languageName = item.name ?: ""
                selectCodeList.forEach { itemCode ->
                    if (!itemCode.isNullOrEmpty()) {
                        if (code.isNotEmpty() && itemCode == code) {
                            if (languageName.isNotEmpty()) {
                                codeList.add(languageName)
                            }
                        }
                    }
                }
            }

        }
        return codeList
    }

    /**
     * Each attach starts a new request.
     */
    override fun attachView(view: ContentLanguageGuideContract.ContentLanguageGuideView) {
        super.attachView(view)
        loadContentLanguages()
    }

    /**
     * The upload runs in the background and its errors are dropped, so save is re-enabled at once
     * whatever the outcome.
     */
    override fun saveSelection(codeLists: ArrayList<String>) {
        uploadLanguages(codeLists)
        view?.setSaveEnabled(true)
    }

    private fun loadContentLanguages() {
        ApiServiceHolder.api.getContentLanguage("install")
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.computation())
                .doOnNext(ContentLanguageFilter)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : ApiSubscriber<NuxLanguageData>() {
                    // All failure callbacks are empty, so a failed load leaves the view without
                    // languages.
                    override fun onNetworkError() {
                    }

                    override fun onFinish() {
                    }

                    override fun showError(code: Int, message: String) {
                    }

                    override fun onData(model: NuxLanguageData) {
                        setItems(model.languageList)

                        val selectedCode = ArrayList<String>()
                        val array = model.languageList?.let { list ->
                            list.mapTo(ArrayList(list.size)) {
                                // Only in multi-select mode is selected reset from
                                // defaultSelected, with null treated as false, and the codes
                                // collected for preselection; otherwise selected keeps its
                                // received value and selectedCode stays empty.
                                if (AppPreferences.isSupportMultiple) {
                                    val defaultSelected = it.defaultSelected
                                    it.selected = defaultSelected ?: false
                                    if (it.selected && it.code != null) {
                                        selectedCode.add(it.code!!)
                                    }
                                }
                                LanguageBinder.LanguageModel(
                                        code = it.code ?: "",
                                        name = it.name ?: "",
                                        imageUrl = it.img,
                                        englishName = it.englishName ?: "",
                                        defaultSelected = it.defaultSelected,
                                        selected = it.selected
                                )
                            }
                        }
                        // Nothing is shown when the response has no language list.
                        array?.let { view?.showLanguages(it, selectedCode) }
                    }
                })
    }

    // Keeps only the languages the app supports and stores the multi-select flag
    private object ContentLanguageFilter : Consumer<NuxLanguageData> {
        override fun accept(t: NuxLanguageData) {
            filterContentLanguages(t)
        }

        /**
         * Runs before onData, so the flag it stores is already set when onData checks it; the flag
         * is written even when the list is empty.
         */
        private fun filterContentLanguages(model: NuxLanguageData) {
            if (!model.languageList.isNullOrEmpty()) {
                model.languageList = model.languageList!!.filter { selectLanguage -> !selectLanguage.code.isNullOrEmpty() && LanguageUtils.isLanguageEnabled(selectLanguage.code!!) }
            }
            AppPreferences.isSupportMultiple = model.supportMultiple
        }
    }

    private fun uploadLanguages(list: ArrayList<String>) {
        // An empty list sends no request.
        if (!list.isNullOrEmpty()) {
            val body = UpdateContentLanguageReq(list)
            val request = ApiServiceHolder.api.updateContentLanguage(body)
                    .subscribeOn(Schedulers.io())
            request.subscribeIgnoringErrors()
        }
    }

    companion object
}
