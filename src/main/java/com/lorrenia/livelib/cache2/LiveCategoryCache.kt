/*
 * Stores and reads back live data per category: save writes asynchronously, and load returns an
 * Observable from RxCache. Both build the key through buildKey, so the same id addresses the same
 * entry.
 */
package com.lorrenia.livelib.cache2

import com.google.gson.reflect.TypeToken
import com.lorrenia.framework.utils.rx.CacheStore
import com.lorrenia.framework.utils.rx.RxCache
import com.lorrenia.framework.utils.ext.subscribeIgnoringErrors
import com.lorrenia.livelib.bean.LiveDataBean
import io.reactivex.Observable

object LiveCategoryCache {

    fun save(categoryId: String, data: LiveDataBean.LiveData) {
        CacheStore.getInstance().saveAsync(buildKey(categoryId), data).subscribeIgnoringErrors()
    }

    fun load(categoryId: String): Observable<LiveDataBean.LiveData> {
        return RxCache.readCache<LiveDataBean.LiveData>(buildKey(categoryId), CategoryDataTypeToken().type)
                .compose(RxCache.passThroughTransformer<LiveDataBean.LiveData>())
    }

    private fun buildKey(categoryId: String): String {
        // The id is appended with no separator, so id "7" gives "live_category_cache7".
        return "live_category_cache" + categoryId;
    }

    /**
     * Supplies the Type that load hands to readCache.
     */
    private class CategoryDataTypeToken:TypeToken<LiveDataBean.LiveData>() {

    }
}
