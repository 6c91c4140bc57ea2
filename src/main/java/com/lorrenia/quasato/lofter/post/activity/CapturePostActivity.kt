/*
 * A compose screen for posting a captured video with text, topics, mentions, a location and a
 * save-to-album choice, acting as the view half of an MVP pair with CapturePostPresenter. onCreate
 * applies the theme read from the launch intent before inflating the layout, wires the listeners
 * and then hands the intent to the presenter, which fills the UI back through the show* callbacks.
 * Topic, mention and location pickers are started with request codes 111, 222 and 333, and
 * onActivityResult routes their results into the editor or the presenter. The companion builds the
 * launch intent from either a fresh capture or a stored draft, and the "is_from_draft" extra
 * decides whether leaving the screen submits through the presenter.
 */
package com.lorrenia.quasato.lofter.post.activity

import android.Manifest
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.text.Editable
import android.text.InputFilter
import android.text.Spannable
import android.text.Spanned
import android.text.TextWatcher
import android.view.View
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.quavarex.lego.LegoAdapter
import com.quasato.lorrenia.capturefacade.CaptureFacade
import com.quasato.lorrenia.capturefacade.bean.CaptureInfo
import com.tbruyelle.rxpermissions2.RxPermissions
import com.lorrenia.baserecord.BaseRecordManager
import com.lorrenia.baserecord.model.AtUserRecordModel
import com.lorrenia.baserecord.model.EditVideoCoverModel
import com.lorrenia.common.location.LocationInfo
import com.lorrenia.common.utils.LocationPermissionUtils
import com.lorrenia.common.view.STProgress
import com.lorrenia.framework.fragment.mvp.BaseMvpActivity
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.StatusBarUtils
import com.lorrenia.framework.utils.showCenterToast
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.framework.utils.ext.isActivityActive
import com.lorrenia.framework.utils.ext.isNullOrEmpty
import com.lorrenia.framework.utils.ext.moveCursorToEnd
import com.lorrenia.framework.utils.keyboard.KeyboardUtils
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.quasato.R
import com.lorrenia.quasato.contentclassify.atuser.ui.AtUserActivity
import com.lorrenia.quasato.contentclassify.topic.search.ui.TopicSearchActivity
import com.lorrenia.quasato.general.utils.DialogUtils
import com.lorrenia.quasato.general.event.PostTweetEvent
import com.lorrenia.quasato.general.publish.SendBindHelper
import com.lorrenia.quasato.general.view.RichEditText
import com.lorrenia.quasato.general.view.RichTextUtils
import com.lorrenia.quasato.general.view.hashtag.HashTagUtils
import com.lorrenia.quasato.lofter.composer.attachment.CompositeAttachment
import com.lorrenia.quasato.lofter.composer.image.ImageListModel
import com.lorrenia.quasato.lofter.composer.draft.DraftConverter
import com.lorrenia.quasato.lofter.composer.text.TextLengthUtils
import com.lorrenia.quasato.lofter.composer.video.VideoAttachment
import com.lorrenia.quasato.lofter.post.PostActivityFinisher
import com.lorrenia.quasato.lofter.post.adapter2.PostImageAdapter
import com.lorrenia.quasato.lofter.post.capture.CapturePostPresenter
import com.lorrenia.quasato.lofter.post.contract.ComposerContract.ComposerPresenter
import com.lorrenia.quasato.lofter.post.contract.ComposerContract.ComposerView
import com.lorrenia.quasato.profile.ProfileDividerDecoration
import com.lorrenia.quasato.tweet.draft.TweetDraft
import com.lorrenia.quasato.tweet.sender.TweetSender
import com.lorrenia.quasato.user.login.LoginChecker
import io.reactivex.observers.DisposableObserver
import java.util.LinkedHashMap

class CapturePostActivity : BaseMvpActivity<ComposerPresenter, ComposerView>(), ComposerView {

    /*************************************************
     *                   UI Section                  *
     *************************************************/
    val toolbar: Toolbar by bindView(R.id.toolbar)
    val llContent: View by bindView(R.id.ll_content)
    val richEditText: RichEditText by bindView(R.id.writing_edit_view)
    val lytOuter: FrameLayout by bindView(R.id.lyt_outer)
    val ivVideo: ImageView by bindView(R.id.iv_video)
    val imageRecyclerView: RecyclerView by bindView(R.id.image_list)
    val atUser: View by bindView(R.id.ll_at_user)
    val topicParent: View by bindView(R.id.topic_parent)
    val locationParent: View by bindView(R.id.location_parent)
    val ivLocation: ImageView by bindView(R.id.iv_location)
    val tvLocation: TextView by bindView(R.id.tv_location)
    val tvDraft: TextView by bindView(R.id.tv_draft)
    val tvPost: TextView by bindView(R.id.tv_post)
    val llSaveToAlbum: LinearLayout by bindView(R.id.ll_save_to_album)
    val cbSaveToAlbum: CheckBox by bindView(R.id.cb_save_to_album)

