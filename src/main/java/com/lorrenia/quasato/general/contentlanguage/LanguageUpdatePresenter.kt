/*
 * Holds the chosen languages and sends content-language updates to the server. updateLanguages
 * builds the request through the companion's buildUpdateRequest and subscribes without handling
 * its result, while callers needing the response can use buildUpdateRequest directly.
 */
package com.lorrenia.quasato.general.contentlanguage

import com.lorrenia.framework.network.converter.EmptyResponse
import com.lorrenia.framework.utils.rx.RxUtils
import com.lorrenia.framework.utils.ext.subscribeIgnoringErrors
import com.lorrenia.quasato.user.network.ApiServiceHolder
import com.lorrenia.quasato.user.model.UpdateContentLanguageReq
import io.reactivex.Observable

class LanguageUpdatePresenter(private val presenter: LanguageContract.Presenter?) : LanguageContract.View {
    override fun start() {}
    override fun stop() {}

    var selectedLanguages: ArrayList<LanguageItem> = arrayListOf()

    /**
     * Rebuilt on every read from selectedLanguages, taking each item's name and skipping null
     * names; empty when nothing is selected.
     */
    val selectedCodes: ArrayList<String>
        get() {
            val selectedCode = ArrayList<String>()
            if (selectedLanguages.isNotEmpty()) {
                val selectedSize = selectedLanguages.size
                for (i in 0 until selectedSize) {
                    selectedLanguages[i].name?.let { selectedCode.add(it) }
                }
            }
            return selectedCode
        }

    fun updateLanguages(changeCodeList: List<String>) {
        buildUpdateRequest(changeCodeList).subscribeIgnoringErrors()
    }

    companion object {
        fun buildUpdateRequest(changeCodeList: List<String>): Observable<EmptyResponse> {
            // Wraps the code list in UpdateContentLanguageReq and applies the shared scheduler
            // transformer from RxUtils.
            return ApiServiceHolder.api.updateContentLanguage(UpdateContentLanguageReq(changeCodeList))
                .compose(RxUtils.applySchedulers())
        }
    }
}
