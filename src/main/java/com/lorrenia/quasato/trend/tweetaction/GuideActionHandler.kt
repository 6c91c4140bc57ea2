/*
 * Reacts to guide-card taps and exposures in the trend feed. Each tap is logged, then the card
 * type string picks an action: location permission, notification settings, contact or Facebook
 * connect, or an invite popup. Location handling runs through one lazily built LocationUploader
 * shared by all calls. checkLocationPermission installs a completion callback first. It then
 * uploads directly when permission is held, or asks for it through an RxPermissions instance
 * created on the first gps_auth tap. The locationUploading flag blocks overlapping uploads until
 * the uploader reports completion, which also releases it. Detail taps update stored gps guide
 * counters and are forwarded to the optional GuideResultListener.
 */
package com.lorrenia.quasato.trend.tweetaction

import android.Manifest
import android.app.Activity
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import com.tbruyelle.rxpermissions2.RxPermissions
import com.lorrenia.common.utils.LocationPermissionUtils
import com.lorrenia.framework.App
import com.lorrenia.framework.utils.Logger
import com.lorrenia.framework.utils.ScreenUtils2
import com.lorrenia.quasato.common.LocationUploader
import com.lorrenia.quasato.trend.TrendLogger
import com.lorrenia.quasato.trend.adapter3.TrendGuideAdapter
import com.lorrenia.quasato.trend.bean.TrendGuideViewModel
import com.lorrenia.quasato.trend.dialog.InviteFriendsListener
import com.lorrenia.quasato.user.UserPreferences
import com.lorrenia.quasato.user.connect.ConnectTypes
import com.lorrenia.quasato.util.ProfileNavigator
import com.lorrenia.quasato.view.InvitePopupWindow

class GuideActionHandler(private var pageName: String?, private var followSource: String?, private var guideCallBack: GuideResultListener? = null, private var locationCallBack: LocationCallback? = null) : TrendGuideAdapter.GuideCardListener {

    private var inviteWindow: InvitePopupWindow? = null

    private var locationUploading = false
    private var permission: RxPermissions? = null

    private val mLocationUploader: LocationUploader by lazy {
        LocationUploader(App.INSTANCE)
    }

    override fun onCardClick(ctx: Context, cardPosition: Int, cardType: String?) {
        TrendLogger.reportAuthority(cardPosition, cardType, pageName, followSource)
        // Null or unlisted card types get only the log call above.
        when (cardType) {
            "gps_auth" ->
                (ctx as? Activity)?.let {
                    if (permission == null) {
                        permission = RxPermissions(it)
                    }
                    checkLocationPermission(it)
                }
            "push_auth" -> ScreenUtils2.openNotificationSettings(ctx)
            "contact_friend_auth" -> ProfileNavigator.openConnect(ctx, ConnectTypes.SocialPlatform.TYPE_CONTACTS)
            "invite_friends" -> {
                // The popup is built and shown only while inviteWindow is null; once it is set,
                // later invite_friends taps reach neither step.
                if (inviteWindow == null) {
                    inviteWindow = (ctx as? Activity)?.let {
                        InvitePopupWindow(it, InviteFriendsListener(it, inviteWindow))
                    }
                    // The anchor is the first child of the Activity's content view; when ctx is
                    // not an Activity, inviteWindow stays null and nothing is shown.
                    inviteWindow?.showAtLocation((ctx as? Activity)?.findViewById<View>(android.R.id.content)?.let {
                        return@let (it as? ViewGroup)?.getChildAt(0)
                    }, Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL, 0, 0)
                }
            }
            "fb_friend_auth" -> ProfileNavigator.openConnect(ctx, ConnectTypes.SocialPlatform.TYPE_FACEBOOK)
        }
    }

    override fun onGuideDetailClick(model: TrendGuideViewModel) {
        if (model.guideCard?.guideCardType == "gps_auth") {
            // Example: a stored count of 2 becomes 3 and the last show time becomes the current
            // time in milliseconds; other card types leave both untouched.
            UserPreferences.gpsGuideCount = UserPreferences.gpsGuideCount + 1
            UserPreferences.gpsLastShowTime = System.currentTimeMillis()
        }
        guideCallBack?.onResult(model)
    }

    override fun onCardExposed(cardId: Int, cardType: String?) {
        TrendLogger.reportAuthorityAsync(cardId, cardType, pageName, followSource)
    }

    private fun checkLocationPermission(activity: Activity) {
        // Set before the permission check, so a completed upload clears locationUploading and
        // releases the uploader whichever path started it.
        mLocationUploader.setCallback(object : LocationUploader.Callback {
            override fun onLocationUploaded() {
                locationUploading = false
                clearLocationListener()
            }
        })
        permission?.apply {
            if (this.isGranted(Manifest.permission.ACCESS_FINE_LOCATION)) {
                //开始上传位置
                startLocationUpload()
            } else {
                //请求权限
                requestLocationPermission(activity)
            }
        }
    }

    private fun requestLocationPermission(activity: Activity) {
        permission?.request(Manifest.permission.ACCESS_FINE_LOCATION)
                ?.subscribe {
                    // b is checked before c; when neither holds, the settings screen opens with
                    // request code 666. This branch calls requestLocation directly, without the
                    // locationUploading guard used by startLocationUpload, and then notifies
                    // locationCallBack.
                    if (it.b) {
                        mLocationUploader.requestLocation()
                        locationCallBack?.onLocationGranted()
                    } else if (it.c) {
                        //拒绝了但是没有不再提示
                        Logger.d("shouldShowRequestPermissionRationale")
                    } else {
                        LocationPermissionUtils.openPermissionSettings(activity, 666)
                    }
                }
    }

    private fun startLocationUpload() {
        // Repeated gps_auth taps while an upload is pending return here; the flag is reset only in
        // onLocationUploaded.
        if (locationUploading) {
            return
        }
        locationUploading = true
        mLocationUploader.requestLocation()
    }

    private fun clearLocationListener() {
        // The callback is cleared before release; the same lazy uploader instance is used again by
        // the next gps_auth tap.
        mLocationUploader.setCallback(null)
        mLocationUploader.release()
    }

    /**
     * Notified from requestLocationPermission once b is true and a location request has started.
     */
    interface LocationCallback {
        fun onLocationGranted()
    }

    /**
     * Receives the TrendGuideViewModel from onGuideDetailClick, typed as Any?.
     */
    interface GuideResultListener {
        fun onResult(result: Any?)
    }
}
