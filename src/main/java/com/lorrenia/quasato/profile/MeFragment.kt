/*
 * Shows the signed-in user's profile page: a top bar of buttons drawn over a child ProfileFragment
 * that renders the profile itself. onCreate builds the child, registers this fragment as its click
 * and load listener, and subscribes to bus events that each make the child reload. onViewCreated
 * then places the child and wires up the buttons. Avatar changes run through onActivityResult: a
 * gallery pick or camera shot goes to a square crop, and the cropped file is posted on the bus and
 * uploaded, which triggers more reloads. Gift data is fetched cache-then-network on each
 * visibility change and feeds both the child and the settings marker.
 */
package com.lorrenia.quasato.profile

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import com.google.gson.reflect.TypeToken
import com.lorrenia.common.utils.LocationPermissionUtils
import com.lorrenia.common.view.dialog.ActionDialog
import com.lorrenia.common.view.dialog.AvatarPromptDialog
import com.lorrenia.common.view.floatwindow.FloatWindowManager
import com.lorrenia.framework.fragment.BaseFragment
import com.lorrenia.framework.fragment.BaseRxFragment
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.framework.log.source.LogSource
import com.lorrenia.framework.network.converter.EmptyResponse
import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.framework.preferences.AppPreferences
import com.lorrenia.framework.utils.BitmapUtils
import com.lorrenia.framework.utils.DeepLinks
import com.lorrenia.framework.utils.FileUtils
import com.lorrenia.framework.utils.ImagePickUtils
import com.lorrenia.framework.utils.Logger2
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.UrlRouter
import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.framework.utils.rx.RxCache
import com.lorrenia.live.data.AppConfig
import com.lorrenia.quasato.R
import com.lorrenia.quasato.QuasaToApplication
import com.lorrenia.quasato.activity.SettingsActivity
import com.lorrenia.quasato.api.ApiCallbackBase
import com.lorrenia.quasato.api.QuasatoApiClient
import com.lorrenia.quasato.bean.UpLoadImage
import com.lorrenia.quasato.common.AppSettings
import com.lorrenia.quasato.event.CommentEvent
import com.lorrenia.quasato.general.event.UserInfoChangeEvent
import com.lorrenia.quasato.general.event.UserModelHolder
import com.lorrenia.quasato.player.event.PlayerEvent
import com.lorrenia.quasato.playmanager.PlayManagerActivity
import com.lorrenia.quasato.playmanager.PlayerFloatManager
import com.lorrenia.quasato.profile.badge.ProfileLevelHolder
import com.lorrenia.quasato.profile.badge.ProfileNobleInfo
import com.lorrenia.quasato.profile.badge.ProfileStub
import com.lorrenia.quasato.profile.badge.ProfileText
import com.lorrenia.quasato.profile.badge.ProfileToggleState
import com.lorrenia.quasato.profile.bean.GiftInfoBean
import com.lorrenia.quasato.profile.bean.UserProfileFamilyBean
import com.lorrenia.quasato.user.UserManager
import com.lorrenia.quasato.user.checkIn.CheckInRepository
import com.lorrenia.quasato.user.model.CheckInEvent
import com.lorrenia.quasato.util.ProfileNavigator
import com.lorrenia.quasato.view.ExplorePlayStatusBar
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer

/**
 * 个人中心首页的Fragment
 */
class MeFragment : BaseRxFragment(), View.OnClickListener, LogSource, ProfileFragment.ProfileLoadListener {

    /**
     * Read once in onCreate and not refreshed afterwards; used for the child fragment, the gift
     * cache key and the avatar upload.
     */
    private var userId: String? = null
    private var cardKey: String? = null
    private lateinit var profileFragment: ProfileFragment
    private var addFriendButton: ImageButton? = null
    private var searchButton: ImageButton? = null
    private var settingsButton: ImageButton? = null
    private var playStatusBar: ExplorePlayStatusBar? = null
    private var checkInButton: ImageView? = null
    private var markerImage: ImageView? = null
    private var checkInDotImage: ImageView? = null
    /**
     * Guards requestGiftInfo against overlapping requests; set just before subscribing and cleared
     * only in onFinish.
     */
    private var requestingGift = false
    /**
     * Filled by onTakePhoto and read when the request code 2 result arrives; stays null until a
     * photo has been started.
     */
    private var cameraPath: String? = null

