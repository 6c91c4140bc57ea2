/*
 * Drives the trend channel screen by loading quick-entry items, a props recommendation and the tab
 * list, and pushing each result to the attached view. Entry items come from a saved JSON list or a
 * built-in default list, get an A/B-test jump URL applied, and are mapped to view models. A props
 * request is skipped while another is in flight, and only props missing from the previously saved
 * list are offered. Attaching the view subscribes to bus events that switch or refresh tabs, and
 * detaching clears the location callback and releases the uploader.
 */
package com.lorrenia.quasato.trend.channel

import com.google.gson.reflect.TypeToken
import com.quasato.lorrenia.capturelib.group.utils.TemplateValidator
import com.lorrenia.framework.App
import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.framework.preferences.AppPreferences
import com.lorrenia.framework.utils.DeepLinks
import com.lorrenia.framework.utils.Gsons
import com.lorrenia.framework.utils.JsonUtils
import com.lorrenia.framework.utils.Logger
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.framework.utils.rx.RxCache
import com.lorrenia.framework.utils.ext.isNullOrEmpty
import com.lorrenia.quasato.R
import com.lorrenia.quasato.QuasaToApplication
import com.lorrenia.quasato.api.HttpClient
import com.lorrenia.quasato.common.LocationUploader
import com.lorrenia.quasato.contentclassify.category.model.CreateEntranceModel
import com.lorrenia.quasato.contentclassify.category.ui.item.EntranceItemDelegate
import com.lorrenia.quasato.event.CountHolder
import com.lorrenia.quasato.event.DeleteEvent
import com.lorrenia.quasato.event.RangeEvent
import com.lorrenia.quasato.general.abtest.ABTestManager
import com.lorrenia.quasato.general.db.props.PropsDBModel
import com.lorrenia.quasato.general.event.PostTweetEvent
import com.lorrenia.quasato.general.props.PropsManager
import com.lorrenia.quasato.playmanager.PlayerFloatManager
import com.lorrenia.quasato.trend.tabchannel.TrendTabChannel
import com.lorrenia.quasato.trend.tweetaction.PageEvent
import com.lorrenia.quasato.user.UserPreferences
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.observers.DisposableObserver
import java.util.concurrent.TimeUnit

/**
 * 动态频道的 Presenter
 */
class TrendChannelPresenter : TrendChannelContract.Presenter() {

    /**
     * Set to true when loadRecommendList begins and cleared in that request's onFinish, so
     * overlapping props requests are blocked.
     */
    private var requesting = false

    private val mLocationUploader: LocationUploader by lazy { LocationUploader(App.INSTANCE) }
    private val mHttpClient: HttpClient by lazy { QuasaToApplication.getApplicationComponent().getApi() }

    /**
     * 获取道具列表用到的临时变量
     */
    fun setRequesting(requesting: Boolean) {
        // Called from inside the props observer as well as by loadRecommendList.
        this.requesting = requesting
    }

    override fun attachView(view: TrendChannelContract.View) {
        super.attachView(view)
        // Runs after the base attach, so each attach adds a new set of subscriptions registered
        // through addDisposable.
        subscribeEvents()
    }

    /**
     * 加载快速入口 Tag
     */
    override fun loadEntrances() {
        Observable.fromCallable {
            // When the saved entry JSON yields a null or empty list, the default list is used
            // instead; otherwise the A/B URL is applied to the saved entries before they are
            // mapped.
            val postEntryList = JsonUtils.fromJsonList(AppPreferences.instance.postEntryListJson, CreateEntranceModel::class.java)
            if (postEntryList.isNullOrEmpty()) {
                buildEntranceList()
            } else {
                applyAbTestUrl(postEntryList)
                postEntryList
            }
        }.map(EntranceItemMapper)
                .compose(RxCache.passThroughTransformer())
                .subscribe(object : DisposableObserver<List<EntranceItemDelegate.Model>>() {
                    override fun onComplete() {
                        // no op
                    }

                    override fun onNext(modelList: List<EntranceItemDelegate.Model>) {
                        view?.showEntrances(modelList)
                    }

                    // Errors are ignored, so after a failure the view keeps whatever entries it
                    // already showed.
                    override fun onError(e: Throwable) {
                        // no op
                    }
                })
    }


    private fun buildEntranceList(): List<CreateEntranceModel> {
        // The four defaults get ids 70, 90, 80 and 100 in this order, and the mapper later gives
        // them indexes 0 to 3 in the same order.
        val list = mutableListOf<CreateEntranceModel>()
        list.add(CreateEntranceModel(70L, ResourceUtils.getString(R.string.sing), ResourceUtils.getDrawableUri(R.drawable.icon_post_sing_new), DeepLinks.BUILDER.getLibraryTabUrl("Hot")))
        list.add(CreateEntranceModel(90L, ResourceUtils.getString(R.string.post_entry_album), ResourceUtils.getDrawableUri(R.drawable.icon_post_image_new), DeepLinks.BUILDER.getPublishLibraryUrl()))
        list.add(CreateEntranceModel(80L, ResourceUtils.getString(R.string.cammera), ResourceUtils.getDrawableUri(R.drawable.icon_post_camera_new), DeepLinks.BUILDER.getPublishCaptureUrl(true)))
        list.add(CreateEntranceModel(100L, ResourceUtils.getString(R.string.post_entry_text), ResourceUtils.getDrawableUri(R.drawable.icon_post_creation_new), DeepLinks.BUILDER.getCreationUrl()))
        applyAbTestUrl(list)
        return list
    }

