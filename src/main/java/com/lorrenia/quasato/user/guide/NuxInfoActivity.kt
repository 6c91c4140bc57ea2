/*
 * Collects the profile a new user must fill in before leaving the page: stage name, gender, avatar
 * and, when the feature is on, an 18+ content switch. onCreate reads the current user and builds
 * the views, then asks the presenter for pre-registered user data; that data, or the stored user,
 * fills the name, avatar and gender, with a Google account picker as a fallback for the name. Each
 * pause in typing sends the name to the server, and the reply either accepts it or offers
 * suggested names. Save needs a chosen gender and then either submits at once or first offers to
 * add an avatar. A successful submit goes on to saveNvSwitch, which finishes the activity. The
 * shared fields gender, avatarChanged, stageNameChecked, email and takePhotoPath carry state
 * between these callbacks.
 */
package com.lorrenia.quasato.user.guide
import com.jakewharton.rxbinding2.widget.RxTextView

import android.Manifest
import android.accounts.AccountManager
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.common.AccountPicker
import com.theartofdev.edmodo.cropper.CropImage
import com.lorrenia.common.utils.LocationPermissionUtils
import com.lorrenia.common.view.STProgress
import com.lorrenia.common.view.QuasaToButton
import com.lorrenia.common.view.dialog.PhotoPickDialog
import com.lorrenia.common.view.dialog.TipIconDialog
import com.lorrenia.config.AppConfig
import com.lorrenia.framework.fragment.mvp.BaseMvpActivity
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.framework.network.converter.EmptyResponse
import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.framework.preferences.AppPreferences
import com.lorrenia.framework.utils.CollectionUtils
import com.lorrenia.framework.utils.DeviceUtils
import com.lorrenia.framework.utils.FileUtils
import com.lorrenia.framework.utils.Logger
import com.lorrenia.framework.utils.ImagePickUtils
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ToastUtils
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.framework.utils.ext.showAllowingStateLoss
import com.lorrenia.framework.utils.keyboard.KeyboardUtils
import com.lorrenia.framework.utils.rx.EmptyObserver
import com.lorrenia.framework.utils.ext.ActivityUtils
import com.lorrenia.framework.utils.rx.RxCache
import com.lorrenia.framework.view.CircleImageView
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.quasato.user.R
import com.lorrenia.quasato.user.UserManager
import com.lorrenia.quasato.user.UserPreferences
import com.lorrenia.quasato.user.adapter.SuggestNameBinder
import com.lorrenia.quasato.user.model.EditProfileModel
import com.lorrenia.quasato.user.model.EighteenPlusSettingConfigModel
import com.lorrenia.quasato.user.model.NuxRegisterUserModel
import com.lorrenia.quasato.user.model.PreRegisterUserModel
import com.lorrenia.quasato.user.model.SuggestStageNameModel
import com.lorrenia.quasato.user.model.UserModel
import com.lorrenia.quasato.user.view.InputEditText
import java.util.ArrayList
import java.util.concurrent.TimeUnit

/**
 * 必填信息录入界面
 */
class NuxInfoActivity : BaseMvpActivity<ProfileGuideContract.ProfileGuidePresenter, ProfileGuideContract.ProfileGuideView>(), ProfileGuideContract.ProfileGuideView {

    /**
     * Assigned in onCreate only when a current user exists; otherwise the activity finishes before
     * any method that reads it runs.
     */
    private lateinit var userModel: UserModel
    /**
     * Last bitmap returned by the presenter's cropAvatar; it is previewed and then uploaded
     * through saveAvatarListener.
     */
    private var avatarBitmap: Bitmap? = null
    /**
     * One-shot flag set when a suggested name is picked, so the debounced name watcher skips the
     * server check for the text it just set; the watcher clears it on that next event.
     */
    private var stageNameChecked = false
    /**
     * Also decides the save path: when true the profile is submitted directly, otherwise the
     * add-avatar dialog is shown first. It is set by an existing avatar on either user model and
     * after a crop starts an upload.
     */
    private var avatarChanged = false // 是否已有头像
    /**
     * Kept so onDestroy can detach the keyboard listener registered in bindListeners.
     */
    private var layoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null

    override fun createPresenter(): ProfileGuideContract.ProfileGuidePresenter {
        return ProfileGuidePresenterImpl()
    }

