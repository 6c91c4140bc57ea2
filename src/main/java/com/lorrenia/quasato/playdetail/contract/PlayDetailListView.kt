/*
 * View contract receiving an untyped item list and a loading flag.
 */
package com.lorrenia.quasato.playdetail.contract

interface PlayDetailListView : com.lorrenia.framework.fragment.mvp.MvpView {

    fun showList(list: List<Any>)

    fun setLoading(loading: Boolean)

}
