/*
 * Loads the singer tag sections and flattens them into the songs list shown by the view. Each
 * response bean contributes either one row holding its whole artist list or one row per label. The
 * shared songs field is rebuilt on every non-null response.
 */
package com.lorrenia.quasato.sing.discover

import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.framework.utils.rx.RxCache
import com.lorrenia.quasato.QuasaToApplication
import com.lorrenia.quasato.bean.SingArtistBean
import com.lorrenia.quasato.sing.adapter.LabelItemBinder.LabelModel
import com.lorrenia.quasato.sing.adapter.SingerListDelegate.SingerListModel
import com.lorrenia.quasato.sing.contract.SingArtistBasePresenter

/**
 * 演唱页歌手Presenter
 */
class SingArtistPresenter : SingArtistBasePresenter() {
    val songs: ArrayList<Any> = ArrayList()
    override fun loadData() {
        val subscriber: ApiSubscriber<List<SingArtistBean>> =
            object : ApiSubscriber<List<SingArtistBean>>() {
                override fun showError(code: Int, message: String?) {
                    view?.showError(code, message)
                }

                override fun onFinish() {
                    view?.showLoadingComplete()
                }

                override fun onNetworkError() {
                    view?.showNetworkError()
                }

                override fun onData(singArtistBeans: List<SingArtistBean>?) {
                    // A null payload returns before clearing, so songs and the view keep their
                    // previous content.
                    if (singArtistBeans == null) {
                        return
                    }
                    songs.clear()
                    if (!singArtistBeans.isEmpty()) {
                        for (bean in singArtistBeans) {
                            // Artists take priority: a bean with both artists and labels adds only
                            // the artist row, and a bean with neither adds nothing. For example,
                            // an artist bean and a two-label bean give three rows.
                            if (bean.artistList != null && bean.artistList.isNotEmpty()) {
                                songs.add(SingerListModel(bean.artistList))
                            } else if (bean.labelList != null && bean.labelList.isNotEmpty()) {
                                val labels: MutableList<Any> = ArrayList()
                                for (item in bean.labelList) {
                                    labels.add(LabelModel(item))
                                }
                                songs.addAll(labels)
                            }
                        }
                    }
                    // An empty result, including one where every bean has no artists or labels,
                    // shows the empty state.
                    if (!songs.isEmpty()) {
                        view?.showItems(songs)
                    } else {
                        view?.showEmpty()
                    }
                }
            }
        val component = QuasaToApplication.getApplicationComponent()
        component.httpClient.api().singerTags
            .compose(RxCache.passThroughTransformer())
            .subscribe(subscriber)
        addDisposable(subscriber.disposable)
    }
}
