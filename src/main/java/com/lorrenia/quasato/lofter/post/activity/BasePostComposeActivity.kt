/*
 * Combines a function panel fragment and a content panel fragment into one compose screen and
 * passes events between them, leaving the actual send to subclasses through submit and
 * onPermissionGranted. During onCreate the toolbar base class calls inflateFunctionPanel and then
 * inflateContentPanel, and both read the same CompositeAttachment extra. The topic and mention
 * pickers are opened with request codes 111 and 222, and their results are inserted into the
 * content panel in onActivityResult, while a location result goes to the function panel. The text
 * length reported by the content panel is compared with maxCount, and that comparison decides what
 * the send button does.
 */
package com.lorrenia.quasato.lofter.post.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.tbruyelle.rxpermissions2.Permission
import com.tbruyelle.rxpermissions2.RxPermissions
import com.lorrenia.baserecord.model.AtUserRecordModel
import com.lorrenia.common.location.LocationInfo
import com.lorrenia.common.utils.LocationPermissionUtils
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.keyboard.KeyboardUtils
import com.lorrenia.framework.utils.showToast
import com.lorrenia.quasato.R
import com.lorrenia.quasato.contentclassify.atuser.ui.AtUserActivity
import com.lorrenia.quasato.contentclassify.topic.search.ui.TopicSearchActivity
import com.lorrenia.quasato.general.bean.TopicModel
import com.lorrenia.quasato.lofter.composer.attachment.CompositeAttachment
import com.lorrenia.quasato.lofter.post.PostAnalytics
import com.lorrenia.quasato.lofter.post.adapter2.StickerAdapter.StickerModel2
import com.lorrenia.quasato.lofter.post.panel.ContentPanelFragment
import com.lorrenia.quasato.lofter.post.panel.FunctionPanelFragment
import io.reactivex.functions.Consumer

/**
 * 将功能面板和主面板进行组合，对外提供发送接口，不包含网络请求
 */
abstract class BasePostComposeActivity : BaseToolbarActivity(), ContentPanelFragment.ContentPanelListener, FunctionPanelFragment.FunctionPanelListener {

    /**
     * Holds the FunctionPanelFragment created in inflateFunctionPanel, and it stays null until
     * then. It receives the current text length, the max length and the location.
     */
    protected var contentFragment: FunctionPanelFragment? = null

    /**
     * Holds the ContentPanelFragment created in inflateContentPanel, and topics, mentions and
     * sticker backgrounds are inserted through it.
     */
    protected var presenter: ContentPanelFragment? = null

    /**
     * Recomputed on every onInputChanged as currentLength > maxCount and read only by the send
     * button handler.
     */
    private var overLimit = false

