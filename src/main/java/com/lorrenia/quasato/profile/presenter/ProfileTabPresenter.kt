package com.lorrenia.quasato.profile.presenter

import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.framework.utils.rx.RxCache
import com.lorrenia.quasato.QuasaToApplication
import com.lorrenia.quasato.general.bean.CellType
import com.lorrenia.quasato.general.bean.TabBean
import com.lorrenia.quasato.profile.bean.ProductsBean
import com.lorrenia.quasato.profile.contract.ProfileListContract
import com.lorrenia.quasato.profile.holder.ProfileRecordingText
import com.lorrenia.quasato.profile.holder.ProfileSong
import com.lorrenia.quasato.profile.holder.ProfileTopRecording
import java.util.Locale

/**
 * Shows one tab of a user's profile (posts, photos, moments) from the server: the tab's list of
 * the user (/users/{user}/{tab}) arrives whole, with its total.
 */
class ProfileTabPresenter(
    private val viewer: ProfileListContract.ProfileListView,
    private val userId: String?,
    private val tabBean: TabBean
) : ProfileListContract.ProfileListPresenter {

    private val api = QuasaToApplication.getApplicationComponent().getApi()

    override fun refresh() {
        val tab = tabBean.key?.name?.lowercase(Locale.US) ?: return
        api.fetchUserProfileRecords("/users/$userId/$tab")
            .compose(RxCache.applyNetworkSchedulers())
            .subscribe(object : ApiSubscriber<ProductsBean>() {
                override fun onData(model: ProductsBean) {
                    val items = ArrayList<Any>()
                    // the list's rows are the holders that the tab's adapter binds: a post, a favourite, a song
                    model.records?.let { items.addAll(it.map { r -> if (tabBean.celltype == CellType.FAVORITE) ProfileTopRecording(r) else ProfileRecordingText(r) }) }
                    model.images?.let { items.addAll(it) }
                    model.songs?.let { items.addAll(it.map { song -> ProfileSong(song) }) }
                    if (items.isEmpty()) viewer.showEmpty() else viewer.showList(items, model.total, true)
                }

                override fun onFinish() {
                    viewer.showLoading(false)
                }

                override fun showError(errorCode: Int, message: String?) {
                    viewer.showLoadError(true)
                }

                override fun onNetworkError() {
                    viewer.showLoadError()
                }
            })
    }

    /** The whole list came with refresh: there is no further page. */
    override fun loadMore() {
        viewer.showLoading(false)
    }
}
