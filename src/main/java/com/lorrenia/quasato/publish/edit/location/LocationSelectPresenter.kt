/*
 * Runs a location-picking screen. `locate` fetches nearby places and `search` queries by text.
 * Both turn results into adapter models through `addressMapper`, which marks a model selected when
 * its name equals `selectedKey`, and then show the list with the hide-location entry placed first.
 * Clicking a place that has coordinates selects it at once; one without them is resolved through
 * `LocationClient` first, then selected. Both paths set `selectedLocation`, which
 * `getSelectedLocation` returns, before calling `finishWithResult`. `attachView` must supply a
 * context before `locate` or `search` do anything, because it creates the `LocationClient` they
 * call through.
 */
package com.lorrenia.quasato.publish.edit.location

import android.content.Intent
import com.lorrenia.common.location.LocationClient
import com.lorrenia.common.location.LocationFetcher
import com.lorrenia.common.location.LocationInfo
import com.lorrenia.common.utils.LocationPermissionUtils
import com.lorrenia.framework.utils.Logger
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.rx.EmptyObserver
import com.lorrenia.framework.utils.rx.RxCache
import com.lorrenia.framework.utils.ToastUtils.showToastResId
import com.lorrenia.quasato.R
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.ObservableTransformer
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

/**
 * 位置选择页面的 Presenter
 */
class LocationSelectPresenter : LocationContract.LocationPresenter() {

    companion object {
        private const val HIDE_SELECTION_KEY = "hide_location"
        private const val LOCATION_SDK_GOOGLE = "google_place"
        private const val LOCATION_SDK_LOCATION_MANAGER = "location_manager"
        /**
         * Timeout passed, with `LOCATING_TIME_UNIT`, to both the Google preload and the
         * nearby-places request, so each is given 5 seconds.
         */
        private const val LOCATING_TIME = 5L
        private val LOCATING_TIME_UNIT = TimeUnit.SECONDS
    }

    /**
     * Each of these three flags drops a new request while one of the same kind is running. The
     * completion and error callbacks are the only places that reset them.
     */
    private var loadingLocations: Boolean = false
    private var isRefreshing: Boolean = false
    private var isSearching: Boolean = false

    //当前选中的key
    private var selectedKey: String? = null
    //当前选中的位置
    private var selectedLocation: LocationInfo? = null

    //定位管理器
    private var locationManager: LocationClient? = null
    private var locationHelper: LocationFetcher? = null

    /**
     * One shared instance is reused across every refresh. `refreshList` recomputes its `selected`
     * flag each time, and `clearModelSelection` can reset it.
     */
    private val mHideLocationModel: HideLocationAdapter.HideLocationModel by lazy {
        HideLocationAdapter.HideLocationModel(ResourceUtils.getString(R.string.recording_edit_location_subtitle))
    }

    /**
     * Holds the current list shown by the view. Each result set replaces its contents, then
     * `refreshList` inserts the hide entry at index 0.
     */
    private val mModels: MutableList<Any> by lazy {
        mutableListOf<Any>()
    }

    override fun attachView(view: LocationContract.LocationView?) {
        super.attachView(view)
        // The clients are only created when the view has a context. Otherwise `locationManager`
        // stays null and every `?.` request call later does nothing.
        view?.getContext()?.let {
            locationManager = LocationClient(it)
            locationHelper = LocationFetcher(it)
        }
    }

    override fun setIntent(intent: Intent?) {
        super.setIntent(intent)
        selectedLocation = intent?.getParcelableExtra("selected_location")
        // With no location in the intent, the key falls back to the hide key, so the hide entry
        // shows as selected. A passed location named "Cafe" gives the key "Cafe" instead.
        selectedKey = selectedLocation?.name ?: HIDE_SELECTION_KEY
    }

    override fun onItemClick(position: Int, clickedModel: Any) {
        when (clickedModel) {
            is LocationAdapter.LocationModel -> {
                // A missing latitude or longitude alone is enough to send the model through
                // `fetchLocationDetail` before it can be selected.
                if (clickedModel.latitude == null || clickedModel.longitude == null) {
                    fetchLocationDetail(clickedModel)
                } else {
                    selectAddress(clickedModel)
                }
            }
            is HideLocationAdapter.HideLocationModel -> {
                clearSelection()
            }
        }
    }

    /**
     * 选择了对应位置
     */
    private fun selectAddress(addressInfo: LocationAdapter.LocationModel) {
        // All flags are cleared first so that only the clicked item stays selected in the list.
        clearModelSelection()
        selectedKey = addressInfo.name
        addressInfo.selected = true
        view?.notifyAdapterChanged()

        applySelection(addressInfo)
    }