    /*************************************************
     *                   Members                     *
     *************************************************/
    private var theme = "dark"
    /**
     * Created on first use; it is shown and hidden only while the activity is active and is
     * dismissed in onDestroy.
     */
    val mLoading: STProgress by lazy { STProgress(this) }
    /**
     * One shared adapter instance that showImages places on the image RecyclerView.
     */
    val mImageAdapter: LegoAdapter by lazy { LegoAdapter() }

    /*************************************************
     *                  Life Cycles                  *
     *************************************************/
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before setContentView so the inflated views pick up the chosen style; it also
        // sets `theme`, which the status bar call and every picker launch read afterwards.
        applyTheme()
        setContentView(R.layout.activity_capture_post)
        // The status bar mode follows the same theme value, so any theme other than "light" gets
        // the dark setting.
        if (theme == "light") {
            StatusBarUtils.setLightStatusBar(window, true)
        } else {
            StatusBarUtils.setLightStatusBar(window, false)
        }

        bindListeners()
        // The presenter gets the intent only after the listeners are bound, so the show* callbacks
        // it triggers find the views ready.
        presenter.setIntent(intent)
        SendBindHelper.bind(this)
    }

    private fun applyTheme() {
        // A missing extra falls back to "dark"; any value other than "light" is styled as dark.
        theme = intent.getStringExtra("theme_key") ?: "dark"
        if (theme == "light") {
            setTheme(R.style.AppTheme_NoActionBar_CapturePost_Light)
        } else {
            setTheme(R.style.AppTheme_NoActionBar_CapturePost_Dark)
        }
    }

    private fun bindListeners() {
        toolbar.setNavigationOnClickListener { onBackPressed() }
        llContent.setOnClickListener { KeyboardUtils.showKeyboard(richEditText) }
        richEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // before == 0 and count == 1 means exactly one character was inserted with nothing
                // replaced. Typing "#" qualifies, but pasting "#abc" has count 4 and does not. The
                // "#" itself stays in the text while topic search opens.
                if (before == 0 && count == 1) { // 添加了一个字符
                    when (s.subSequence(start, start + count).toString()) {
                        "#" -> openTopicSearch()
                    }
                }
            }

            override fun afterTextChanged(s: Editable) {}
        })
        // limits the counted text length to 140
        richEditText.addInputFilter(InputFilter { source, start, end, dest, dstart, dend ->
            if (source.isNullOrEmpty()) return@InputFilter null
            // Rebuilds the text as it would read after the edit. For example, dest "abcd" with
            // dstart 1, dend 3 and source "X" gives "a" + "X" + "d" = "aXd", which is then
            // measured with TextLengthUtils.countLength rather than String.length.
            val newText = dest.subSequence(0, dstart).toString() + source.subSequence(start, end).toString() + dest.subSequence(dend, dest.length).toString()
            // The check uses > 140, so any edit that would bring the counted length above 140 is
            // refused, and accepted text always counts 140 or less.
            if (TextLengthUtils.countLength(newText) > 140) {
                showCenterToast(ResourceUtils.getString(R.string.capture_post_input_maximum_template, 140))
                // Returning "" rejects the whole insertion instead of trimming it to fit, while
                // the null on the next line accepts the source unchanged.
                return@InputFilter ""
            }
            null
        })
        // A second filter that catches a typed "@" so the mention picker can insert a formatted
        // mention in its place.
        richEditText.addInputFilter(object : InputFilter {
            override fun filter(source: CharSequence?, start: Int, end: Int, dest: Spanned?, dstart: Int, dend: Int): CharSequence? {
                if (source.isNullOrEmpty()) return null
                // 拦截@的输入
                if ("@" == source.toString()) {
                    // The match is only for a source that is exactly "@", so a paste such as
                    // "@bob" passes through as plain text. The "@" is dropped, and the picked user
                    // comes back through request code 222.
                    openAtUserPicker()
                    return ""
                }
                return null
            }

        })
        atUser.setOnClickListener { openAtUserPicker() }
        topicParent.setOnClickListener { openTopicSearch() }
        locationParent.setOnClickListener {
            // The permission request is kept through addDisposable, and requestEach emits one
            // result for the single permission asked for.
            addDisposable(RxPermissions(this)
                    .requestEach(Manifest.permission.ACCESS_FINE_LOCATION)
                    .subscribe { permission ->
                        if (permission.granted) {
                            // Request code 333 pairs with the location branch of onActivityResult;
                            // the Boolean tells the picker whether the light theme is in use.
                            presenter.openLocationPicker(this, 333, theme == "light")
                        } else if (!permission.shouldShowRequestPermissionRationale) {
                            // Only a denial with no rationale to show leads to the settings
                            // screen, while a plain denial does nothing.
                            LocationPermissionUtils.openLocationSettings(this, 0)
                        }
                    })
        }
        tvDraft.setOnClickListener {
            // LoginChecker emits a Boolean, and only a true value lets the draft button call
            // presenter.applySpan on the editor's text.
            LoginChecker(this)
                    .check(false)
                    .subscribe { if (it) presenter.applySpan(richEditText.text as Spannable) }
        }
        tvPost.setOnClickListener {
            LoginChecker(this)
                    .check(false)
                    .subscribe {
                        // When the login check passes, posting logs a "post" event before calling
                        // presenter.removeSpan on the editor text.
                        if (it) {
                            trackEvent("post")
                            presenter.removeSpan(richEditText.text as Spannable)
                        }
                    }
        }
        // Deferred with post so focus and the keyboard request happen once the view is attached;
        // focus is enabled here rather than up front.
        richEditText.post {
            richEditText.isFocusable = true
            richEditText.isFocusableInTouchMode = true
            KeyboardUtils.showKeyboard(richEditText)
        }
        // Tapping the row flips the checkbox, which fires the listener below, so the presenter
        // hears about the change either way.
        llSaveToAlbum.setOnClickListener { cbSaveToAlbum.isChecked = !cbSaveToAlbum.isChecked }
        cbSaveToAlbum.setOnCheckedChangeListener { _, isChecked ->
            presenter.setSaving(isChecked)
        }
    }

    /*************************************************
     *                  Event Handler                *
     *************************************************/

    private fun openAtUserPicker() {
        // Request code 222 pairs with the mention branch of onActivityResult, and only "light" or
        // "dark" is ever passed.
        AtUserActivity.start(this, 222, if (theme == "light") "light" else "dark")
    }

    private fun openTopicSearch() {
        // Request code 111 pairs with the topic branch of onActivityResult.
        TopicSearchActivity.start(this, 111, if (theme == "light") "light" else "dark")
    }

    /*************************************************
     *                  ComposerView                 *
     *************************************************/
    override fun getPageName(): String = "post_video"

    override fun createPresenter(): ComposerPresenter = CapturePostPresenter()

    override fun showHint(hint: CharSequence?) {
        // Null or empty keeps whatever hint the layout already has.
        if (hint.isNullOrEmpty()) return
        richEditText.hint = hint
    }

    override fun showText(text: CharSequence?) {
        if (text.isNullOrEmpty()) return
        // Once the async hashtag formatting emits, the cursor moves to the end of the text;
        // completion and errors are deliberately ignored.
        val observer = object : DisposableObserver<CharSequence>() {
            override fun onNext(t: CharSequence) {
                richEditText.moveCursorToEnd()
            }

            override fun onComplete() = Unit
            override fun onError(e: Throwable) = Unit
        }
        HashTagUtils
                .setHashTagTextAsync(text, richEditText)
                .subscribe(observer)
        // The observer is registered so it can be disposed along with the activity's other
        // subscriptions.
        addDisposable(observer)
    }

    override fun showTitle(topicName: String) {
        RichTextUtils.insertTopic(richEditText, topicName)
    }

    override fun getEditableText(): Editable = richEditText.editableText

    override fun showImages(list: List<ImageListModel.ImageItem>?) {
        // Null or empty hides the grid entirely.
        if (list.isNullOrEmpty()) {
            imageRecyclerView.visibility = View.GONE
        } else {
            imageRecyclerView.visibility = View.VISIBLE
            // The images are laid out in a three-column grid.
            imageRecyclerView.layoutManager = GridLayoutManager(this, 3)
            imageRecyclerView.addItemDecoration(ProfileDividerDecoration(ResourceUtils.getDrawable(R.drawable.capture_post_image_item_decoration)))
            val adapter = PostImageAdapter()
            adapter.setOnImageClickListener(object : PostImageAdapter.OnImageClickListener {
                override fun onImageClick(position: Int) {
                    if (list != null) {
                        // The preview gets only the non-null image paths, together with the tapped
                        // position.
                        PostPreviewImageActivity.launch(this@CapturePostActivity, list.mapNotNull { it.imagePath }, position)
                    }
                }
            })
            mImageAdapter.a(adapter)
            // The shared mImageAdapter is set on the RecyclerView, not the PostImageAdapter
            // directly.
            imageRecyclerView.adapter = mImageAdapter
            mImageAdapter.b(list)
        }
    }

    override fun showMedia(model: VideoAttachment.SoundModel?) {
        if (model == null) {
            lytOuter.visibility = View.GONE
        } else {
            lytOuter.visibility = View.VISIBLE
            // Without a cover, the thumbnail is frame 0 of the video file itself, loaded with
            // memory and disk caching off so each load decodes the file again. With a cover, the
            // cover image is loaded instead.
            if (model.coverPath.isNullOrEmpty()) {
                ImageLoader2.with(ivVideo)
                        .load(model.filePath)
                        .apply(RequestOptions().frame(0))
                        .placeholder(R.drawable.image_place_holder)
                        .skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .into(ivVideo)
            } else {
                loadCover(model.coverPath)
            }
            // Tapping the media area opens the capture preview with whatever capture info the
            // presenter holds at that moment.
            lytOuter.setOnClickListener { CaptureFacade.openPreview(this, presenter.getCaptureInfo()) }
        }
    }

    override fun showCoverPath(path: String?) {
        loadCover(path)
    }

    private fun loadCover(path: String?) {
        ImageLoader2.with(ivVideo)
                .load(path)
                .placeholder(R.drawable.image_place_holder)
                .into(ivVideo)
    }

    override fun showLocation(location: LocationInfo?) {
        // A location counts as set only when both coordinates are non-null. One that has a name
        // but no latitude is shown like no location at all: the text is cleared and the grey icon
        // is used.
        if (location != null && location.latitude != null && location.longitude != null) {
            tvLocation.text = location.name
            ivLocation.setImageResource(R.drawable.ic_capture_post_location_red)
        } else {
            tvLocation.text = null
            ivLocation.setImageResource(R.drawable.ic_capture_post_location_grey)
        }
    }

    override fun showProgress() {
        // Skipped when the activity is no longer active, so no dialog is shown on a finishing
        // screen.
        if (this.isActivityActive()) mLoading.show(false, false)
    }

    override fun hideProgress() {
        if (this.isActivityActive()) mLoading.dismiss()
    }

    override fun setLoading(loading: Boolean) {
        // Setting the checkbox fires its change listener, so this also calls
        // presenter.setSaving(loading).
        cbSaveToAlbum.isChecked = loading
    }

    /**
     * Closes every post-flow activity tracked by PostActivityFinisher, then this one.
     */
    override fun showEmptyState() {
        PostActivityFinisher.finishPostActivities()
        finish()
    }

    override fun showDuration(duration: Int, frameTime: Long) {
        // Forwards the duration and frame time as a PostTweetEvent through TweetSender.
        TweetSender.sendEvent(this, PostTweetEvent(duration, frameTime))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Any result other than RESULT_OK is ignored, so a cancelled picker leaves the editor
        // unchanged.
        if (resultCode != RESULT_OK) return
        when (requestCode) {
            222 -> {
                data?.getParcelableExtra<AtUserRecordModel>("choose_at_user")
                        ?.let { user ->
                            val userId = user.id ?: return
                            RichTextUtils.insertMention(richEditText, user.stageName, userId)
                        }
            }
            111 -> {
                if (resultCode == RESULT_OK) {
                    val topicName = data?.getStringExtra("choose_topic")
                    topicName?.let { RichTextUtils.insertTopic(richEditText, it) }
                }
            }
            333 -> {
                // A null location is still passed on, leaving the presenter to decide what no
                // selection means.
                val locationInfo = data?.getParcelableExtra<LocationInfo>("selected_location")
                presenter.applyLocation(locationInfo)
            }
            999 -> {
                // A missing cover returns without calling the presenter.
                val cover = data?.getParcelableExtra<EditVideoCoverModel>("key_cover_info") ?: return
                presenter.applyCover(cover)
            }
        }
    }

    override fun onBackPressed() {
        // When the presenter reports ready, leaving needs confirmation: confirming logs "back",
        // saves if new and exits, while cancelling only dismisses the dialog. Otherwise the same
        // steps run at once, with the save done before the event is logged.
        if (presenter.isReady()) {
            DialogUtils.showConfirmDialog(
                    this,
                    null,
                    ResourceUtils.getString(R.string.capture_post_editing_discard_tips),
                    ResourceUtils.getString(R.string.capture_post_editing_discard_ensure),
                    DialogInterface.OnClickListener { _, _ ->
                        trackEvent("back")
                        saveDraftIfNew()
                        // Inside the lambda this still calls the activity's superclass
                        // onBackPressed, so the screen actually closes.
                        super.onBackPressed()
                    },
                    ResourceUtils.getString(R.string.Cancel),
                    DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() },
                    null
            )?.show()
        } else {
            saveDraftIfNew()
            trackEvent("back")
            super.onBackPressed()
        }
    }

    private fun saveDraftIfNew() {
        // Screens opened from a draft are not submitted again on the way out; only new captures go
        // through presenter.submit.
        if (!intent.getBooleanExtra("is_from_draft", false)) {
            presenter.submit()
        }
    }

    private fun trackEvent(type: String) {
        val params = LinkedHashMap<String, Any>()
        params["type"] = type
        // The capture source comes from the intent's CaptureInfo, and an empty string is logged
        // when it is absent or of another type.
        val captureSource = (intent.getParcelableExtra<Parcelable>("capture_info") as? CaptureInfo)?.captureSource
        params["capture_source"] = captureSource ?: ""
        // pageName here resolves to "post_video" from getPageName.
        EventLogger.getInstance().logEvent(pageName, null, sourceName, params)
    }

    override fun onPause() {
        // The keyboard is hidden before the activity pauses so it does not stay up over the next
        // screen.
        KeyboardUtils.hideKeyboard(this)
        super.onPause()
    }

    override fun onDestroy() {
        // The progress dialog is dismissed and the SendBindHelper binding from onCreate is
        // released before the superclass teardown.
        mLoading.dismiss()
        SendBindHelper.unbind(this)
        super.onDestroy()
    }

    /*************************************************
     *                  Track Event                  *
     *************************************************/

    override fun getPageOpenRecordParams(): Map<String, Any> {
        // Page-open records carry the same capture_source value as the events logged by
        // trackEvent.
        val params = LinkedHashMap<String, Any>()
        val captureSource = (intent.getParcelableExtra<Parcelable>("capture_info") as? CaptureInfo)?.captureSource
        params["capture_source"] = captureSource ?: ""
        return params
    }

    companion object {
        fun openCapture(context: Context, captureInfo: CaptureInfo?) {
            // Nothing is launched when the capture cannot be converted into an attachment.
            val attachment = DraftConverter.fromCapture(captureInfo) ?: return
            startEditActivity(context, attachment, captureInfo)
        }

        fun openDraft(ctx: Context, draftEntity: TweetDraft) {
            // A draft without a first video id opens nothing.
            val captureId = draftEntity.draftContent?.firstVideoId ?: return
            val captureInfo = CaptureFacade.getCaptureInfo(captureId)?.apply {
                // The draft's text is copied into the capture's description before conversion, so
                // both the composite and the CaptureInfo carry it.
                this.videoInfo?.descInfo = draftEntity.draftContent?.text
            }
            val composite = DraftConverter.fromCaptureAndTweet(captureInfo, draftEntity)
            // The draft id is set on the CaptureInfo after conversion but before the intent is
            // built, so the launched screen receives it.
            captureInfo?.tweetDraftId = draftEntity.draftId
            if (composite != null) {
                // isFromDraft = true stops the back-press path from submitting this draft again.
                startEditActivity(ctx, composite, captureInfo, isFromDraft = true)
            }
        }

        private fun startEditActivity(context: Context, composite: CompositeAttachment, captureInfo: CaptureInfo?, isFromDraft: Boolean = false) {
            Intent(context, CapturePostActivity::class.java).also {
                it.putExtra("composite_attachment", composite)
                // The same CaptureInfo is put under two keys: "capture_info" is read in this class
                // for event parameters, and "extra_capture_info" is read elsewhere.
                it.putExtra("capture_info", captureInfo)
                it.putExtra("extra_capture_info", captureInfo)
                it.putExtra("is_from_draft", isFromDraft)
                // Both entry points always ask for the light theme.
                it.putExtra("theme_key", "light") // use light theme
                // A pending topic is used once: its name goes into the intent and is then cleared,
                // so the next launch does not repeat it.
                BaseRecordManager.getPendingTopic()?.let { topic ->
                    it.putExtra("topic_name", topic.name)
                    BaseRecordManager.clearPendingTopic()
                }
                context.startActivity(it)
            }
        }
    }
}