    private fun applyAbTestUrl(list: List<CreateEntranceModel>?) {
        // The A/B test is looked up by a key read from a string resource.
        val abTestVideoEntranceUrl = ResourceUtils.getString(R.string.test_id_video_entrance_url)
        val url = ABTestManager.getTestValue(abTestVideoEntranceUrl)
        Logger.debug("abTestVideoEntranceUrl: $url")
        // When no test value exists, the list is left unchanged.
        url ?: return
        // Changes the matching entries in place, so the caller's list carries the new jump URL.
        list?.forEach {
            if (it.id == 110L)
                it.jumpUrl = url
        }
    }

    /**
     * Reports the same flag that loadRecommendList checks before it starts.
     */
    override fun isRequesting() = requesting

    /**
     * 加载道具列表
     */
    override fun loadRecommendList() {
        // A second call made while a request is running returns at once.
        if (requesting) return
        setRequesting(true)
        val observer = object : ApiSubscriber<List<PropsDBModel>>() {

            // Makes onPropsLoaded act only once, even if onData is called more than once for this
            // request.
            private var dataLoaded = false

            override fun onNetworkError() {
            }

            override fun onData(props: List<PropsDBModel>?) {
                onPropsLoaded(props)
            }

            override fun onFinish() {
                setRequesting(false)
            }

            override fun showError(errorCode: Int, errorMessage: String?) {
            }

            private fun onPropsLoaded(props: List<PropsDBModel>?) {
                if (dataLoaded) return
                dataLoaded = true
                // The load time is saved even when the response holds no props.
                AppPreferences.instance.lastPropsLoadTime = System.currentTimeMillis()

                props?.let {
                    // The old list is read before the new one overwrites it. If parsing throws, an
                    // empty list is used, so every new prop counts as unseen.
                    val oldList: MutableList<PropsDBModel> =
                            try {
                                Gsons.defaultGson().fromJson(AppPreferences.instance.propsList, object : TypeToken<List<PropsDBModel>>() {

                                }.type)
                            } catch (e1: Exception) {
                                mutableListOf()
                            }

                    // A failure while saving is swallowed, and the comparison below still uses the
                    // old list read above.
                    try {
                        val prop = Gsons.defaultGson().toJson(props)
                        AppPreferences.instance.propsList = prop
                    } catch (e: Exception) {
                    }

                    val result = props.toMutableList()
                    // Indexes are walked from last to first so removeAt does not shift items still
                    // to be checked. Example: new ids [5, 7, 9] with old ids [7] removes index 1,
                    // leaving [5, 9], and 5 is shown.
                    for (i in result.indices.reversed()) {
                        val propNew = result[i]
                        for (propOld in oldList) {
                            if (propOld.id == propNew.id) {
                                result.removeAt(i)
                                break
                            }
                        }
                    }
                    // Only the first prop absent from the old saved list is shown; if every prop
                    // matches an old one, nothing is shown.
                    if (result.size > 0) {
                        view?.showPropsEntrance(result[0])
                    }
                }
            }
        }
        PropsManager.getPropsList(1, false)
                .compose(RxCache.passThroughTransformer())
                .subscribe(observer)
        // Registering the disposable lets the base presenter dispose the request together with the
        // other subscriptions.
        addDisposable(observer.disposable)
    }

    /**
     * 加载 Tab 列表
     */
    override fun loadTabs() {
        // Both error paths pass null to showTabs, while data first updates the stored tab and
        // province preferences and then shows the tabs.
        val tabObserver = object : ApiSubscriber<TrendTabChannel>() {

            override fun showError(errorCode: Int, errorMessage: String?) {
                view?.showTabs(null)
            }

            override fun onNetworkError() {
                view?.showTabs(null)
            }

            override fun onData(tabChannel: TrendTabChannel?) {
                applyTabChannel(tabChannel)
            }

            private fun applyTabChannel(model: TrendTabChannel?) {
                // Falls back to tab id 2 when the response or its defaultId is null.
                val trendDefaultTabId = model?.defaultId ?: 2
                UserPreferences.instance.trendDefaultTabId = trendDefaultTabId
                // When the server's default province code differs from the stored one, the new
                // code is saved (empty if null) and the user's chosen province code is cleared.
                // Example: stored "A" and server "B" leave defaultProvinceCode "B" and
                // provinceCode "".
                if (UserPreferences.instance.defaultProvinceCode != model?.defaultProvinceCode) {
                    UserPreferences.instance.defaultProvinceCode = model?.defaultProvinceCode ?: ""
                    UserPreferences.instance.provinceCode = ""
                }

                // The province list is written as JSON every time data arrives, including when it
                // is null.
                UserPreferences.instance.inProvinceList = Gsons.defaultGson().toJson(model?.provinceList)
                view?.showTabs(model?.tabs)
            }

            override fun onFinish() {
            }
        }
        // The request uses the saved billboard country, and the response passes through a cache
        // transformer keyed "trend_tabs" that is given the TrendTabChannel type.
        mHttpClient.fetchTrendTabs(AppPreferences.instance.billBoardCountry)
                .compose(RxCache.cacheThenNetworkTransformer("trend_tabs", object : TypeToken<TrendTabChannel>() {}.type))
                .compose(RxCache.passThroughTransformer())
                .subscribe(tabObserver)
        addDisposable(tabObserver.disposable)
    }