    private val mToolbar: Toolbar by bindView(R.id.toolbar)
    private val mBtnLater: TextView by bindView(R.id.btn_later)
    private val mImgAvatar: CircleImageView by bindView(R.id.iv_avatar)
    private val mEdtStageName: InputEditText by bindView(R.id.et_stage_name)
    private val mContainer: LinearLayout by bindView(R.id.ll_nux_edit_profile)
    private val mBtnSave: QuasaToButton by bindView(R.id.tv_save)
    private val mLytSuggest: View by bindView(R.id.lyt_suggest)
    private val mRvSuggest: RecyclerView by bindView(R.id.rv_suggest)
    private val mLayoutAvatar: LinearLayout by bindView(R.id.ll_avatar)
    private val mRadioGender: RadioGroup by bindView(R.id.gender_radios_set)
    private val mRadioMale: RadioButton by bindView(R.id.gender_male)
    private val mRadioSecret: RadioButton by bindView(R.id.gender_secret)
    private val mRadioFeMale: RadioButton by bindView(R.id.gender_female)
    private val mLayoutEighteenPlus: View by bindView(R.id.tv_settings_eighteen_plus_content)
    private val cbEighteenPlus: CheckBox by bindView(R.id.cb_settings_eighteen_plus_content)
    /**
     * Server-side state of the 18+ switch, set from nvType == 1 in loadEighteenPlusConfig. The
     * checkbox is put back to this value when saving the switch fails.
     */
    private var nvSwitchOn = true
    /**
     * Created on first use, which is after setContentView in onCreate.
     */
    private val mProgress by lazy { STProgress(this) }
    /**
     * The check icon inside the stage-name input; it shows warning or accept icons and is hidden
     * while a check is running.
     */
    private val mCheckView by lazy { mEdtStageName.checkView }
    private val mSuggestNameAdapter by lazy { SuggestNameAdapter() }


    /**
     * Typed suggestion models from the latest check reply; cleared and rebuilt on each reply.
     */
    private val mSuggestList by lazy { ArrayList<SuggestNameBinder.SuggestNameModel>() }