    private val appData = AppSettings.getInstance()
    private val apiClient: QuasatoApiClient
    private val rxBus: RxBus

    /**
     * Runs at construction, before onCreate, so apiClient and rxBus exist before any callback can
     * use them.
     */
    init {
        val component = QuasaToApplication.getApplicationComponent()
        this.apiClient = component.getApi()
        this.rxBus = component.getRxBus()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        QuasaToApplication.getApplicationComponent().injectMeFragment(this)
        userId = UserManager.getUserId()
        cardKey = arguments?.getString("cardKey")
        // The child gets this fragment's sub-page name, the "profile" source and the optional
        // cardKey argument. Both listeners point back here, which is how avatar taps reach onClick
        // and load completions reach onProfileLoaded.
        profileFragment = ProfileFragment.newInstance(userId, getSubPageName(), "profile", cardKey).apply {

            // 设置Click事件的监听
            setClickListener(this@MeFragment)
            // 设置数据加载的监听
            setLoadListener(this@MeFragment)
        }

        // Subscribing here rather than in onViewCreated relies on the lateinit profileFragment
        // already being set, since every handler calls it.
        subscribeEvents()
        showAvatarPromptIfNeeded()
    }

    /**
     * Shows the prompt at most once per preference flag. The flag is cleared only when the dialog
     * is actually shown, so a user who already has an avatar keeps the flag set and is checked
     * again on the next onCreate. A null user model or a null hasAvatar counts as "no avatar".
     * activity!! assumes the fragment is attached when onCreate runs.
     */
    private fun showAvatarPromptIfNeeded() {
        if (AppPreferences.needShowNoAvatarDialog) {
            //判断当前是否存在头像
            val userModel = UserManager.getUserModel()
            val avatar = userModel?.hasAvatar
            if (avatar == null || !avatar) {
                val dialog = AvatarPromptDialog().apply {
                    title = getString(R.string.user_tip_avatar)
                    positiveText = getString(R.string.user_text_add_avatar)
                    icon = R.drawable.icon_camera_colorful
                }
                dialog.listener = object : AvatarPromptDialog.AvatarPromptListener {
                    override fun onCancel() {
                        dialog.dismiss()
                    }

                    override fun onConfirm() {
                        dialog.dismiss()
                        // Confirming leads straight into the same camera-or-gallery choice that
                        // the avatar tap opens, but skips the storage permission request made in
                        // onClick.
                        showChangeCoverDialog()
                    }
                }
                dialog.show(activity!!.supportFragmentManager, "")
                AppPreferences.needShowNoAvatarDialog = false
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_me, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Uses replace, not add, so that recreating the view puts a single instance of the child
        // into the stb_profile container.
        childFragmentManager.beginTransaction().apply {
            replace(R.id.stb_profile, profileFragment)
            commit()
        }

        // 查找控件并设置监听
        addFriendButton = view.findViewById<View>(R.id.imb_friends) as ImageButton
        addFriendButton?.setOnClickListener(this)

        searchButton = view.findViewById<View>(R.id.imb_search) as ImageButton
        searchButton?.setOnClickListener(this)

        settingsButton = view.findViewById<View>(R.id.imb_settings) as ImageButton
        settingsButton?.setOnClickListener(this)

        playStatusBar = view.findViewById<View>(R.id.play_status_bar) as ExplorePlayStatusBar
        playStatusBar?.setOnClickListener(this)
        playStatusBar?.setShowExplore(PlayerFloatManager.isFloatEnabled())

        //中心点签到按钮功能 start
        checkInButton = view.findViewById<View>(R.id.imb_check_in) as ImageView
        checkInButton?.setOnClickListener(this)
        markerImage = view.findViewById<View>(R.id.img_marker) as ImageView
        checkInDotImage = view.findViewById<View>(R.id.img_dot_check_in) as ImageView
        // The dot becomes visible only when hasCheckedInToday() returns true; any later
        // CheckInEvent or a tap on the check-in button hides it again.
        if (CheckInRepository.hasCheckedInToday()) {
            checkInDotImage?.visibility = View.VISIBLE
        }
        addDisposable(CheckInRepository.observeCheckInEvent()
                .subscribe { checkInEvent: CheckInEvent ->
                    checkInDotImage?.visibility = View.GONE
                })
        //end
        addDisposable(RxBus.getInstance().toObservable(ProfileToggleState::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { event ->
                    if (event.clickable) {
                        applyTheme(event.visible)
                    }
                })
        addDisposable(RxBus.getInstance().toObservableSticky(PlayerEvent::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { playerEvent: PlayerEvent ->
                    updatePlayBarVisibility()
                })
        // Starts with the light icon set until the first qualifying ProfileToggleState arrives.
        applyTheme(false)
    }

    /**
     * Each button is given both variants through the same setters, so the two branches must list
     * the same views or a view would keep the previous theme's drawable.
     */
    private fun applyTheme(isBlack: Boolean) {
        if (isBlack) {
            settingsButton?.setImageDrawable(ResourceUtils.getDrawable(R.drawable.navigation_settings_black_selector))
            addFriendButton?.setImageDrawable(ResourceUtils.getDrawable(R.drawable.navigation_add_friend_black_selector))
            playStatusBar?.setWaveColor(ResourceUtils.getColor(R.color.common_play_status_bar_dark))
            playStatusBar?.setExploreDrawable(ResourceUtils.getDrawable(R.drawable.ic_explore_btn))
            searchButton?.setImageDrawable(ResourceUtils.getDrawable(R.drawable.icon_profile_search_black_selector))
        } else {
            settingsButton?.setImageDrawable(ResourceUtils.getDrawable(R.drawable.navigation_settings_selector))
            addFriendButton?.setImageDrawable(ResourceUtils.getDrawable(R.drawable.navigation_add_friend_selector))
            playStatusBar?.setWaveColor(ResourceUtils.getColor(R.color.common_play_status_bar_light))
            playStatusBar?.setExploreDrawable(ResourceUtils.getDrawable(R.drawable.ic_explore_btn_white))
            searchButton?.setImageDrawable(ResourceUtils.getDrawable(R.drawable.icon_profile_search_white_selector))
        }
    }

    /**
     * Refreshes gift data on every visibility change; the page-view event is logged only when
     * loadFinish is true.
     */
    override fun onVisibilityChanged(loadFinish: Boolean) {
        requestGiftInfo()
        if (loadFinish) {
            logProfileView()
        }
        updatePlayBarVisibility()
    }

    /**
     * Hides the bar while the float window is showing, so the two player controls do not appear at
     * once.
     */
    private fun updatePlayBarVisibility() {
        if (FloatWindowManager.isShowing()) {
            playStatusBar?.visibility = View.GONE
        } else {
            playStatusBar?.visibility = View.VISIBLE
        }
    }

    /**
     * The framework does not pass hide and show changes down to child fragments, so the same flag
     * is forwarded to profileFragment by hand. Showing the page again also refreshes gift data and
     * logs a view.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            requestGiftInfo()
            logProfileView()
        }
        profileFragment.onHiddenChanged(hidden)
    }

    /**
     * Before the fragment is added the child's name is left out. Once it is added, a child page
     * name of "home" would give "profile:home".
     */
    override fun getPageName(): String {
        return if (isAdded) "profile:${(profileFragment as BaseFragment).pageName}" else "profile"
    }

    private fun logProfileView() {
        EventLogger.getInstance().logEvent("profile", null, "profile", null)
    }

    /**
     * Only RESULT_OK results are handled. Cancelled or failed results are dropped here without
     * reaching the superclass.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                // The picked image's Uri comes back in data.data. A missing Intent or Uri ends the
                // flow silently.
                1 -> {
                    if (data != null) {
                        val uri = data.data
                        if (uri != null) {
                            // 进入图片裁剪页面
                            startActivityForResult(com.theartofdev.edmodo.cropper.CropImage.activity(uri)
                                    .setAspectRatio(1, 1)
                                    .setRequestedSize(640, 640)
                                    .getIntent(activity!!), 203)
                        }
                    }
                }
                // The camera result carries no Uri, so the file path saved in cameraPath is turned
                // into one. If no photo was started, cameraPath is empty and nothing happens.
                2 -> if (!TextUtils.isEmpty(cameraPath)) {
                    val uri = FileUtils.getFileUri(cameraPath)
                    if (uri != null) {
                        startActivityForResult(com.theartofdev.edmodo.cropper.CropImage.activity(uri)
                                .setAspectRatio(1, 1)
                                .setRequestedSize(640, 640)
                                .getIntent(activity!!), 203)
                    }
                }
                // The crop result is posted as a ProfileText carrying the file path. Through
                // subscribeEvents that post reloads the child right away, before the upload. A
                // file that fails to decode is posted but never uploaded.
                203 -> {
                    val result = com.theartofdev.edmodo.cropper.CropImage.getActivityResult(data)
                    var path: String? = null
                    if (result?.uri != null) {
                        path = result.uri!!.path
                    }
                    if (!TextUtils.isEmpty(path)) {
                        val profileText = ProfileText()
                        profileText.text = path
                        rxBus.post(profileText)
                        val bitmap = BitmapFactory.decodeFile(path)
                        if (bitmap != null) {
                            uploadAvatar(bitmap)
                        }
                    }
                }
                // This request code only reloads the child; its result data is ignored.
                4097 -> profileFragment.loadProfile(false)
                else -> super.onActivityResult(requestCode, resultCode, data)
            }
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.imb_check_in -> {
                // Tapping the check-in button hides the dot right away, without waiting for a
                // CheckInEvent.
                ProfileNavigator.openCheckIn(context)
                checkInDotImage?.visibility = View.GONE
            }
            R.id.imb_friends -> activity?.let {
                UrlRouter.openUrlForResult(it, DeepLinks.findFriendUrl)
            }
            R.id.imb_search -> {
                val myId = UserManager.getUserId()
                ProfileNavigator.openSearch(activity, myId)
            }
            R.id.imb_settings -> {
                // Hiding the marker and setting the flag go together, so later gift responses keep
                // the marker hidden (see onData).
                if (markerImage != null && markerImage!!.visibility == View.VISIBLE) {
                    markerImage?.visibility = View.GONE
                    appData.setClickIncomeSetting(true)
                }
                startActivity(Intent(activity, SettingsActivity::class.java))
            }
            // Storage access is asked for on each tap. Granted opens the cover dialog. Denied with
            // "don't ask again" (no rationale) sends the user to the app settings. Denied with a
            // rationale does nothing.
            R.id.img_avatar -> {
                val rxPermissions = activity?.let { com.tbruyelle.rxpermissions2.RxPermissions(it) }
                rxPermissions?.requestEach(Manifest.permission.READ_EXTERNAL_STORAGE)?.subscribe { response: com.tbruyelle.rxpermissions2.Permission ->
                    if (response.granted) {
                        showChangeCoverDialog()
                    } else if (!response.shouldShowRequestPermissionRationale) {
                        LocationPermissionUtils.openAppSettings(activity, 0)
                    }
                }
            }
            // With the float player enabled, the tap is only broadcast as a CommentEvent;
            // otherwise the full player screen opens.
            R.id.play_status_bar -> {
                if (PlayerFloatManager.isFloatEnabled()) {
                    RxBus.getInstance().post(CommentEvent())
                } else {
                    PlayManagerActivity.launch(activity)
                }
            }
        }
    }

    /**
     * All six event types share one consumer that ignores the payload and reloads the child
     * without its first-load flag. Handling is moved to the main thread because the reload touches
     * views.
     */
    private fun subscribeEvents() {
        val consumer = Consumer<Any> { profileFragment.loadProfile(false) }
        addDisposable(rxBus.toObservable(UserModelHolder::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(consumer))
        addDisposable(rxBus.toObservable(UserInfoChangeEvent::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(consumer))
        addDisposable(rxBus.toObservable(ProfileText::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(consumer))
        addDisposable(rxBus.toObservable(ProfileNobleInfo::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(consumer))
        addDisposable(rxBus.toObservable(ProfileStub::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(consumer))
        addDisposable(rxBus.toObservable(ProfileLevelHolder::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(consumer))
    }

    /**
     * Calls made while a request is in flight are ignored. The response is read from the cache
     * first and then from the network, so onData can run twice. With userId "42" the cache key is
     * "gift_info_42"; a null userId gives "gift_info_null".
     */
    fun requestGiftInfo() {
        if (requestingGift) {
            return
        }

        val bean = object : ApiSubscriber<GiftInfoBean>() {
            override fun onData(data: GiftInfoBean?) {
                if (data != null) {
                    AppConfig.setCurrentGold(data.currentGold)
                    AppConfig.setStarlight(data.starlight)
                    // 没有操作过金币 && 可以提现 显示小红点
                    if (!appData.isClickIncomeSetting() && data.withdrawGold > 0) {
                        markerImage?.visibility = View.VISIBLE
                    } else {
                        markerImage?.visibility = View.GONE
                    }
                    profileFragment.setGiftInfo(data)
                }
            }

            override fun onFinish() {
                requestingGift = false
                Logger2.d(logTag, "requestGiftData finish")
            }

            // Errors are only logged; the flag is reset in onFinish.
            override fun showError(errorCode: Int, message: String?) {
                Logger2.d(logTag, "onApiError:$errorCode, $message")
            }

            override fun onNetworkError() {
                Logger2.d(logTag, "onNetError")
            }
        }
        requestingGift = true
        apiClient.fetchGiftInfo()
                .compose(RxCache.passThroughTransformer())
                .compose(RxCache.cacheThenNetworkTransformer("gift_info_" + userId, object : TypeToken<GiftInfoBean>() {}.type))
                .subscribe(bean)
        // Registered with the fragment's disposables so the subscriber's disposable is collected
        // together with the other subscriptions.
        addDisposable(bean.disposable)
    }

    private fun showChangeCoverDialog() {
        // The cancel, dismiss and show callbacks are left empty, so the dialog only reacts to the
        // photo and picker choices.
        ActionDialog(activity,
                ResourceUtils.getString(R.string.recording_publish_change_cover),
                object : ActionDialog.ActionDialogListener {
                    override fun onCancel() {

                    }

                    override fun onDismiss() {

                    }

                    override fun onShow() {

                    }

                    // The returned path is kept for the request code 2 result, which reads the
                    // photo from it. Picking opens the image picker instead, and the other calls
                    // do nothing.
                    override fun onTakePhoto() {
                        cameraPath = ImagePickUtils.takePhotoFromFragment(this@MeFragment)
                    }

                    override fun onPickImage() {
                        ImagePickUtils.pickImageFromFragment(this@MeFragment)
                    }
                })
    }

    /**
     * 上传用户头像
     *
     * @param bitmap 用户头像的图片
     */
    private fun uploadAvatar(bitmap: Bitmap) {
        // The bitmap is sent Base64-encoded, labelled "image/jpeg", under the "profile" type. A
        // null userId is sent as an empty string.
        val base64 = BitmapUtils.encodeToBase64(bitmap)
        val image = UpLoadImage(base64, "image/jpeg", "profile")
        apiClient.uploadUserImage(userId
                ?: "", image, object : ApiCallbackBase<EmptyResponse>() {
            override fun onSuccess(noBodyEntity: EmptyResponse) {
                // A successful upload reloads the child a second time, after the reload triggered
                // by the ProfileText post, so the stored avatar replaces the local preview.
                // Failures are only logged.
                profileFragment.loadProfile(false)
            }

            override fun onError(errorMsg: String) {
                Logger2.d(logTag, "onFailure:$errorMsg")
            }
        })
    }

    /**
     * Hides the search button after every profile load, whatever the bean holds, including null.
     */
    override fun onProfileLoaded(bean: UserProfileFamilyBean?) {
        searchButton?.visibility = View.GONE
    }

    /**
     * Also used as the source name given to the child in onCreate.
     */
    override fun getSourceName(): String = "profile"

    override fun getSubPageName(): String = "profile"

}