    /**
     * 应用选中的位置
     */
    private fun applySelection(locationModel: LocationAdapter.LocationModel) {
        // The new `LocationInfo` is built from the model's name, city text, subCity text and
        // coordinates, with an empty last field.
        selectedLocation = LocationInfo(
            locationModel.name,
            locationModel.city.toString(),
            locationModel.subCity.toString(),
            locationModel.latitude,
            locationModel.longitude,
            ""
        )

        view?.finishWithResult()
    }

    /**
     * 清除所有已经选中的项目
     */
    private fun clearSelection() {
        selectedLocation = null

        // If the hide entry is already selected, the list is left untouched, but the screen still
        // finishes with the cleared location.
        if (!mHideLocationModel.selected) {
            clearModelSelection()
            selectedKey = HIDE_SELECTION_KEY
            mHideLocationModel.selected = true
            view?.notifyAdapterChanged()
        }
        view?.finishWithResult()
    }

    /**
     * 清楚model的选择状态
     */
    private fun clearModelSelection() {
        mModels.forEach {
            when (it) {
                is LocationAdapter.LocationModel -> {
                    it.selected = false
                }
                is HideLocationAdapter.HideLocationModel -> {
                    it.selected = false
                }
            }
        }
    }

    /**
     * 先获取位置的经纬度，再选中该位置
     * @param locationModel 缺少经纬度的位置
     */
    private fun fetchLocationDetail(locationModel: LocationAdapter.LocationModel) {
        // A second click while coordinates are resolving is ignored until `onError` or
        // `onComplete` resets the flag.
        if (loadingLocations) return
        loadingLocations = true
        view?.showLoading(true)
        // The lookup carries only name, city and subCity; its coordinates are null for
        // `resolveLocation` to fill.
        val location = LocationInfo(locationModel.name, locationModel.city.toString(), locationModel.subCity.toString(), null, null, "")
        locationManager?.resolveLocation(location)
                ?.compose(RxCache.passThroughTransformer())
                ?.subscribe(object : Observer<LocationInfo> {
                    override fun onSubscribe(d: Disposable) {
                        addDisposable(d)
                    }

                    // The coordinates are written into the clicked model itself, so a later click
                    // on it takes the direct `selectAddress` path.
                    override fun onNext(t: LocationInfo) {
                        locationModel.latitude = t.latitude
                        locationModel.longitude = t.longitude
                        selectAddress(locationModel)
                    }

                    // The error path resets the flag and the loading state just as `onComplete`
                    // does, so the user can tap again.
                    override fun onError(e: Throwable) {
                        Logger.d(e.message ?: "")
                        showToastResId(R.string.tip_unknown_error)
                        loadingLocations = false
                        view?.showLoading(false)
                    }

                    override fun onComplete() {
                        loadingLocations = false
                        view?.showLoading(false)
                    }
                })
    }

    override fun locate() {
        if (isRefreshing) return
        isRefreshing = true
        view?.hideRetry()
        view?.showLoading(true)
        // In Google place mode, a preload runs alongside the nearby request. `EmptyObserver`
        // receives its output.
        val isGooglePlace = locationManager?.isGooglePlace ?: false
        if (isGooglePlace) {
            locationManager
                    ?.preloadGooglePlace(LOCATING_TIME, LOCATING_TIME_UNIT)
                    ?.compose(RxCache.passThroughTransformer())
                    ?.subscribe(EmptyObserver())
        }

        locationManager
                ?.nearbyLocations(LOCATING_TIME, LOCATING_TIME_UNIT)
                ?.compose(addressMapper)
                ?.compose(RxCache.passThroughTransformer())
                ?.subscribe(object : Observer<List<LocationAdapter.LocationModel>> {
                    override fun onSubscribe(d: Disposable) {
                        addDisposable(d)
                    }

                    // The list is replaced here, but the view is only updated in
                    // `onRefreshComplete`, which runs from `onComplete` or `onError`.
                    override fun onNext(t: List<LocationAdapter.LocationModel>) {
                        mModels.clear()
                        mModels.addAll(t)

                        val isGooglePlace = locationManager?.isGooglePlace ?: false
                        if (isGooglePlace) {
                            LocationLogger.logResult(LOCATION_SDK_GOOGLE, true, "")
                        } else {
                            LocationLogger.logResult(LOCATION_SDK_LOCATION_MANAGER, true, "")
                        }
                    }

                    override fun onError(e: Throwable) {
                        Logger.d(e.message ?: "")
                        showToastResId(R.string.tip_unknown_error)
                        // Emptying the list makes `onRefreshComplete` take the empty branch and
                        // show a prompt from `updateLocationState`.
                        mModels.clear()
                        onRefreshComplete()

                        val isGooglePlace = locationManager?.isGooglePlace ?: false
                        if (isGooglePlace) {
                            LocationLogger.logResult(LOCATION_SDK_GOOGLE, false, e.message ?: "")
                        } else {
                            LocationLogger.logResult(LOCATION_SDK_LOCATION_MANAGER, false, e.message ?: "")
                        }
                    }

                    override fun onComplete() {
                        onRefreshComplete()
                    }
                })
        // The request is logged after the subscription is started, tagged with the SDK chosen from
        // `isGooglePlace`.
        if (locationManager?.isGooglePlace ?: false) {
            LocationLogger.logRequest(LOCATION_SDK_GOOGLE)
        } else {
            LocationLogger.logRequest(LOCATION_SDK_LOCATION_MANAGER)
        }

    }