    /**
     * setContentView runs first so the bound views exist. The user check comes before initViews
     * because initViews reads userModel. bindListeners runs before loadRegisterUser so the gender
     * listener is in place when the pre-registered gender checks a radio button.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.user_activity_nux_info)
        val model = UserManager.getCurrentUser()
        if (model == null) {
            finish()
            return
        }
        userModel = model
        initViews()
        bindListeners()
        loadRegisterUser()
        if (AppConfig.isEighteenPlusEnabled()) {
            loadEighteenPlusConfig()
        }
        // After recreation, a saved camera file path means a capture may have finished while the
        // activity was gone, so cropping is started again from that file. The path is then
        // cleared.
        savedInstanceState?.apply {
            takePhotoPath = getString("path") ?: ""
            if (takePhotoPath.isNotEmpty()) {
                // If the path cannot be turned into a URI, the block exits here and takePhotoPath
                // keeps its restored value.
                val uri = FileUtils.toUri(takePhotoPath) ?: return@apply
                // Square crop, requested at 640 by 640 pixels, the same settings used for gallery
                // and camera results in onActivityResult.
                CropImage.activity(uri).setAspectRatio(1, 1).setRequestedSize(640, 640).start(this@NuxInfoActivity)
            }
            takePhotoPath = ""
        }
    }

    /**
     * Stores any pending camera file path under "path" so onCreate can resume the crop after
     * recreation.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        val bundle = outState
        bundle.putString("path", takePhotoPath)
        super.onSaveInstanceState(bundle)
    }

    private fun initViews() {
        /* ToolBar */
        setSupportActionBar(mToolbar)
        // The toolbar is shown without a back arrow.
        mToolbar.navigationIcon = null
        /* Listeners */
        setupTouchToHideKeyboard(mContainer)
        /* QuasaToButton */
        mBtnSave.style = QuasaToButton.Style.primary
        /* Edit Text */
        mEdtStageName.setWarningSticky(true)
        // Two minimum lines reserve room in the sticky warning view for the warning text.
        mEdtStageName.warningView.setMinLines(2)
        mEdtStageName.setInputMode(InputEditText.InputMode.stageName())
        // avatar
        if (!userModel.avatar.isNullOrEmpty()) {
            avatarChanged = true
            ImageLoader2.with(this).load(userModel.avatar).circleCrop().error(R.drawable.user_avatar_default).into(mImgAvatar)
        }
        // The "later" button, which skips the profile and only saves the 18+ switch, is shown only
        // in debug mode.
        if (AppConfig.isDebugMode()) {
            mBtnLater.visibility = View.VISIBLE
        } else {
            mBtnLater.visibility = View.GONE
        }
        mRvSuggest.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        mRvSuggest.adapter = mSuggestNameAdapter
        KeyboardUtils.hideKeyboard(this)
    }

    /**
     * Fills the name from the stored user or falls back to the Google account picker. The picker
     * is used when the stored name is blank or starts with "RisingStar", ignoring case; for
     * example "risingstar42" also matches. The picker answers later through onActivityResult, so
     * on that path the check at the end usually sees an empty field and turns off Save until a
     * name arrives.
     */
    private fun fillStageName() {

        if (userModel.stageName.isNullOrBlank()) {
            pickGoogleAccount()
        } else {
            if (userModel.stageName?.startsWith("RisingStar", true) == true) {
                pickGoogleAccount()
            } else {
                mEdtStageName.setText(userModel.stageName ?: "")
            }
        }

        // An empty field gets the warning icon and Save is turned off until the text listener sees
        // non-empty text.
        if (mEdtStageName.text.isEmpty()) {
            mCheckView.setImageDrawable(ResourceUtils.getDrawable(R.drawable.icon_warning))
            mBtnSave.setClickAble(false)
        }
    }

    /**
     * Backgrounds first follow the checked state; then only the button for the given id gets the
     * highlighted text colour and icon. An id outside the three leaves the text styles as they
     * were.
     */
    private fun updateGenderUi(id: Int) {
        resetGenderBackgrounds()
        when (id) {
            (R.id.gender_female) -> {
                setGenderMaleStyle(false)
                setGenderFemaleStyle(true)
                setGenderSecretStyle(false)
            }
            (R.id.gender_male) -> {
                setGenderMaleStyle(true)
                setGenderFemaleStyle(false)
                setGenderSecretStyle(false)
            }
            (R.id.gender_secret) -> {
                setGenderMaleStyle(false)
                setGenderFemaleStyle(false)
                setGenderSecretStyle(true)
            }
        }
    }

    /**
     * Each button keeps its coloured background only while it is checked.
     */
    private fun resetGenderBackgrounds() {
        mRadioFeMale.background = if (mRadioFeMale.isChecked) { ResourceUtils.getDrawable(R.drawable.bg_gender_femal) } else null
        mRadioMale.background = if (mRadioMale.isChecked) { ResourceUtils.getDrawable(R.drawable.bg_gender_male) } else null
        mRadioSecret.background = if (mRadioSecret.isChecked) { ResourceUtils.getDrawable(R.drawable.bg_gender_secret) } else null
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        com.quavarex.swipeback.SwipeBackManager.getInstance().attach(this, false)
    }

    /**
     * With Google Play services present, shows a tip and opens the account chooser limited to the
     * "com.google" account type; the result comes back under request code 107. Without the
     * services the field is set to empty text, which fires the empty-name warning. If the chooser
     * cannot be launched, the error is only logged.
     */
    private fun pickGoogleAccount() {
        if (DeviceUtils.isGoogleServiceAvailable()) {
            ToastUtils.showToast(getString(R.string.tip_account_pick))
            try {
                val googlePlayIntent = AccountPicker.newChooseAccountIntent(null, null, arrayOf("com.google"), false, null, null, null, null)
                startActivityForResult(googlePlayIntent, 107)
            } catch (e: ActivityNotFoundException) {
                Logger.e("Can not launch google's activity", e)
            }
        } else {
            mEdtStageName.setText("")
        }
    }


    /**
     * Account name from the picker; it is sent with the profile and stays empty when no account
     * was chosen.
     */
    private var email: String = ""
    private fun bindListeners() {

        /* EditStageName TextChange */
        mEdtStageName.setTextChangeListener(object : InputEditText.TextChangeListener {
            // Empty text turns Save off with a warning. Any non-empty text turns it on at once,
            // before the debounced server check answers.
            override fun onTextChanged(string: String?) {
                if (string.isNullOrEmpty()) {
                    mEdtStageName.setWarning(getString(R.string.user_warning_stage_name_empty))
                    mBtnSave.setClickAble(false)
                } else {
                    mEdtStageName.setWarning("")
                    mBtnSave.setClickAble(true)
                }
            }
        })

        /* Click Avatar to pick photo */

        mImgAvatar.setOnClickListener {
            // Asks for storage read access. When it is granted the photo source dialog opens. A
            // denial where Android no longer shows a rationale opens the permission dialog helper.
            // A denial that still allows a rationale does nothing.
            com.tbruyelle.rxpermissions2.RxPermissions(this).requestEach(Manifest.permission.READ_EXTERNAL_STORAGE).subscribe { it ->
                if (it.granted) {
                    showPhotoSourceDialog()
                } else if (!it.shouldShowRequestPermissionRationale) {
                    LocationPermissionUtils.showPermissionDialog(this, 0)
                }
            }
        }

        // skip: only save the 18+ switch
        mBtnLater.setOnClickListener {
            // saveNvSwitch ends the activity, either immediately or after the switch request
            // succeeds.
            saveNvSwitch(cbEighteenPlus.isChecked)
        }

        /* Save and upload profile */
        mBtnSave.listener = object : QuasaToButton.ClickListener {
            // gender stays -1 until a radio button is checked, so the hint animation and toast
            // stop a save without a gender. Otherwise the model carries the field text, the picked
            // email and the gender code. The keyboard is hidden before either path continues.
            override fun onClick(view: View) {
                if (gender == -1) {
                    playGenderHint()
                    ToastUtils.showToast(ResourceUtils.getString(R.string.user_info_fill_tip))
                    return
                }
                val model = EditProfileModel()
                model.apply {
                    stageName = mEdtStageName.text
                    email = this@NuxInfoActivity.email
                    setGender(this@NuxInfoActivity.gender)
                }
                KeyboardUtils.hideKeyboard(this@NuxInfoActivity)
                if (avatarChanged) {
                    mProgress.show()
                    submitProfile(model)
                } else {
                    // The dialog either submits this same model without an avatar or sends the
                    // user to pick a photo; after a photo, Save has to be pressed again.
                    showAvatarPicker(model)
                }
            }
        }
        //一键填充
        mSuggestNameAdapter.listener = object : SuggestNameAdapter.SelectionListener {
            override fun onSelected(string: String) {
                // Set before setText so the debounced checker ignores this change; a picked
                // suggestion is treated as valid without another server check.
                stageNameChecked = true
                mEdtStageName.setText(string)
                mCheckView.setImageDrawable(ResourceUtils.getDrawable(R.drawable.icon_accpet))
                mEdtStageName.setTip(ResourceUtils.getString(R.string.user_tip_stage_name_valid))
                mBtnSave.setClickAble(true)
                setSuggestVisible(false)

                EventLogger.getInstance().log(getCurrentPageName(), "click", "suggest_stage_name", getSourceName(), null)
            }
        }
        //检验昵称
        RxTextView.textChangeEvents(mEdtStageName.inputEditText as TextView)
                .subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .debounce(1000, TimeUnit.MILLISECONDS)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe {
                    // The flag is consumed by exactly one event, the one caused by picking a
                    // suggestion.
                    if (stageNameChecked) {
                        stageNameChecked = false
                        return@subscribe
                    }
                    if (it.text().toString().isNotEmpty()) {

                        mEdtStageName.setTip(getString(R.string.user_text_checking))
                        if (mRadioGender.visibility != View.VISIBLE) {
                        }
                        // The check icon is hidden and the input's spinner shown until
                        // suggestListener's onFinish restores them.
                        mCheckView.visibility = View.GONE
                        mEdtStageName.setShowProgress(true)
                        // Every check is subscribed with the same suggestListener instance.
                        getPresenter().getSuggestStageName(it.text().toString()).subscribe(suggestListener)
                    }
                }
        // listener for sliding up
        layoutListener = KeyboardUtils.attachKeyboardListener(this, object : KeyboardUtils.KeyboardHeightListener {
            override fun onKeyboardShown(height: Int) {
                animateTranslationY(0f, (-mLayoutAvatar.height).toFloat())
            }

            override fun onKeyboardHidden(height: Int) {
                animateTranslationY(-mLayoutAvatar.height.toFloat(), 0f)
            }
        })

        // Maps the checked button to the gender code sent to the server: male 1, female 2, secret
        // 3, anything else 0. Any value other than -1 lets Save go on.
        mRadioGender.setOnCheckedChangeListener { _, checkedId ->
            gender = when (checkedId) {
                R.id.gender_male -> {
                    1
                }
                R.id.gender_female -> {
                    2
                }
                R.id.gender_secret -> {
                    3
                }
                else -> {
                    0
                }
            }
            updateGenderUi(checkedId)
        }
    }

    private fun submitProfile(model: EditProfileModel) {
        // The subscription is handed to addDisposable, tying it to the activity's tracked
        // disposables.
        getPresenter().editProfile(model).subscribe(saveProfileListener)
        addDisposable(saveProfileListener.disposable)
    }

    /**
     * listener for save profile
     */
    private val saveProfileListener = object : ApiSubscriber<EmptyResponse>() {
        // The listed codes show the server message as a warning under the name field and turn Save
        // off; any other code shows a toast. Either way the progress is dismissed and the failure
        // is logged with its code, for example "failed: 102005".
        override fun showError(errorCode: Int, errorMessage: String?) {
            when (errorCode) {
                102005, 102006, 102035 -> {
                    mEdtStageName.setWarning(errorMessage ?: getString(R.string.tip_unknown_error))
                    mBtnSave.setClickAble(false)
                }
                102030, 102032 -> {
                    mEdtStageName.setWarning(errorMessage ?: getString(R.string.tip_unknown_error))
                    mBtnSave.setClickAble(false)
                }
                else -> ToastUtils.showToast(errorMessage
                        ?: getString(R.string.tip_unknown_error))
            }
            mProgress.dismiss()
            val result = String.format("failed: %s", errorCode.toString())
            EventLogger.getInstance().log(getCurrentPageName(), "request", "save_profile", getSourceName(), CollectionUtils.toMap("result", result))
        }

        override fun onData(response: EmptyResponse?) {
            onResult(response)
        }

        // On success the local user takes the submitted stage name and is saved. Then saveNvSwitch
        // dismisses the progress and finishes, either at once or after its own request.
        fun onResult(response: EmptyResponse?) {
            userModel.stageName = mEdtStageName.text
            UserManager.saveUser(userModel)
            saveNvSwitch(cbEighteenPlus.isChecked)
            EventLogger.getInstance().log(getCurrentPageName(), "request", "save_profile", getSourceName(), CollectionUtils.toMap("result", "success"))
        }

        // A network failure only shows a toast and dismisses the progress; no event is logged.
        override fun onNetworkError() {
            ToastUtils.showToast(getString(R.string.network_error))
            mProgress.dismiss()
        }

        override fun onFinish() {
        }
    }

    /**
     * show avatar dialog
     */
    private fun showAvatarPicker(model: EditProfileModel) {
        // Offers to add an avatar before saving. Confirm opens the photo source dialog without
        // submitting; cancel submits the profile without an avatar.
        val dialog = TipIconDialog()
        dialog.setTitle(getString(R.string.user_tip_avatar))
        dialog.setContent(getString(R.string.user_text_add_avatar))
        dialog.setIcon(R.drawable.icon_camera_colorful)
        dialog.setListener(object : TipIconDialog.Listener {
            override fun onConfirm() {
                dialog.dismissDialog()
                showPhotoSourceDialog()
            }

            override fun onCancel() {
                dialog.dismissDialog()
                mProgress.show()
                submitProfile(model)
            }
        })
        // The dialog is shown only while the activity is usable and its state is not yet saved.
        // Each showing clears needShowNoAvatarDialog, adds one to the dot show count and records
        // the current time.
        if (!ActivityUtils.isActivityInvalid(this@NuxInfoActivity) && !supportFragmentManager.isStateSaved) {
            dialog.showAllowingStateLoss(supportFragmentManager, null)
            val appPreferences = AppPreferences
            appPreferences.needShowNoAvatarDialog = false
            appPreferences.noAvatarDotShowCounts = appPreferences.noAvatarDotShowCounts + 1
            appPreferences.noAvatarDotShowTime = System.currentTimeMillis()
        } else {
            ToastUtils.showToast(getString(R.string.tip_unknown_error))
        }
    }

    /**
     * listener for save avatar
     */
    private val saveAvatarListener = object : ApiSubscriber<EmptyResponse>() {
        override fun showError(errorCode: Int, errorMessage: String?) {
            ToastUtils.showToast(errorMessage ?: getString(R.string.failed_to_upload))
            val result = String.format("failed: %s", errorCode.toString())
            EventLogger.getInstance().log(getCurrentPageName(), "request", "save_avatar", getSourceName(), CollectionUtils.toMap("result", result))
        }

        override fun onData(response: EmptyResponse) {
            onResult(response)
        }

        fun onResult(response: EmptyResponse) {
            // After a successful upload, the user is refreshed from the server; the result is
            // ignored through an EmptyObserver.
            UserManager.refreshUser().subscribe(EmptyObserver())
            EventLogger.getInstance().log(getCurrentPageName(), "request", "save_avatar", getSourceName(), CollectionUtils.toMap("result", "success"))
        }

        override fun onNetworkError() {
            ToastUtils.showToast(getString(R.string.network_error))
        }

        override fun onFinish() {

        }
    }

    /**
     * Handles each stage-name check. A valid name shows the accept icon and tip, turns Save on and
     * clears any suggestions. An invalid name with a non-empty suggestion list shows the server
     * message as a warning, turns Save off and shows the suggestions. An invalid name without
     * suggestions changes only the check icon's visibility.
     */
    private val suggestListener: ApiSubscriber<SuggestStageNameModel> = object : ApiSubscriber<SuggestStageNameModel>() {
        override fun onData(result: SuggestStageNameModel?) {
            onResult(result)
        }

        fun onResult(result: SuggestStageNameModel?) {
            mCheckView.clearAnimation()
            mCheckView.visibility = View.VISIBLE
            result?.apply {
                if (isValid != null && isValid!!) {
                    mCheckView.setImageDrawable(ResourceUtils.getDrawable(R.drawable.icon_accpet))
                    mEdtStageName.setTip(ResourceUtils.getString(R.string.user_tip_stage_name_valid))
                    mBtnSave.setClickAble(true)
                    mSuggestList.clear()
                    setSuggestVisible(false)
                    mSuggestNameAdapter.setData(ArrayList())
                } else if (suggestStageNameList != null && suggestStageNameList!!.isNotEmpty()) {
                    mCheckView.setImageDrawable(ResourceUtils.getDrawable(R.drawable.icon_warning))
                    mEdtStageName.setWarning(message ?: "")
                    mBtnSave.setClickAble(false)
                    // The adapter takes a list of Any, so the typed models in mSuggestList are
                    // copied into this list.
                    val suggestNameModels: MutableList<Any> = ArrayList()
                    mSuggestList.clear()
                    suggestNameModels.clear()
                    for (suggestName in suggestStageNameList!!) {
                        val model = SuggestNameBinder.SuggestNameModel(suggestName)
                        mSuggestList.add(model)
                    }
                    suggestNameModels.addAll(mSuggestList)
                    setSuggestVisible(true)
                    mSuggestNameAdapter.setData(suggestNameModels)

                    EventLogger.getInstance().log(getCurrentPageName(), "show", "suggest_stage_name", getSourceName(), null)
                }
            }
        }

        // Runs after every check, hiding the spinner and showing the check icon again.
        override fun onFinish() {
            mEdtStageName.setShowProgress(false)
            mCheckView.visibility = View.VISIBLE
        }

        override fun showError(errorCode: Int, message: String?) {
            // Only code 102036 is shown under the field, with Save turned off; other codes show a
            // toast.
            if (errorCode != 102036) {
                ToastUtils.showToast(message ?: getString(R.string.tip_unknown_error))
            } else {
                mEdtStageName.setWarning(message
                        ?: getString(R.string.user_warning_stage_name_empty))
                mBtnSave.setClickAble(false)
            }
        }

        override fun onNetworkError() {
            ToastUtils.showToast(getString(R.string.network_error))
        }
    }

    /**
     * A linear 200 ms animation of the container's translationY that plays once; used for the
     * keyboard slide.
     */
    private fun animateTranslationY(startY: Float, endY: Float) {
        val top = ObjectAnimator.ofFloat(mContainer, "translationY", startY, endY)
        top.interpolator = LinearInterpolator()
        top!!.duration = 200
        top.repeatCount = 0
        top.start()
    }

    /**
     * Walks the view tree recursively. Every view except EditText and QuasaToButton gets a touch
     * listener that hides the keyboard. The listener returns false, so the view still receives the
     * touch. Children of a ViewGroup are visited whatever the parent's own type is.
     */
    private fun setupTouchToHideKeyboard(view: View) {
        if (view !is EditText && view !is QuasaToButton) {
            view.setOnTouchListener { _, _ ->
                KeyboardUtils.hideKeyboard(this)
                false
            }
        }
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                val innerView = view.getChildAt(i)
                setupTouchToHideKeyboard(innerView)
            }
        }
    }

    /***
     * 显示隐藏一键填充区域
     */
    private fun setSuggestVisible(isShow: Boolean) {
        mLytSuggest.visibility = if (isShow) {
            View.VISIBLE
        } else {
            View.GONE
        }
        if (isShow) {
            mLytSuggest.startAnimation(AnimationUtils.loadAnimation(this, R.anim.suggest_tips_show_animation))
        }
    }

    /**
     * Camera output path from ImagePickUtils.takePhoto. It lives until the camera result arrives
     * and is carried across recreation through onSaveInstanceState.
     */
    private var takePhotoPath: String = ""
    private fun showPhotoSourceDialog() {
        // Only taking and picking a photo do anything; the other dialog actions are no-ops.
        PhotoPickDialog(this,
                getString(R.string.change_my_profile_photo),
                object : PhotoPickDialog.Listener {
                    override fun onTakePhoto() {
                        takePhotoPath = ImagePickUtils.takePhoto(this@NuxInfoActivity)
                    }

                    override fun onPickPhoto() {
                        ImagePickUtils.pickImage(this@NuxInfoActivity)
                    }

                    override fun onShowPhoto() {

                    }

                    override fun onDeletePhoto() {

                    }

                    override fun onCancel() {

                    }
                }
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, imageReturnedIntent: Intent?) {
        // A cancelled or failed result with code 2 drops the camera path first, so
        // onSaveInstanceState will not save that path for a crop after recreation. Every non-OK
        // result then stops here.
        if (requestCode == 2 && resultCode != Activity.RESULT_OK) {
            takePhotoPath = ""
        }
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        when (requestCode) {
            // Code 1 carries a picked image URI in the intent data, which is cropped with the same
            // square settings.
            1 -> {
                imageReturnedIntent ?: return
                val imageUri = imageReturnedIntent.data
                imageUri?.let { CropImage.activity(imageUri).setAspectRatio(1, 1).setRequestedSize(640, 640).start(this) }
            }
            // Code 2 is handled as the camera result because it reads the path set by onTakePhoto;
            // the path is cleared before cropping.
            2 -> {
                val uri = FileUtils.toUri(takePhotoPath)
                takePhotoPath = ""
                uri ?: return
                CropImage.activity(uri).setAspectRatio(1, 1).setRequestedSize(640, 640).start(this)
            }
            107 -> {
                // Uses the picked account name. Only the text before the first "@" becomes the
                // stage name, and that setText also starts the debounced name check. An account
                // name without "@" is used whole.
                email = imageReturnedIntent?.getStringExtra(AccountManager.KEY_ACCOUNT_NAME)
                        ?: ""
                if (email.contains("@")) {
                    mEdtStageName.setText(email.split("@")[0])
                } else {
                    mEdtStageName.setText(email)
                }
            }
            // Reached with the crop result; the presenter turns the returned intent into a bitmap.
            // A null bitmap leaves the avatar and avatarChanged unchanged.
            203 -> {

                imageReturnedIntent ?: return

                avatarBitmap = getPresenter().cropAvatar(imageReturnedIntent)

                avatarBitmap?.let { avatar ->
                    ImageLoader2.with(this).load(avatar).circleCrop()
                            .placeholder(R.drawable.icon_avatar)
                            .error(R.drawable.icon_avatar)
                            .into(mImgAvatar)
                    getPresenter().uploadAvatar(avatar).subscribe(saveAvatarListener)
                    // Set as soon as the upload starts, whatever its outcome, so a later Save
                    // submits without the avatar dialog.
                    avatarChanged = true
                }
            }
        }
    }

    /**
     * Detaches the keyboard listener and stops any animation on the check icon before the base
     * class tears down.
     */
    override fun onDestroy() {
        layoutListener?.let {
            KeyboardUtils.detachKeyboardListener(this, it)
            layoutListener = null
        }
        mCheckView.clearAnimation()
        super.onDestroy()
    }

    /**
     * Called only when the app config enables 18+. A successful reply stores the switch's
     * visibility in UserPreferences, takes nvSwitchOn from nvType == 1, and shows or hides the row
     * with the checkbox set to that value. Errors are ignored, so the row keeps its current state.
     */
    private fun loadEighteenPlusConfig() {
        val request = object : ApiSubscriber<EighteenPlusSettingConfigModel>() {
            override fun showError(errorCode: Int, message: String) {
            }

            override fun onData(o: EighteenPlusSettingConfigModel) {
                onResult(o)
            }

            override fun onNetworkError() {
            }

            override fun onFinish() {
            }

            fun onResult(model: EighteenPlusSettingConfigModel) {
                UserPreferences.isEighteenPlusSwitchVisible = model.isNvSwitchVisible
                nvSwitchOn = model.nvType == 1
                setEighteenPlusVisible(model.isNvSwitchVisible)
            }
        }
        getPresenter().getEighteenPlusSetting().subscribe(request)
        addDisposable(request.disposable)
    }

    private fun setEighteenPlusVisible(visible: Boolean) {
        mLayoutEighteenPlus.visibility = if (visible) View.VISIBLE else View.GONE
        cbEighteenPlus.isChecked = nvSwitchOn
    }

    private fun saveNvSwitch(on: Boolean) {
        // With the 18+ row hidden there is nothing to send, so the loading shown for the save is
        // hidden and the activity finishes at once.
        if (mLayoutEighteenPlus.visibility != View.VISIBLE) {
            mProgress.dismiss()
            finish()
            return
        }

        val request = object : ApiSubscriber<EmptyResponse>() {
            override fun showError(errorCode: Int, message: String) {
                // A failed save puts the checkbox back to the last known server value; the
                // activity stays open.
                cbEighteenPlus.isChecked = nvSwitchOn
            }

            override fun onData(o: EmptyResponse) {
                onResult(o)
            }

            override fun onNetworkError() {
                cbEighteenPlus.isChecked = nvSwitchOn
            }

            override fun onFinish() {
                // Runs after success or failure and dismisses the progress shown for the profile
                // save.
                mProgress.dismiss()
            }

            fun onResult(model: EmptyResponse) {
                finish()
            }
        }
        UserManager.updateEighteenPlusSwitch(on).compose(RxCache.passThroughTransformer()).subscribe(request)
        addDisposable(request.disposable)
    }

    /**
     * Fetches pre-registered user data. A reply with a nested user fills the form through
     * applyRegisterUser. A reply without one leaves the form as it is. Server or network errors
     * fall back to fillStageName using the stored user.
     */
    private fun loadRegisterUser() {
        val request = object : ApiSubscriber<NuxRegisterUserModel>() {
            override fun onData(t: NuxRegisterUserModel?) {
                onResult(t)
            }

            override fun showError(errorCode: Int, message: String?) {
                fillStageName()
            }

            override fun onNetworkError() {
                fillStageName()
            }

            override fun onFinish() {
            }

            fun onResult(model: NuxRegisterUserModel?) {
                model?.userModel?.let {
                    applyRegisterUser(it)
                }
            }
        }
        getPresenter().getRegisterUserInfo().subscribe(request)
        addDisposable(request.disposable)
    }

    /**
     * A non-empty pre-registered avatar counts as set. A non-blank name fills the field; otherwise
     * the stored-user and account-picker fallback runs. Gender 1 or 2 checks the matching radio
     * button, which fires the group listener to set the gender code and styles. Any other value
     * leaves gender at -1, so the user must choose before saving.
     */
    private fun applyRegisterUser(model: PreRegisterUserModel) {
        if (!model.getAvatar().isNullOrEmpty()) {
            avatarChanged = true
            ImageLoader2.with(this).load(model.getAvatar()).circleCrop().error(R.drawable.icon_avatar).into(mImgAvatar)
        }
        if (!model.getStageName().isNullOrBlank()) {
            mEdtStageName.setText(model.getStageName() ?: "")
        } else {
            fillStageName()
        }
        val genderFromApi = model.getGender()
        when (genderFromApi) {
            (1) -> {
                mRadioMale.isChecked = true
            }
            (2) -> {
                mRadioFeMale.isChecked = true
            }
        }
    }

    /**
     * -1 means no choice yet; after a radio check it holds 0 to 3.
     */
    private var gender = -1

    /**
     * Starts the animated list background and flashes all three buttons: highlighted 100 ms after
     * the call, then back to normal at 500 ms.
     */
    private fun playGenderHint() {
        mRadioGender.background = ResourceUtils.getDrawable(R.drawable.background_gender_list)
        val animationBackground = mRadioGender.background as AnimationDrawable
        mRadioGender.postDelayed({ highlightGender(true) }, 100)
        mRadioGender.postDelayed({ highlightGender(false) }, 500)
        animationBackground.start()
    }

    private fun highlightGender(highLight: Boolean) {
        setGenderMaleStyle(highLight)
        setGenderFemaleStyle(highLight)
        setGenderSecretStyle(highLight)
    }

    /**
     * The male and secret buttons get a divider drawable at their end side; the female button gets
     * none.
     */
    private fun setGenderMaleStyle(highLight: Boolean) {
        mRadioMale.setTextColor(ResourceUtils.getColor(if (highLight) R.color.white else R.color.black))
        mRadioMale.setCompoundDrawablesRelativeWithIntrinsicBounds(
                if (highLight) ResourceUtils.getDrawable(R.drawable.icon_cell_gender_male_hl) else ResourceUtils.getDrawable(R.drawable.icon_cell_gender_male),
                null, ResourceUtils.getDrawable(R.drawable.bg_gender_divider_), null)
    }

    private fun setGenderFemaleStyle(highLight: Boolean) {
        mRadioFeMale.setTextColor(ResourceUtils.getColor(if (highLight) R.color.white else R.color.black))
        mRadioFeMale.setCompoundDrawablesRelativeWithIntrinsicBounds(
                if (highLight) ResourceUtils.getDrawable(R.drawable.icon_cell_gender_female_hl) else ResourceUtils.getDrawable(R.drawable.icon_cell_gender_female),
                null, null, null)
    }

    private fun setGenderSecretStyle(highLight: Boolean) {
        mRadioSecret.setTextColor(ResourceUtils.getColor(if (highLight) R.color.white else R.color.black))
        mRadioSecret.setCompoundDrawablesRelativeWithIntrinsicBounds(
                if (highLight) ResourceUtils.getDrawable(R.drawable.icon_cell_gender_secret_hl) else ResourceUtils.getDrawable(R.drawable.icon_cell_gender_secret),
                null, ResourceUtils.getDrawable(R.drawable.bg_gender_divider_), null)
    }

    /**
     * Page name attached to every event logged from this screen.
     */
    override fun getCurrentPageName(): String = "nux_edit_profile"

    companion object
}
