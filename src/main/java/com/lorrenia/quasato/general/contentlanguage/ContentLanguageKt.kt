/*
 * Opens the content language sheet and fetches the list it shows. showLanguageDialog builds the
 * dialog in post-only mode with at most one previous code. loadLanguages requests the list on an
 * IO thread through a per-user cache, trims it with LanguageFilter on a computation thread and
 * hands it to refresh on the main thread.
 */
@file:JvmName("ContentLanguageKt")

package com.lorrenia.quasato.general.contentlanguage

import android.content.Context
import com.google.gson.reflect.TypeToken
import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.framework.utils.rx.RxCache
import com.lorrenia.quasato.general.network.AlbumApi
import com.lorrenia.quasato.user.UserManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * The key is built on each read, so it carries the id of the current user.
 */
private val cacheKey: String get() = "content_lan_key_${UserManager.userId()}"

@JvmOverloads
fun showLanguageDialog(mContext: Context, language: String?, type : String? = "") {
    var languageList = arrayListOf<String>()
    // A null or empty language leaves the previous list empty, so no item starts selected.
    if (!language.isNullOrEmpty()) {
        languageList.add(language!!)
    }
    var tempContentDialog = ContentLanguageDialog(mContext, mutableListOf(), 2, languageList)
    loadLanguages(tempContentDialog, type)
}

/**
 * Success with a null config or list calls nothing, so the spinner stays up; errors and network
 * failures call refresh with null, which hides it.
 */
fun loadLanguages(tempContentDialog: ContentLanguageDialog, type: String? = "") {
    var subscriber = object : ApiSubscriber<LanguageConfig>() {
        override fun onData(data: LanguageConfig?) {
            data?.languageList?.let { tempContentDialog.refresh(it) }
        }

        override fun showError(code: Int, message: String?) {
            tempContentDialog.refresh(null)
        }

        override fun onNetworkError() {
            tempContentDialog.refresh(null)
        }

        override fun onFinish() {
        }
    }
    // Only "diy" uses the general endpoint and a separate cache key; any other type, including the
    // empty default or null, goes to the KTV endpoint.
    val call = if(type == "diy")AlbumApi.ApiHolder.getApi().getContentLanguage(type) else AlbumApi.ApiHolder.getApi().getKTVContentLanguage(type)
    call.subscribeOn(Schedulers.io())
            .compose(RxCache.cacheThenNetworkTransformer<LanguageConfig>(if (type == "diy") cacheKey + "_diy" else cacheKey, object : TypeToken<LanguageConfig>() {}.type))
            .observeOn(Schedulers.computation())
            .doOnNext(LanguageFilter)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(subscriber)
}