    private fun onRefreshComplete() {
        isRefreshing = false
        view?.showLoading(false)
        // An empty result decides between two prompts; any result hides the retry view.
        if (mModels.isEmpty()) {
            updateLocationState()
        } else {
            view?.hideRetry()
        }
        refreshList()
    }

    private fun updateLocationState() {
        val context = view?.getContext()
        // Location enabled but nothing found shows the settings prompt. Location disabled, or no
        // context, shows the permission retry.
        if (context != null && LocationPermissionUtils.isLocationEnabled(context)) {
            view?.showSettingsPrompt()
        } else {
            view?.showPermissionRetry()
        }
    }

    /**
     * Unlike `locate`, a failed search shows no toast. An empty or failed search ends in
     * `showErrorRetry` through `finishSearch`.
     */
    override fun search(text: String) {
        if (isSearching) return
        isSearching = true
        view?.hideRetry()
        view?.showLoading(true)
        //搜索此关键词
        locationManager?.searchLocations(text)
                ?.compose(addressMapper)
                ?.compose(RxCache.passThroughTransformer())
                ?.subscribe(object : Observer<List<LocationAdapter.LocationModel>> {
                    override fun onSubscribe(d: Disposable) {
                        addDisposable(d)
                    }

                    override fun onNext(t: List<LocationAdapter.LocationModel>) {
                        mModels.clear()
                        mModels.addAll(t)
                    }

                    override fun onError(e: Throwable) {
                        Logger.d(e.message ?: "")
                        mModels.clear()
                        finishSearch()
                    }

                    override fun onComplete() {
                        finishSearch()
                    }

                })
    }

    /**
     * Maps each `LocationInfo` to a `LocationModel`, turning null name, city or subCity into "".
     * For example, with `selectedKey` "Cafe", the result named "Cafe" comes out selected and every
     * other result does not.
     */
    private val addressMapper = object : ObservableTransformer<List<LocationInfo>, List<LocationAdapter.LocationModel>> {
        override fun apply(upstream: Observable<List<LocationInfo>>): ObservableSource<List<LocationAdapter.LocationModel>> {
            return upstream
                    .map { addressList ->
                        return@map addressList.map { addressInfo ->
                            val locationModel = LocationAdapter.LocationModel(addressInfo.name ?: "", addressInfo.latitude, addressInfo.longitude, addressInfo.city ?: "", addressInfo.subCity ?: "")
                            locationModel.selected = selectedKey == addressInfo.name
                            locationModel
                        }
                    }
        }
    }

    /**
     * Mirrors `onRefreshComplete` for search: it resets the flag and hides loading. An empty list
     * shows the error retry, and a non-empty one hides it, before the list is redrawn.
     */
    private fun finishSearch() {
        isSearching = false
        view?.showLoading(false)
        if (mModels.isEmpty()) {
            view?.showErrorRetry()
        } else {
            view?.hideRetry()
        }
        refreshList()
    }

    override fun getSelectedLocation(): LocationInfo? {
        return selectedLocation
    }

    private fun refreshList() {
        // The hide entry is selected only when the key is the hide key, and it is placed at index
        // 0 ahead of the results just loaded.
        mHideLocationModel.selected = selectedKey == HIDE_SELECTION_KEY
        mModels.add(0, mHideLocationModel)
        view?.showLocations(mModels)
    }

    /**
     * Both clients are released after the base detach.
     */
    override fun detachView(retainInstance: Boolean) {
        super.detachView(retainInstance)
        locationManager?.release()
        locationHelper?.release()
    }

    override fun getViewClass() = LocationContract.LocationView::class.java
}
