/*
 * Loads the current singer's chorus applicants into a list view. fetchChorusSingers first empties
 * the view. On a computation thread it maps the room state's singer, or a new Singer when the
 * state or singer is null, to ChorusSingerBeans sorted in descending order. It then appends one
 * PartyParcelHolder and hands the mixed list to the view on the main thread. start and loadItems
 * run the same fetch, and stop clears the subscriptions so pending results are not delivered.
 */
package com.lorrenia.ktvlib.presenter

import com.lorrenia.ktvlib.contract.ListContract
import com.lorrenia.ktvlib.data.KtvRoomState
import com.lorrenia.ktvlib.parcel.PartyParcelHolder
import com.lorrenia.quasato.ktv.bean.ChorusSingerBean
import com.lorrenia.quasato.online.smgateway.bean.Singer
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import java.util.ArrayList
import java.util.Collections

class ChorusPresenter(private val mView: ListContract.ListView, private val roomState: KtvRoomState?) : ListContract.ListPresenter {

    private val disposables = CompositeDisposable()

    override fun start() {
        fetchChorusSingers()
    }

    override fun stop() {
        disposables.clear()
    }

    override fun loadItems() {
        fetchChorusSingers()
    }

    fun fetchChorusSingers() {
        mView.showEmptyList()
        disposables.add(Observable.just<Singer>(roomState?.singer ?: Singer()).subscribeOn(Schedulers.computation()).flatMap(ChorusSingerMapper).flatMap(ChorusListAppender)
                .observeOn(AndroidSchedulers.mainThread()).subscribe { data -> mView.showItems(data.toMutableList()) })
    }

    object ChorusSingerMapper : Function<Singer, Observable<List<ChorusSingerBean>>> {
        override fun apply(singer: Singer): Observable<List<ChorusSingerBean>> {
            val beans = ArrayList<ChorusSingerBean>()
            // With no queueExtra or no applicant map, the bean list stays empty, so the view
            // receives only the trailing PartyParcelHolder.
            singer.queueExtra?.chorus_applys_map?.let { map ->
                val iterator = map.keys().iterator()
                while (iterator.hasNext()) {
                    val uid = iterator.next()
                    val apply = map[uid]!!
                    beans.add(ChorusSingerBean(uid, apply))
                }
                // reverseOrder of the beans' own compareTo puts the bean that compares greatest
                // first.
                Collections.sort(beans, Collections.reverseOrder(ChorusSingerComparator))
            }
            return Observable.just(beans)
        }

        object ChorusSingerComparator : Comparator<ChorusSingerBean> {
            override fun compare(o1: ChorusSingerBean, o2: ChorusSingerBean): Int {
                return o1.compareTo(o2)
            }
        }
    }

    object ChorusListAppender : Function<List<ChorusSingerBean>, Observable<List<Any>>> {
        override fun apply(chorusSingerBeans: List<ChorusSingerBean>): Observable<List<Any>> {
            val items = ArrayList<Any>()
            items.addAll(chorusSingerBeans)
            items.add(PartyParcelHolder())
            return Observable.just(items)
        }
    }

}