    /**
     * Starts at 0, so until a subclass calls setMaxCount any length of 1 or more counts as over
     * the limit.
     */
    private var maxCount: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mToolbar.setNavigationOnClickListener { navigateBack() }
        // When over the limit the toast shows maxCount and submit is not called. For example, with
        // maxCount 140 and length 141 the user sees the toast, and at length 140 submit runs.
        mBtnNext.setOnClickListener { if (overLimit) {
                showToast(ResourceUtils.getString(R.string.picasso_no_more_than_characters_v2, "$maxCount"))
            } else {
                submit()
            }
        }
    }

    override fun inflateFunctionPanel(id: Int) {
        // A missing extras bundle or key gives a null arg. commitAllowingStateLoss lets the
        // transaction go through even after the activity state has been saved.
        val arg = intent.extras?.getParcelable<CompositeAttachment>(KEY_PARCELABLE_WRAPPER)
        val fragment = FunctionPanelFragment.newInstance(arg, isDraftMode)
        supportFragmentManager.beginTransaction()
                .replace(id, fragment)
                .commitAllowingStateLoss()
        this.contentFragment = fragment
    }

    override fun inflateContentPanel(id: Int) {
        // Reads the same extra as the function panel, so both panels start from one attachment.
        val arg = intent.extras?.getParcelable<CompositeAttachment>(KEY_PARCELABLE_WRAPPER)
        val fragment = ContentPanelFragment.newInstance(arg)
        supportFragmentManager.beginTransaction()
                .replace(id, fragment)
                .commitAllowingStateLoss()
        this.presenter = fragment
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            // Matches the request code used in onHashtagTyped, and the chosen topic string is
            // inserted only on RESULT_OK.
            111 -> {
                if (resultCode == Activity.RESULT_OK) {
                    data?.getStringExtra("choose_topic")?.let {
                        presenter?.insertTopic(it)
                    }
                }
            }
            // Matches onAtTyped, and a mention is inserted only when the returned record has a
            // non-null id.
            222 -> {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    data.getParcelableExtra<AtUserRecordModel>("choose_at_user")?.apply {
                        id?.let {
                            presenter?.insertMention(it, stageName)
                        }
                    }
                }
            }
            // The location result is applied whatever the resultCode is. applyLocation itself
            // ignores a null Intent.
            LOCATION_REQUEST_CODE ->

                    applyLocation(data)


            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    private fun applyLocation(data: Intent?) {
        if (data == null) {
            return
        }
        // If the extra is absent this is null, and null is assigned to the function panel's
        // location.
        val location = data.getParcelableExtra<LocationInfo>(TAG_SELECTED_LOCATION)

        contentFragment?.location = location
    }

    override fun onInputChanged(currentLength: Int) {
        contentFragment?.setCurrentTextLength(currentLength)
        // overLimit is updated after the panel is told the length, so the next tap on the send
        // button uses this value.
        overLimit = currentLength > maxCount
    }

    override fun onImageButtonClick() {
        // 暂时不做处理
    }

    override fun onPanelReady() {
    }

    override fun onHashtagTyped() {
        TopicSearchActivity.start(this, 111, "light")
    }

    override fun onAtTyped() {
        AtUserActivity.start(this, 222, "light")
    }

    override fun onModelSelected(model: StickerModel2) {
        presenter?.setBackground(model)
    }

    /**
     * The toolbar buttons reuse the typed-character handlers, so both paths open the same picker
     * with the same request code.
     */
    override fun onAtButtonClick() {
        onAtTyped()
    }

    override fun onTopicButtonClick() {
        onHashtagTyped()
    }

    override fun onLocationClick() {

        // requestEach emits one Permission per requested permission. If it is granted, the
        // keyboard is hidden and the subclass hook runs. If it is denied and no rationale may be
        // shown, location settings are opened. A plain denial does nothing.
        val disposable = RxPermissions(this@BasePostComposeActivity)
            .requestEach(Manifest.permission.ACCESS_FINE_LOCATION)
            .subscribe(Consumer<Permission> { permission ->
                if (permission.granted) {
                    KeyboardUtils.hideKeyboard(this@BasePostComposeActivity)
                    onPermissionGranted()
                } else if (!permission.shouldShowRequestPermissionRationale) {
                    LocationPermissionUtils.showLocationSettings(this@BasePostComposeActivity, 0)
                }
            })

        // Hands the subscription to the base class through addDisposable.
        addDisposable(disposable)
    }

    /**
     * Runs only after the fine location permission has been granted in onLocationClick.
     */
    abstract fun onPermissionGranted()

    override fun onTopicSelected(topicModel: TopicModel?) {
        // Analytics is logged even for a null topicModel, with null id and name, but a topic is
        // inserted only when its name is non-null.
        PostAnalytics.logRecommendTopic(getCurrentPageName(), getSourceName(), topicModel?.topicId, topicModel?.name)
        topicModel?.name?.let {
            presenter?.insertTopic(it)
        }
    }

    protected fun setMaxCount(count: Int) {
        this.maxCount = count
        // The panel is updated only if inflateFunctionPanel has already run. overLimit is not
        // recomputed here and waits for the next onInputChanged.
        contentFragment?.setMaxTextLength(count)
    }

    abstract fun submit()

    /**
     * Passed to FunctionPanelFragment.newInstance, and subclasses override it to switch the
     * panel's draft mode.
     */
    open val isDraftMode: Boolean
        get() = false

    fun navigateBack() {
        onBackPressed()
    }

    companion object {
        /**
         * Request code whose result is routed to applyLocation.
         */
        private const val LOCATION_REQUEST_CODE = 999
        private const val TAG_SELECTED_LOCATION = "selected_location"

        private const val KEY_PARCELABLE_WRAPPER = "composite_attachment"
    }
}
