/*
 * Turns one PhotoListBean into an observable that emits each of its photos in list order, so a
 * following flatMap can handle them one at a time.
 */
package com.lorrenia.ktvlib.presenter

import com.lorrenia.quasato.online.bean.PhotoBean
import com.lorrenia.quasato.online.bean.PhotoListBean
import io.reactivex.Observable
import io.reactivex.functions.Function

internal object PhotoListFlattener : Function<PhotoListBean, Observable<PhotoBean>> {

    @Throws(Exception::class)
    override fun apply(it: PhotoListBean): Observable<PhotoBean> {
        return Observable.fromIterable(it.photos)
    }
}