    /**
     * 订阅需要处理的事件
     */
    private fun subscribeEvents() {
        // Every completed location upload saves the time it finished.
        mLocationUploader.setCallback(RefreshTimeListener())
        addDisposable(RxBus.getInstance().toObservable(PageEvent::class.java)
                .subscribe(object : Consumer<PageEvent> {
                    override fun accept(t: PageEvent) {
                        // Any page event whose page is not "trending" calls setCurrentTab(2, 0,
                        // true) after 300 ms on the main thread; the timer's disposable is also
                        // registered.
                        if ("trending" != t.page) {
                            addDisposable(Observable.timer(300L, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(object : Consumer<Long> {
                                override fun accept(t: Long) {
                                    view?.setCurrentTab(2, 0, true)
                                }
                            }))
                        }
                    }
                }))

        addDisposable(RxBus.getInstance().toObservableSticky(DeleteEvent::class.java).observeOn(AndroidSchedulers.mainThread()).subscribe(object : Consumer<DeleteEvent> {
            override fun accept(t: DeleteEvent) {
                // Delete events and post-tweet events both select start 5 when the floating player
                // is enabled and 1 otherwise.
                view?.setCurrentTab(if (PlayerFloatManager.isFloatEnabled()) 5 else 1, 0, false)
            }
        }))
        addDisposable(RxBus.getInstance().toObservable(PostTweetEvent::class.java).observeOn(AndroidSchedulers.mainThread()).subscribe(object : Consumer<PostTweetEvent> {
            override fun accept(t: PostTweetEvent) {
                view?.setCurrentTab(if (PlayerFloatManager.isFloatEnabled()) 5 else 1, 0, false)
            }
        }))
        addDisposable(RxBus.getInstance().toObservableSticky(CountHolder::class.java).observeOn(AndroidSchedulers.mainThread()).subscribe(object : Consumer<CountHolder> {
            override fun accept(t: CountHolder) {
                // The sticky CountHolder is removed before the count is applied, and the tab is
                // then refreshed without scrolling.
                RxBus.getInstance().removeStickyEvent(CountHolder::class.java)
                view?.refreshTab(t.count, false)
            }
        }))
        addDisposable(RxBus.getInstance().toObservableSticky(RangeEvent::class.java).observeOn(AndroidSchedulers.mainThread()).subscribe(object : Consumer<RangeEvent> {
            override fun accept(t: RangeEvent) {
                // Range events pass their own start and end straight to the view.
                view?.setCurrentTab(t.start, t.end, false)
            }
        }))
    }

    /**
     * 位置信息处理
     */
    class RefreshTimeListener: LocationUploader.Callback{
        override fun onLocationUploaded() {
            AppPreferences.instance.lastLocationUploadTime = System.currentTimeMillis()
        }
    }

    override fun detachView(retainInstance: Boolean) {
        // Clears the callback set in subscribeEvents and releases the uploader before the base
        // detach runs.
        mLocationUploader.setCallback(null)
        mLocationUploader.release()
        super.detachView(retainInstance)
    }

    override fun getViewClass(): Class<*> = TrendChannelContract.View::class.java

    /**
     * 快速入口转换为列表数据
     */
    object EntranceItemMapper : Function<List<CreateEntranceModel>, List<EntranceItemDelegate.Model>> {
        /**
         * Used as the map step in loadEntrances.
         */
        override fun apply(t: List<CreateEntranceModel>): List<EntranceItemDelegate.Model> {
            return toChannelItems(t)
        }

        private fun toChannelItems(postEntryList: List<CreateEntranceModel>): List<EntranceItemDelegate.Model> {
            // Drops id 111 unless TemplateValidator.isValid() is true, then numbers the remaining
            // entries by position. Example: ids [70, 111, 90] with isValid false give index 0 to
            // 70 and index 1 to 90.
            return postEntryList.filter { it.id != 111L || TemplateValidator.isValid() }.mapIndexed { index, createEntranceModel ->
                EntranceItemDelegate.Model(index, createEntranceModel.id, createEntranceModel.imageUrl, createEntranceModel.name, createEntranceModel.jumpUrl, createEntranceModel.default)
            }
        }
    }

}
