/*
 * Lists nearby users and drives the location flow around them. When the tab becomes visible, a
 * dialog offers location settings if the location service is off; if the service is on but
 * permission is missing, coarse and fine location permission is requested. While either is
 * missing, appendItems puts the shared headerItem guide first in non-empty batches, and
 * getTopicTwoRowAudioImpl takes it out once both are available. The flags
 * locationPermissionPending, locationDialogShown and permissionDeniedOnce are shared by these
 * paths, so a new prompt is not started while one is pending. Results come back in
 * onRequestPermissionsResult, which falls back to the app settings screen after a denial that
 * arrives very quickly.
 */
package com.lorrenia.quasato.trend.subpage

import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.provider.Settings
import android.view.View
import com.lorrenia.common.component.CommonFooterComponent
import com.lorrenia.common.component.CommonHeaderComponent
import com.lorrenia.common.utils.LocationPermissionUtils
import com.lorrenia.framework.fragment.mvp.BasePresenter
import com.lorrenia.framework.utils.NetworkUtil
import com.lorrenia.framework.utils.ScreenUtils2
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.framework.utils.ext.getOrNullAt
import com.lorrenia.quasato.R
import com.lorrenia.quasato.QuasaToApplication
import com.lorrenia.quasato.general.utils.DialogUtils
import com.lorrenia.quasato.general.view.animator.NoAnimationItemAnimator
import com.lorrenia.quasato.trend.adapter.TrendNearbyAdapter
import com.lorrenia.quasato.trend.adapter3.LocationGuideBinder
import com.lorrenia.quasato.trend.bean.TrendNearByUserViewModel
import com.lorrenia.quasato.trend.tweetaction.FollowActionHandler
import com.lorrenia.quasato.trend.tabchannel.TabCategory
import com.lorrenia.framework.utils.CollectionUtils
import com.lorrenia.quasato.user.login.phone.RequestThrottle
import com.lorrenia.quasato.view.presenter.BindingAdapter

class TrendNearbyFragment : TrendTabBaseFragment() {

    /**
     * Set just before each requestPermissions call and compared against 500 ms when the result
     * arrives.
     */
    private var lastPermissionRequestTime: Long = 0
    /**
     * Set on the first location-service dialog and never reset here, so that dialog shows at most
     * once per fragment instance.
     */
    private var locationDialogShown = false
    /**
     * Code 1 marks automatic requests and code 2 marks requests from the guide click; the result
     * handler picks its fallback by code.
     */
    private val requestCodeLocation = 1
    private val requestCodeSettings = 2
    /**
     * Once true, requestLocationPermission proceeds only for user-initiated calls.
     */
    private var permissionDeniedOnce = false
    // Guide item shown at the top while location is unavailable
    private val headerItem = LocationGuideBinder.GuideState()
    private val topLine: View by bindView(R.id.top_line)
    /**
     * Becomes true once loading has been triggered, after which the loading view is no longer
     * shown on visibility.
     */
    private var hasLoadedNearby = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        recyclerView.itemAnimator = NoAnimationItemAnimator()
        topLine.visibility = View.VISIBLE
    }

    override fun appendItems(items: List<Any>, refresh: Boolean) {
        val toShow = ArrayList<Any>()
        // Only these four item types pass; anything else in the batch is dropped.
        toShow.addAll(items.filter {
            it is TrendNearByUserViewModel
                    || it is LocationGuideBinder.GuideState
                    || it is CommonHeaderComponent.LoadMoreItem
                    || it is CommonFooterComponent.NoMoreDataItem
        })
        // The guide is added only when the filtered batch is non-empty and location is
        // unavailable.
        if (toShow.size > 0
                && (!LocationPermissionUtils.isLocationServiceEnabled(context)
                        || !LocationPermissionUtils.isLocationPermissionGranted(context))
        ) {
            toShow.add(0, headerItem)
        }
        super.appendItems(toShow, refresh)
    }


    // Load more once the last visible position is close to the end and the list ends with the load-more item
    override fun shouldLoadMore(): Boolean {
        // The threshold works out to size minus 5: with 40 items, loading starts once the last
        // visible position reaches 35. A position of -1, meaning nothing is visible, never
        // qualifies.
        val position = lastVisibleItemPosition
        return position >= 0 && position >= (adapter.items.size - 10
                + 6 - 1) && adapter.items.getOrNullAt(adapter.items.lastIndex) is CommonHeaderComponent.LoadMoreItem
    }

    override fun onStopCapture(): BindingAdapter? {
        return TrendNearbyAdapter(object : LocationGuideBinder.LocationGuideListener {
            override fun onSettingClick(view: View) {
                // When RequestThrottle.throttle() returns true, the click is ignored.
                if (RequestThrottle.throttle()) return
                // A tag of true removes the guide. Any other tag, null included, makes a
                // user-initiated request that bypasses permissionDeniedOnce.
                if (view.tag == true) {
                    getTopicTwoRowAudioImpl()
                } else {
                    requestLocationPermission(true)
                }
            }
        }, mTrendNearbyUserImpl, logParams)
    }

    override fun onVisibleChanged(visible: Boolean) {
        super.onVisibleChanged(visible)
        // The visibility checks run here and again 50 ms later inside onFragmentVisible; the
        // pending and shown flags keep the second pass from opening another prompt.
        onFragmentVisible(visible)
        // Guide removal runs whether or not the fragment is visible.
        if (LocationPermissionUtils.isLocationServiceEnabled(context)
                && LocationPermissionUtils.isLocationPermissionGranted(context)
        ) {
            getTopicTwoRowAudioImpl()
        }
        if (visible && !LocationPermissionUtils.isLocationServiceEnabled(context)) {
            getTopicSingleImageVideoImpl()
        } else if (visible && !LocationPermissionUtils.isLocationPermissionGranted(context)) {
            requestLocationPermission(false)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == requestCodeLocation || requestCode == requestCodeSettings) {
            // Cleared first; it is set again below only if the fallback dialog is shown.
            locationPermissionPending = false
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED
            ) {
                getMusicAudioImpl()
            } else {
                // A denial this quick means the system did not show its prompt
                if (System.currentTimeMillis() - lastPermissionRequestTime < 500) {
                    // Example: a denial 300 ms after the request takes this branch, and one after
                    // 800 ms takes the else branch. Automatic requests get a dialog that offers
                    // app settings, while user-initiated ones open the settings screen directly.
                    if (requestCode == requestCodeLocation) {
                        locationPermissionPending = true
                        val dialog = DialogUtils.showDialog(context,
                                null,
                                getString(R.string.message_location_permission),
                                getString(R.string.btn_location_service_turn_on),
                                DialogInterface.OnClickListener { dialog, _ ->
                                    dialog.cancel()
                                    ScreenUtils2.openAppSettings(context)
                                },
                                getString(R.string.btn_location_service_now),
                                DialogInterface.OnClickListener { dialog, _ ->
                                    dialog.cancel()
                                },
                                DialogInterface.OnCancelListener {
                                    // Both buttons cancel the dialog, so either choice clears the
                                    // pending flag and lets later requests through.
                                    locationPermissionPending = false
                                })
                        dialog?.show()
                    } else if (requestCode == requestCodeSettings) {
                        ScreenUtils2.openAppSettings(context)
                    }
                } else {
                    // Marks the denial, which stops further automatic requests from this fragment.
                    permissionDeniedOnce = true
                    getMusicAudioImpl()
                }
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // The guide's status is reset to 0 on every pause.
        headerItem.status = 0
    }

    private fun onFragmentVisible(isVisibleToUser: Boolean) {
        if (isVisibleToUser) {
            // The loading view appears only before the first load has been triggered.
            if (!hasLoadedNearby) contentContainer.showLoading()
            // The checks are posted to the list view and run 50 ms later, so they read location
            // state and userVisibleHint as they are at that moment.
            recyclerView.postDelayed({
                if (!LocationPermissionUtils.isLocationServiceEnabled(context)) {
                    getTopicSingleImageVideoImpl()
                } else if (!LocationPermissionUtils.isLocationPermissionGranted(context)) {
                    requestLocationPermission(false)
                }
                // Because && binds tighter than ||, loading starts when this is the first load, or
                // when the list is empty and the network is supported, and only if the fragment is
                // still visible to the user.
                if ((!hasLoadedNearby
                        || CollectionUtils.isEmpty(adapter.items) && NetworkUtil.isNetworkSupported(context))
                        && userVisibleHint
                ) {
                    hasLoadedNearby = true
                    presenter.setRefreshEnabled(true)
                }
            }, 50)
        }
    }

    private fun getMusicAudioImpl() {}

    private fun getTopicSingleImageVideoImpl() {
        // A pending prompt or an earlier location-service dialog blocks this one.
        if (locationPermissionPending || locationDialogShown) return
        locationDialogShown = true
        locationPermissionPending = true
        val dialog = DialogUtils.showDialog(context,
                null,
                getString(R.string.message_location_service),
                getString(R.string.btn_location_service_turn_on),
                DialogInterface.OnClickListener { dialog, _ ->
                    dialog.cancel()
                    // The positive button opens the system location source settings.
                    startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
                },
                getString(R.string.btn_location_service_now),
                DialogInterface.OnClickListener { dialog, _ ->
                    dialog.cancel()
                },
                DialogInterface.OnCancelListener {
                    locationPermissionPending = false
                })

        dialog?.show()
    }


    private fun requestLocationPermission(fromUser: Boolean) {
        if (locationPermissionPending) {
            return
        }
        // Proceeds only for the first automatic request, or for any request from the guide click.
        if (!permissionDeniedOnce || fromUser) {
            permissionDeniedOnce = true
            locationPermissionPending = true
            lastPermissionRequestTime = System.currentTimeMillis()
            requestPermissions(
                    arrayOf(
                            android.Manifest.permission.ACCESS_COARSE_LOCATION,
                            android.Manifest.permission.ACCESS_FINE_LOCATION),
                    if (fromUser) {
                        requestCodeSettings
                    } else {
                        requestCodeLocation
                    })
        }
    }

    private fun getTopicTwoRowAudioImpl() {
        // notifyItemRemoved(0) relies on the guide being the first adapter item, which is where
        // appendItems inserts it in its batch.
        if (adapter.items.contains(headerItem)) {
            adapter.items.remove(headerItem)
            adapter.notifyItemRemoved(0)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun createPresenter(): BasePresenter<*> {
        return getRootFrameLayout()
    }

    /**
     * Each call returns a new NearbyUsersPresenter.
     */
    fun getRootFrameLayout(): NearbyUsersPresenter {
        return NearbyUsersPresenter()
    }

    override fun getPageName(): String {
        return "trend_nearby"
    }

    /**
     * Built on first use from the presenter's page, source and topic, so the presenter must exist
     * before onStopCapture passes this handler to the adapter.
     */
    private val mTrendNearbyUserImpl: FollowActionHandler by lazy {
        FollowActionHandler(
                presenter.getPageName(),
                presenter.getSourceName(),
                presenter.getTopicId(),
                QuasaToApplication.getApplicationComponent().httpClient,
                fragmentManager
        )
    }

    companion object Factory {
        /**
         * Each call builds a new fragment and Bundle, with the TabCategory stored under the key
         * "trend_tabs".
         */
        fun createWithTabs(tabCategory: TabCategory): TrendNearbyFragment {
            val fragment = TrendNearbyFragment()
            val args = Bundle()
            args.putParcelable("trend_tabs", tabCategory)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * True while a permission request or a location dialog is outstanding; while it is true,
     * requestLocationPermission and the service dialog return at once.
     */
    private var locationPermissionPending = false
}
