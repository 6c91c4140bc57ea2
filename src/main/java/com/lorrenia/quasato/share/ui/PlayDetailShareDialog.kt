/*
 * Shows a bottom-sheet share panel for a recording, picture or tweet, with a row of share targets
 * and a row of more actions such as repost, delete, pin or report. A host creates it with
 * newInstance, which packs the share targets and parameters into arguments, then calls one setup
 * method. That method sets sourceType, hands the content to the presenter and fills moreModels; it
 * runs before the view is created, because the list is pushed to the view only in setupShareView
 * and again in setLoadingVisible. The view's listener routes each click either to a presenter call
 * or to a sourceType-specific share path. Share paths, cancel and the image page end in showError,
 * which logs whether anything was shared and dismisses the panel.
 */
package com.lorrenia.quasato.share.ui

import com.lorrenia.quasato.share.ShareParamsFactory
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.lorrenia.common.view.LoadingDialog
import com.lorrenia.framework.fragment.mvp.MvpFragment
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.framework.log.LogManager
import com.lorrenia.framework.state.StateManager
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ext.ActivityUtils
import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.quasato.R
import com.lorrenia.quasato.general.bean.PictureModel
import com.lorrenia.quasato.general.bean.RecordingBean
import com.lorrenia.quasato.general.bean.tweet.TweetBean
import com.lorrenia.quasato.lofter.post.activity.PicassoActivity
import com.lorrenia.quasato.share.ChatShareHelper
import com.lorrenia.quasato.share.PictureShareManager
import com.lorrenia.quasato.share.ShareHelper4
import com.lorrenia.quasato.share.ShareParams2
import com.lorrenia.quasato.share.ShareTracker
import com.lorrenia.quasato.share.model.DislikeFinishActivityEvent
import com.lorrenia.quasato.share.model.PlayDetailMoreModel
import com.lorrenia.quasato.share.model.ShareParams
import com.lorrenia.quasato.share.model.ShareType
import com.lorrenia.quasato.tweet.model.TweetTrendLogBean
import com.lorrenia.quasato.user.tourist.LoginStatusHelper
import com.lorrenia.quasato.user.model.BaseUserModel
import com.lorrenia.quasato.user.model.UserModel
import com.lorrenia.quasato.user.UserManager
import io.reactivex.functions.Consumer
import java.util.ArrayList
import java.util.HashMap

/**
 * Implements ShareDialogView so the presenter can call back into showError, dismissDialog,
 * setLoadingVisible and getHostFragment.
 */
class PlayDetailShareDialog : MvpFragment<SharePresenter, ShareDialogView>(), ShareDialogView {
    /**
     * Cached in onCreateView. It is null before then or if the layout lacks the id, and in that
     * case every view update is skipped.
     */
    private var shareView: PlayDetailShareView? = null

    /**
     * Set when a share item passes the listener without being intercepted; showError reports it
     * when the panel hides.
     */
    private var hasShared: Boolean = false

    /**
     * Filled by the setup methods before the view exists and handed to the view in setupShareView;
     * setLoadingVisible inserts into it later and pushes it again.
     */
    private var moreModels: ArrayList<PlayDetailMoreModel>? = ArrayList()
    /**
     * Read from arguments in setupShareView, so it stays null until the view has been created.
     */
    var shareParams: ShareParams? = null
        private set
    private var listener: ShareActionListener? = null
    var tweetLogParams: TweetTrendLogBean? = null
        private set
    private var picture: PictureModel? = null
    var tweet: TweetBean? = null
        private set
    /**
     * Only used to fill the author name and id when the image page is opened for sourceType 0.
     */
    private var user: UserModel? = null
    /**
     * Read once in setupShareView, so isGrid() has to be called before the view is created.
     */
    private var isGrid: Boolean = false
    private var cache: HashMap<*, *>? = null

    private var isVipPromotion: Boolean? = false
    private var currentPageName: String? = ""
        private set
    // 0, 2: recording; 1: picture; 3, 4: tweet
    var sourceType: Int? = 0
        private set
    private var shareList: ArrayList<ShareItemModel>? = null

    /**
     * Its actions are reached through the SharePresenter calls made throughout this class.
     */
    override fun createPresenter(): SharePresenter {
        return PlayDetailSharePresenter()
    }

    /**
     * Lets the host veto actions; each hook defaults to false, which lets the panel proceed.
     */
    interface ShareActionListener {

        /**
         * Returning true skips the share helper call and leaves hasShared false; the recording and
         * copy-link paths still log the click.
         */
        fun interceptShareItem(model: ShareItemModel): Boolean = false

        /**
         * Returning true makes onMoreShare return before the panel is hidden or the action is
         * handled.
         */
        fun interceptMoreModel(model: PlayDetailMoreModel): Boolean = false

        /**
         * Called from onCancel with the shared flag; its return value is not used there.
         */
        fun interceptPromotion(isVipClick: Boolean): Boolean = false

    }


    /**
     * Inflates the panel layout and keeps the share view for setupShareView and setLoadingVisible.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.dialog_play_detail_share, container, false)
        shareView = view.findViewById(R.id.play_detail_share_view)
        return view
    }

    /**
     * Uses a bottom sheet with the fragment's theme, and falls back to the activity as the context
     * when context is null.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return BottomSheetDialog(context ?: activity as Context, theme)
    }

    /**
     * Setup runs here rather than in onCreateView because the share view has to exist first.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupShareView()
    }

    /**
     * Reads back the argument keys that newInstance writes and wires up the view. The keys must
     * match those in the factory, since a mismatch quietly yields defaults or null.
     */
    private fun setupShareView() {
        // A missing key or missing arguments give false or null; only true turns on VIP share
        // logging.
        isVipPromotion = arguments?.getBoolean("isVipPromotion", false)

        // Null when arguments are absent, which hides the more row below, since only exactly true
        // keeps it.
        val isShowMore = arguments?.getBoolean("isShowMore", true)
        // shareList and shareParams are the Parcelables put in by newInstance, or null if there
        // are no arguments.
        shareList = arguments?.getParcelableArrayList("shareList")
        shareParams = arguments?.getParcelable("shareParams")
        currentPageName = arguments?.getString("currentPageName")
        tweetLogParams = arguments?.getParcelable<TweetTrendLogBean>("key_tweet_log_params") as? TweetTrendLogBean
        presenter.logTrend(tweetLogParams)
        // Uses the isGrid value that was set before the view was created.
        shareView?.setIsGrids(isGrid)
        shareView?.updateMoreItems(moreModels)
        shareView?.updateShareItems(shareList)
        if (isShowMore != true) {
            shareView?.hideMoreShare()
        }
        // Runs once per view creation, with the current context.
        presenter.openTweetDetail(context)
        shareView?.setPlayDetailShareListener(object : PlayDetailShareView.PlayDetailShareListener {
            override fun onShare(model: ShareItemModel) {

                // The panel is hidden, not dismissed, so showError can still dismiss it once the
                // share is routed.
                dialog?.hide()

                // Sharing to a friend needs a logged-in user. The consumer routes the share only
                // when login succeeds; otherwise showError is not reached from here.
                if (model.typeId == ShareType.TYPE_FRIEND.typeId) {
                    LoginStatusHelper(activity).requireLogin(true)
                        .subscribe(Consumer {
                            if (it) {
                                onShareItemSelected(model)
                            }
                        })
                } else {
                    onShareItemSelected(model)
                }
            }

            // Cancel reports the shared flag to the listener, then logs the hide and dismisses the
            // panel through showError.
            override fun onCancel() {
                listener?.interceptPromotion(disposeAll())
                showError()
            }

            override fun onMoreShare(model: PlayDetailMoreModel) {
                // An intercepting listener takes over entirely: the panel stays visible and
                // nothing is logged.
                if (listener?.interceptMoreModel(model) == true) {
                    return
                }
                // Stays true only for types 0, 1, 15, 16 and 17, and then controls the tweet click
                // log below.
                var isCloseDialog = true
                dialog?.hide()
                // item types are the ones added to moreModels by the setup methods
                when (model.type) {
                    // Types 0 and 1 both require login and then call applyPromotion; they differ
                    // only in the inActivity flag, which is false for 0 and true for 1.
                    0 -> {
                        LoginStatusHelper(activity).requireLogin(true)
                            .subscribe(Consumer {
                                if (it) {
                                    applyPromotion(false)
                                }
                            })
                    }
                    1 -> {
                        LoginStatusHelper(activity).requireLogin(true)
                            .subscribe(Consumer {
                                if (it) {
                                    applyPromotion(true)
                                }
                            })
                    }
                    // Presenter actions leave the panel hidden but not dismissed, and skip the
                    // click log.
                    2 -> {
                        presenter.onShareClick(context ?: activity as Context)
                        isCloseDialog = false
                    }
                    3 -> {
                        presenter.setTrendLog(tweetLogParams)
                        isCloseDialog = false
                    }
                    4 -> {
                        presenter.refresh()
                        isCloseDialog = false
                    }
                    5 -> {
                        presenter.loadData()
                        isCloseDialog = false
                    }
                    6 -> {
                        presenter.shareLink(context ?: activity as Context, currentPageName ?: "")
                        isCloseDialog = false
                    }
                    7 -> {
                        presenter.onLikeClick()
                        isCloseDialog = false
                    }
                    8 -> {
                        presenter.onFollowClick()
                        isCloseDialog = false
                    }
                    // Opens a confirmation dialog; deletion runs only on its positive button.
                    9 -> {
                        buildDeleteDialog()
                        isCloseDialog = false
                    }
                    10 -> {
                        presenter.onRepostClick()
                        isCloseDialog = false
                    }
                    11 -> {
                        presenter.onCommentClick()
                        isCloseDialog = false
                    }
                    12 -> {
                        presenter.resetState()
                        isCloseDialog = false
                    }
                    // Opens the image page, which then dismisses the panel through showError.
                    15 -> {
                        openPicassoPage()
                    }
                    16 -> {
                        // Copy link is routed like a share item, so it follows the
                        // sourceType-specific path and its logging.
                        onShareItemSelected(
                            ShareItemModel(
                                ShareType.TYPE_COPY_LINK.type,
                                R.drawable.share_rectangle_copy_link_selector,
                                0,
                                ShareType.TYPE_COPY_LINK.typeId
                            )
                        )
                    }
                    17 -> {
                        // Guests get the panel dismissed and a login prompt whose result is
                        // ignored, so this click never shares for them.
                        if(UserManager.isGuest()){
                            showError()
                            LoginStatusHelper(activity).requireLogin(true).subscribe {
                                //do nothing
                            }
                        }else{
                            // The item keeps the copy-link name and icon but carries the friend
                            // typeId, which the share helpers receive as item.typeId.
                            onShareItemSelected(
                                ShareItemModel(
                                    ShareType.TYPE_COPY_LINK.type,
                                    R.drawable.share_rectangle_copy_link_selector,
                                    0,
                                    ShareType.TYPE_FRIEND.typeId
                                )
                            )
                        }
                    }
                    else -> {
                        // Unknown types do nothing and skip the log.
                        isCloseDialog = false
                    }
                }

                // Only tweet panels (sourceType 3) log here. For example, a copy-link click (16)
                // logs with its typeName, while a delete click (9) does not. sm_id falls back to
                // "-1" when no tweet was set.
                if (sourceType == 3 && isCloseDialog) {
                    val params = HashMap<String, Any?>()
                    params["container_type"] = presenter.getSourceName() ?: "sm"
                    params["sm_id"] = tweet?.tweetId ?: "-1"
                    TweetTrendLogBean.toParams(params, tweetLogParams)
                    EventLogger.getInstance().logClick("function_panel", model.typeName, StateManager.getInstance().getCurrentPageName(), params)
                }
            }
        })
    }

    /**
     * Sends the chosen item down the path for the current sourceType, then always dismisses
     * through showError, even when the item is null.
     */
    private fun onShareItemSelected(item: ShareItemModel?) {
        if (item != null) {
            when (sourceType) {
                1 -> {
                    shareFileLink(item)
                }
                0, 2 -> {
                    shareCopyLink(item)
                }
                3, 4 -> {
                    shareRecordingLink(item)
                }
                else -> {
                    // Any other sourceType, including null, only records the share unless the
                    // listener intercepts it; no helper is called.
                    if (listener?.interceptShareItem(item) != true) {
                        hasShared = true
                    }
                }
            }
        }
        showError()
    }

    /**
     * Opens the image page for the presenter's recording when sourceType is 0, otherwise for the
     * stored tweet, then dismisses the panel.
     */
    private fun openPicassoPage() {
        if (sourceType == 0) {
            context?.let {
                // Missing values fall back to "-1" for ids and to empty strings for text, so the
                // launch goes ahead even with no recording or user.
                PicassoActivity.launchWithRecording(
                    it,
                    (presenter.getRecording()?.smId ?: "-1"),
                    (user?.stageName ?: ""),
                    (user?.userID ?: "-1"),
                    (presenter.getRecording()?.cover_image ?: ""),
                    (presenter.getRecording()?.getRecordingDesc() ?: ""),
                    tweetLogParams
                )
            }
        } else {
            // With no stored tweet nothing is launched, but the panel is still dismissed below.
            tweet?.let {
                PicassoActivity.launch(
                    context,
                    it,
                    tweetLogParams
                )
            }
        }

        showError()


    }

    /**
     * Shares a tweet for sourceTypes 3 and 4. Without a tweet id in the extras it does a generic
     * share; with one it looks up the link and then shares the tweet. The click is logged in every
     * case.
     */
    private fun shareRecordingLink(item: ShareItemModel) {
            if (listener?.interceptShareItem(item) != true) {
                // Set before the share starts, so the panel counts as shared even if the share
                // later fails.
                hasShared = true

                // A null shareParams skips sharing entirely but still reaches the log below.
                shareParams?.run {
                    val tweetId = shareParams?.extra?.getString(ShareParams2.tweetIdKey)
                    val tweetBean: TweetBean? = this.extra?.getParcelable(ShareParams2.tweetBeanKey)
                    // An empty or missing tweet id means the params alone describe the content.
                    if (TextUtils.isEmpty(tweetId)) {
                        ShareHelper4.shareGeneric(
                            isVipPromotion ?: false,
                            activity, item.typeId, shareParams!!
                        )
                        if (isVipPromotion == true) ShareTracker.logVipShareClick(item.getShareTag())
                    } else {
                        // The activity is captured now so the async callback can check that this
                        // same host is still alive.
                        val hostActivity = activity
                        val loadingDialog = LoadingDialog(activity).apply {
                            showLoading(false)
                        }
                        // For a repost, the name and type come from the reposted tweet. For
                        // example, a "repost" tweet wrapping an "image" tweet shares with type
                        // "image" and the original author's name.
                        val authorName = if (tweetBean?.tweetType == "repost") tweetBean?.repost?.user?.stageName else tweetBean?.user?.stageName
                        val tweetType = if (tweetBean?.tweetType == "repost") tweetBean?.repost?.tweetType else tweetBean?.tweetType
                        // The callback dismisses the loading dialog first and shares only if the
                        // captured activity is still active. It passes the current activity from
                        // StateManager to the share helper.
                        ShareParamsFactory.loadLink(tweetId ?: "", tweetType, authorName, object : ChatShareHelper.ShareCallback {
                            override fun onShareResult(isTweetValid: Boolean) {
                                loadingDialog.dismissLoading()
                                if (ActivityUtils.isActivityActive(hostActivity)) {
                                    ShareHelper4.shareTweet(
                                        StateManager.getInstance().getCurrentActivity(), tweetId ?: "",
                                        item.typeId,
                                        tweetType, shareParams!!
                                    )
                                }
                            }
                        })
                    }
                    // The listener is called again after the share has been started; this return
                    // value is not checked.
                    listener?.interceptShareItem(item)
                }
            }

        // Logged even when the listener intercepted or shareParams was null; adult_content is
        // derived from the stored tweet's grade.
        val params = HashMap<String, Any?>()
        params["container_type"] = presenter.getSourceName() ?: "sm"
        params["sm_id"] = tweet?.tweetId ?: "-1"
        params["adult_content"] = BaseUserModel.getAdultContentLogType(tweet?.grade)
        params["share_type"] = item.shareTypeName
        TweetTrendLogBean.toParams(params, tweetLogParams)
        EventLogger.getInstance().logClick("function_panel","share", currentPageName, params)
    }

    /**
     * Shares a recording for sourceTypes 0 and 2. Without a recording id in the extras it does a
     * generic share; with one it does a recording share plus a share-page log. The panel click is
     * always logged.
     */
    private fun shareCopyLink(item: ShareItemModel) {
        // Read before the interception check so the final log has it even when sharing is skipped;
        // it may be null.
        val recordingId = shareParams?.extra?.getString(ShareParams2.recordIdKey)
        if (listener?.interceptShareItem(item) != true) {
            hasShared = true

            if (shareParams != null) {
                // With no recording id it falls back to the generic share, which also logs a VIP
                // click when the promotion flag is set.
                if (TextUtils.isEmpty(recordingId)) {
                    ShareHelper4.shareGeneric(
                        isVipPromotion ?: false,
                        activity, item.typeId, shareParams!!
                    )
                    if (isVipPromotion == true) ShareTracker.logVipShareClick(item.getShareTag())
                } else {
                    ShareHelper4.shareRecording(
                        activity,
                        recordingId ?: "", item.typeId, shareParams!!
                    )

                    // This second log carries the trend params and container type for the share
                    // page, separately from the panel log below.
                    val params = HashMap<String, Any?>()
                    TweetTrendLogBean.toParams(params, tweetLogParams)
                    params["container_type"] = presenter.getSourceName() ?: "sm"
                    ShareTracker.logSharePageClick(recordingId, item.getShareTag(), params)
                }
                listener?.interceptShareItem(item)
            }
        }
        // sm_id comes from the presenter's recording rather than from the tweet, and falls back to
        // "-1".
        val params = HashMap<String, Any?>()
        params["container_type"] = presenter.getSourceName() ?: "sm"
        params["recording_id"] = recordingId
        params["sm_id"] = presenter.getRecording()?.smId ?: "-1"
        params["adult_content"] = BaseUserModel.getAdultContentLogType(tweet?.grade)
        params["share_type"] = item.shareTypeName
        TweetTrendLogBean.toParams(params, tweetLogParams)

        EventLogger.getInstance().logClick("function_panel","share",  currentPageName,params)
    }

    /**
     * Shares a picture for sourceType 1. Without a picture id it does a generic share; with one it
     * fetches the share info and then shares the picture. Unlike the other paths, it writes no
     * panel click log.
     */
    private fun shareFileLink(item: ShareItemModel) {
        val pictureId = shareParams?.extra?.getString(ShareParams2.pictureIdKey)
        if (listener?.interceptShareItem(item) != true) {
            hasShared = true
            shareParams?.run {

                if (TextUtils.isEmpty(pictureId)) {
                    ShareHelper4.shareGeneric(
                        isVipPromotion ?: false,
                        activity, item.typeId, shareParams!!
                    )
                    if (isVipPromotion == true) ShareTracker.logVipShareClick(item.getShareTag())
                } else {
                    val hostActivity = activity
                    val loadingDialog = LoadingDialog(activity).apply {
                        showLoading(false)
                    }
                    // pictureId is non-null here because the empty check above failed. The share
                    // waits for the fetch callback and is skipped if the host activity is gone.
                    PictureShareManager.fetchShareInfo(pictureId!!, object : PictureShareManager.ShareCallback {
                        override fun onResult(isPictureValid: Boolean) {
                            loadingDialog.dismissLoading()
                            if (ActivityUtils.isActivityActive(hostActivity)) {
                                ShareHelper4.sharePicture(
                                    StateManager.getInstance().getCurrentActivity(), pictureId,
                                    item.typeId, shareParams!!
                                )
                            }
                        }
                    })
                    // Each entry already ends in a comma, so entries are joined with no separator.
                    // Category ids 3 and 7 give "3,7,", and null categories give null.
                    val picTagName = picture?.categories?.joinToString(separator = "", transform = CategoryIdMapper::formatCategoryId)
                    // Logged right away, before the fetch completes.
                    ShareTracker.logSharePageImageClick(pictureId, picTagName, item.getShareTag())
                }
                listener?.interceptShareItem(item)
            }
        }
    }

    /**
     * Forwards the flag chosen by types 0 (false) and 1 (true) to the presenter, together with a
     * usable context.
     */
    private fun applyPromotion(inActivity: Boolean) {
        presenter.setProgressVisible(context ?: activity as Context, inActivity)
    }

    /**
     * Builds a confirmation dialog whose text depends on whether the tweet is a vocal record; both
     * buttons use the same pink color.
     */
    private fun buildDeleteDialog() {
        val builder = MaterialDialog.Builder(context ?: activity as Context)

        if (tweet?.tweetType == "vocal_record") {
            builder.content(getString(R.string.detail_delete_vocal_confirm))
        } else {
            builder.content(getString(R.string.detail_delete_confirm))
        }

        builder.negativeText(getString(R.string.follow_all_dialog_cancel))
            .positiveText(getString(R.string.follow_all_dialog_allow))
            .negativeColor(ResourceUtils.getColor(R.color.follow_bt_pink))
            .positiveColor(ResourceUtils.getColor(R.color.follow_bt_pink))
            .onNegative { dialog: MaterialDialog, _: DialogAction -> dialog.dismiss() }
            .onPositive { _: MaterialDialog, _: DialogAction -> presenter.onDeleteClick() }
        // Skips showing the dialog when the activity is no longer active.
        if (ActivityUtils.isContextActive(activity)) {
            builder.show()
        }

    }

    /**
     * Logs the panel show before the fragment is added, pairing it with the hide that showError
     * logs.
     */
    override fun show(manager: FragmentManager, tag: String?) {
        ShareTracker.logShowShareWindow()
        super.show(manager, tag)
    }

    /**
     * Common exit: logs the hide with whether anything was shared, starts an async log upload, and
     * dismisses with state loss allowed so it still works after the host has saved its state.
     */
    override fun showError() {
        ShareTracker.logHideShareWindow(hasShared)
        LogManager.uploadLogAsync()
        dismissAllowingStateLoss()
    }

    /**
     * Posts a DislikeFinishActivityEvent instead of dismissing this panel; the event's subscribers
     * decide what to close.
     */
    override fun dismissDialog() {
        RxBus.getInstance().post(DislikeFinishActivityEvent())
    }

    /**
     * With no listener set, every hook counts as not intercepting.
     */
    fun setListener(listener: ShareActionListener) {
        this.listener = listener
    }

    /**
     * Adds repost, chat and copy link first, in that order, then the owner-dependent items for
     * authors. Passing a null tweet makes addRecordingItems call showMessage instead of adding a
     * pin item.
     */
    fun setupRecordingMenu(sourceType: Int, isCurrentUser: Boolean, recording: RecordingBean?, user: UserModel?, isTopUser: Boolean?, isAuthorUser: Boolean) {
        this.sourceType = sourceType
        presenter.setTabIndex(sourceType)
        presenter.showRecording(recording)
        this.user = user

        moreModels?.add(PlayDetailMoreModel(ResourceUtils.getString(R.string.repost), R.drawable.share_rectangle_repost_selector, 15))
        moreModels?.add(PlayDetailMoreModel(ResourceUtils.getString(R.string.Chat), R.drawable.share_rectangle_friend_selector, 17))
        moreModels?.add(PlayDetailMoreModel(ResourceUtils.getString(R.string.copy_link), R.drawable.share_rectangle_copy_link_selector, 16))
        if (isAuthorUser) {
            addRecordingItems(isCurrentUser, recording, isTopUser, null)
        }
    }

    fun setupTweetRecordingMenu(sourceType: Int, isCurrentUser: Boolean, tweet: TweetBean?, user: UserModel?, isTopUser: Boolean?, isAuthorUser: Boolean) {
        this.sourceType = sourceType
        presenter.setTabIndex(sourceType)
        // The recording is null when the tweet or its recoding is null. Unlike setupTweetMenu,
        // this method does not assign the tweet field.
        presenter.showRecording(tweet?.recoding?.takeIf { tweet != null }?.recording)
        this.user = user

        moreModels?.add(PlayDetailMoreModel(ResourceUtils.getString(R.string.repost), R.drawable.share_rectangle_repost_selector, 15))
        moreModels?.add(PlayDetailMoreModel(ResourceUtils.getString(R.string.Chat), R.drawable.share_rectangle_friend_selector, 17))
        moreModels?.add(PlayDetailMoreModel(ResourceUtils.getString(R.string.copy_link), R.drawable.share_rectangle_copy_link_selector, 16))

        if (isAuthorUser) {
            addRecordingItems(isCurrentUser, tweet?.recoding?.takeIf { tweet != null }?.recording, isTopUser, tweet)
        }
    }

    /**
     * Stores the picture for category logging. Owners get visibility, comment and delete items,
     * and others get report and not-interested; no repost, chat or copy-link items are added.
     */
    fun setupPictureMenu(sourceType: Int, isCurrentUser: Boolean, picture: PictureModel?) {
        this.sourceType = sourceType

        this.picture = picture
        presenter.setTabIndex(sourceType)
        presenter.showPicture(picture)
        if (isCurrentUser) {
            // A null picture counts as not public and takes this branch.
            if (picture?.isPublic != true) {
                if (UserManager.getCurrentUser()?.isPublic == true) {
                    moreModels?.add(PlayDetailMoreModel(ResourceUtils.getString(R.string.public_share), R.drawable.share_play_detail_public_selector, 10))
                }
                moreModels?.add(PlayDetailMoreModel(ResourceUtils.getString(R.string.delete), R.drawable.share_play_detail_delete_selector, 9))
            } else {
                if (UserManager.getCurrentUser()?.isPublic == true) {
                    moreModels?.add(PlayDetailMoreModel(ResourceUtils.getString(R.string.private_share), R.drawable.share_play_detail_private_selector, 11))
                }
                if (picture?.isCommentOpen() == true) {
                    moreModels?.add(PlayDetailMoreModel(ResourceUtils.getString(R.string.close_comment_share), R.drawable.share_play_detail_ban_comment_selector, 8))
                } else {
                    moreModels?.add(PlayDetailMoreModel(ResourceUtils.getString(R.string.open_comment_share), R.drawable.share_play_detail_comment_selector, 7))
                }
                moreModels?.add(PlayDetailMoreModel(ResourceUtils.getString(R.string.delete), R.drawable.share_play_detail_delete_selector, 9))
            }
        } else {
            moreModels?.add(PlayDetailMoreModel(ResourceUtils.getString(R.string.play_detail_report), R.drawable.share_play_detail_report_selector, 2))
            moreModels?.add(PlayDetailMoreModel(ResourceUtils.getString(R.string.unwant_share), R.drawable.share_play_detail_unlike_selector, 3))
        }
    }

    /**
     * Stores the tweet and hands it and its recording to the presenter. It then adds the three
     * fixed items, a download item for media, and the owner items for authors.
     */
    fun setupTweetMenu(sourceType: Int, isCurrentUser: Boolean, tweet: TweetBean?, user: UserModel?, isTopUser: Boolean?, isAuthorUser: Boolean) {
        this.sourceType = sourceType
        this.tweet = tweet
        presenter.setTabIndex(sourceType)
        presenter.showTweet(tweet)
        presenter.showRecording(this.tweet?.recoding?.takeIf { this.tweet != null }?.recording)
        this.user = user

        moreModels?.add(PlayDetailMoreModel(ResourceUtils.getString(R.string.repost), R.drawable.share_rectangle_repost_selector, 15))
        moreModels?.add(PlayDetailMoreModel(ResourceUtils.getString(R.string.Chat), R.drawable.share_rectangle_friend_selector, 17))
        moreModels?.add(PlayDetailMoreModel(ResourceUtils.getString(R.string.copy_link), R.drawable.share_rectangle_copy_link_selector, 16))

        // Only "image" and "video" tweets get the download item (12); for example, a "text" tweet
        // or a null type gets none.
        if (!tweet?.tweetType.isNullOrBlank() && (tweet?.tweetType.equals("image") || tweet?.tweetType.equals("video"))) {
            moreModels?.add(PlayDetailMoreModel(ResourceUtils.getString(R.string.download), R.drawable.share_rectangle_dowanload_selector, 12))
        }

        if (isAuthorUser) {
            addTweetItems(isCurrentUser, tweet, isTopUser)
        }

    }

    /**
     * Adds pin (4), or unpin (5) for a tweet that is already pinned; a null pin flag counts as not
     * pinned. isTopUser is not read.
     */
    private fun addTopItem(isTopUser: Boolean?, isStrickyTweet: Boolean?) {
        if (isStrickyTweet == true) {
            moreModels?.add(PlayDetailMoreModel(ResourceUtils.getString(R.string.cancel_top_share), R.drawable.share_play_detail_pined_selector, 5))
        } else {
            moreModels?.add(PlayDetailMoreModel(ResourceUtils.getString(R.string.top_share), R.drawable.share_play_detail_pin_selector, 4))
        }
    }

    /**
     * For an owner's private recording it adds make-public (only if the account is public), edit
     * cover and delete. For a public one it adds pin or a presenter message, make-private, a
     * comment toggle, edit cover and delete. Non-owners get not-interested and report.
     */
    private fun addRecordingItems(isCurrentUser: Boolean, recording: RecordingBean?, isTopUser: Boolean?, tweet: TweetBean?) {
        if (isCurrentUser) {
            // A null recording takes the private branch.
            if (recording?.is_public != true) {
                if (UserManager.getCurrentUser()?.isPublic == true) {
                    moreModels?.add(PlayDetailMoreModel(ResourceUtils.getString(R.string.share_set_public), R.drawable.share_play_detail_public_selector, 10))
                }
                moreModels?.add(PlayDetailMoreModel(ResourceUtils.getString(R.string.share_edit_conver), R.drawable.share_play_detail_change_photo_selector, 6))
                moreModels?.add(PlayDetailMoreModel(ResourceUtils.getString(R.string.delete), R.drawable.share_play_detail_delete_selector, 9))
            } else {
                if (tweet != null) {
                    addTopItem(isTopUser, tweet.isTop)
                } else {
                    presenter.showMessage(recording?.smId)
                }
                if (UserManager.getCurrentUser()?.isPublic == true) {
                    moreModels?.add(PlayDetailMoreModel(ResourceUtils.getString(R.string.share_set_private), R.drawable.share_play_detail_private_selector, 11))
                }
                // comment_status 0 offers closing comments (8); any other value, including null,
                // offers opening them (7).
                if (recording?.comment_status == 0) {
                    moreModels?.add(PlayDetailMoreModel(ResourceUtils.getString(R.string.share_close_comment), R.drawable.share_play_detail_ban_comment_selector, 8))
                } else {
                    moreModels?.add(PlayDetailMoreModel(ResourceUtils.getString(R.string.share_open_comment), R.drawable.share_play_detail_comment_selector, 7))
                }
                moreModels?.add(PlayDetailMoreModel(ResourceUtils.getString(R.string.share_edit_conver), R.drawable.share_play_detail_change_photo_selector, 6))
                moreModels?.add(PlayDetailMoreModel(ResourceUtils.getString(R.string.delete), R.drawable.share_play_detail_delete_selector, 9))
            }
        } else {
            // Only an explicit false adds not-interested; null skips it.
            if (isTopUser == false) {
                moreModels?.add(PlayDetailMoreModel(ResourceUtils.getString(R.string.share_unwant_interested), R.drawable.share_play_detail_unlike_selector, 3))
            }
            moreModels?.add(PlayDetailMoreModel(ResourceUtils.getString(R.string.play_detail_report), R.drawable.share_play_detail_report_selector, 2))
        }
    }

    /**
     * Standalone variant with no fixed items. isTopUser defaults to false, so non-owners get
     * report and then not-interested unless told otherwise.
     */
    fun setupRecordingOptions(sourceType: Int, isCurrentUser: Boolean, recording: RecordingBean?, isTopUser: Boolean? = false) {
        this.sourceType = sourceType
        presenter.setTabIndex(sourceType)
        presenter.showRecording(recording)

        if (isCurrentUser) {
            if (recording?.is_public != true) {
                if (UserManager.getCurrentUser()?.isPublic == true) {
                    moreModels?.add(PlayDetailMoreModel(ResourceUtils.getString(R.string.public_share), R.drawable.share_play_detail_public_selector, 10))
                }
                moreModels?.add(PlayDetailMoreModel(ResourceUtils.getString(R.string.edit_share), R.drawable.share_play_detail_change_photo_selector, 6))
                moreModels?.add(PlayDetailMoreModel(ResourceUtils.getString(R.string.delete), R.drawable.share_play_detail_delete_selector, 9))
            } else {
                presenter.showMessage(recording?.smId)
                if (UserManager.getCurrentUser()?.isPublic == true) {
                    moreModels?.add(PlayDetailMoreModel(ResourceUtils.getString(R.string.private_share), R.drawable.share_play_detail_private_selector, 11))
                }
                if (recording?.comment_status == 0) {
                    moreModels?.add(PlayDetailMoreModel(ResourceUtils.getString(R.string.close_comment_share), R.drawable.share_play_detail_ban_comment_selector, 8))
                } else {
                    moreModels?.add(PlayDetailMoreModel(ResourceUtils.getString(R.string.open_comment_share), R.drawable.share_play_detail_comment_selector, 7))
                }
                moreModels?.add(PlayDetailMoreModel(ResourceUtils.getString(R.string.edit_share), R.drawable.share_play_detail_change_photo_selector, 6))
                moreModels?.add(PlayDetailMoreModel(ResourceUtils.getString(R.string.delete), R.drawable.share_play_detail_delete_selector, 9))
            }
        } else {
            moreModels?.add(PlayDetailMoreModel(ResourceUtils.getString(R.string.play_detail_report), R.drawable.share_play_detail_report_selector, 2))
            if (isTopUser == false) {
                moreModels?.add(PlayDetailMoreModel(ResourceUtils.getString(R.string.unwant_share), R.drawable.share_play_detail_unlike_selector, 3))
            }
        }
    }

    /**
     * Follows the same item rules as addTweetItems, but also stores the tweet and passes it to the
     * presenter, and adds no fixed items first.
     */
    fun setupTweetOptions(sourceType: Int, isCurrentUser: Boolean, tweet: TweetBean?, isTopUser: Boolean? = false) {
        this.sourceType = sourceType
        this.tweet = tweet
        presenter.setTabIndex(sourceType)
        presenter.showTweet(this.tweet)
        if (isCurrentUser) {
            if (tweet?.isPublic() != true) {
                if (UserManager.getCurrentUser()?.isPublic == true) {
                    moreModels?.add(PlayDetailMoreModel(ResourceUtils.getString(R.string.share_set_public), R.drawable.share_play_detail_public_selector, 10))
                }
                moreModels?.add(PlayDetailMoreModel(ResourceUtils.getString(R.string.delete), R.drawable.share_play_detail_delete_selector, 9))
            } else {
                if (UserManager.getCurrentUser()?.isPublic == true) {
                    moreModels?.add(PlayDetailMoreModel(ResourceUtils.getString(R.string.share_set_private), R.drawable.share_play_detail_private_selector, 11))
                }
                addTopItem(isTopUser, tweet?.isTop)
                moreModels?.add(PlayDetailMoreModel(ResourceUtils.getString(R.string.delete), R.drawable.share_play_detail_delete_selector, 9))
            }
        } else {
            moreModels?.add(PlayDetailMoreModel(ResourceUtils.getString(R.string.play_detail_report), R.drawable.share_play_detail_report_selector, 2))
            if (isTopUser == false) {
                moreModels?.add(PlayDetailMoreModel(ResourceUtils.getString(R.string.unwant_share), R.drawable.share_play_detail_unlike_selector, 3))
            }
        }
    }

    /**
     * A tweet that is null or not public gets make-public and delete; a public one gets
     * make-private, pin or unpin, and delete.
     */
    private fun addTweetItems(isCurrentUser: Boolean, tweet: TweetBean?, isTopUser: Boolean?) {
        if (isCurrentUser) {
            if (tweet?.isPublic() != true) {
                if (UserManager.getCurrentUser()?.isPublic == true) {
                    moreModels?.add(PlayDetailMoreModel(ResourceUtils.getString(R.string.share_set_public), R.drawable.share_play_detail_public_selector, 10))
                }
                moreModels?.add(PlayDetailMoreModel(ResourceUtils.getString(R.string.delete), R.drawable.share_play_detail_delete_selector, 9))
            } else {
                if (UserManager.getCurrentUser()?.isPublic == true) {
                    moreModels?.add(PlayDetailMoreModel(ResourceUtils.getString(R.string.share_set_private), R.drawable.share_play_detail_private_selector, 11))
                }
                addTopItem(isTopUser, tweet?.isTop)
                moreModels?.add(PlayDetailMoreModel(ResourceUtils.getString(R.string.delete), R.drawable.share_play_detail_delete_selector, 9))
            }
        } else {
            moreModels?.add(PlayDetailMoreModel(ResourceUtils.getString(R.string.play_detail_report), R.drawable.share_play_detail_report_selector, 2))
            if (isTopUser == false) {
                moreModels?.add(PlayDetailMoreModel(ResourceUtils.getString(R.string.unwant_share), R.drawable.share_play_detail_unlike_selector, 3))
            }
        }
    }

    /**
     * Sets up a panel whose only more item is delete.
     */
    fun setupDeleteOnly(sourceType: Int, tweet: TweetBean?) {
        this.sourceType = sourceType
        this.tweet = tweet
        presenter.setTabIndex(sourceType)
        presenter.showTweet(this.tweet)
        moreModels?.add(PlayDetailMoreModel(ResourceUtils.getString(R.string.delete), R.drawable.share_play_detail_delete_selector, 9))
    }

    /**
     * Only takes effect if called before the view is created.
     */
    fun isGrid(isGrid: Boolean) {
        this.isGrid = isGrid
    }

    /**
     * Gives the presenter this fragment as its host.
     */
    override fun getHostFragment(): Fragment {
        return this
    }

    /**
     * Inserts unpin (5) when inProgress is true, else pin (4), at index 3, right after the three
     * fixed items the menu setups add. The list needs at least three items or ArrayList.add throws
     * IndexOutOfBoundsException; for example, a setupPictureMenu list for a non-owner has only
     * two.
     */
    override fun setLoadingVisible(inProgress: Boolean) {
        if (inProgress) {
            moreModels?.add(3, PlayDetailMoreModel(ResourceUtils.getString(R.string.cancel_top_share), R.drawable.share_play_detail_pined_selector, 5))
        } else {
            moreModels?.add(3, PlayDetailMoreModel(ResourceUtils.getString(R.string.top_share), R.drawable.share_play_detail_pin_selector, 4))
        }
        shareView?.updateMoreItems(moreModels)
    }

    /**
     * Clears the cache when the view goes away.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        clearCache()
    }

    fun clearCache() {
        cache?.clear()
    }

    /**
     * Reports hasShared without changing any state.
     */
    fun disposeAll(): Boolean = hasShared


    companion object Factory {

        /**
         * Packs everything into arguments, which the fragment keeps across recreation, and
         * setupShareView reads the same keys back. The menu setup and the listener are not in the
         * bundle, so they must be applied to the returned instance.
         */
        fun newInstance(
            isVipPromotion: Boolean,
            isShowMore: Boolean = true,
            currentPageName: String,
            shareList: List<ShareItemModel>,
            shareParams: ShareParams,
            bean: TweetTrendLogBean? = null
        ): PlayDetailShareDialog {
            return PlayDetailShareDialog().apply {
                val bundle = Bundle()
                bundle.putBoolean("isVipPromotion", isVipPromotion)
                bundle.putBoolean("isShowMore", isShowMore)
                // Copied into an ArrayList because the bundle method requires one.
                bundle.putParcelableArrayList("shareList", ArrayList(shareList))
                bundle.putParcelable("shareParams", shareParams)
                bundle.putString("currentPageName", currentPageName)
                // A null bean is stored as null and read back as null.
                bundle.putParcelable("key_tweet_log_params", bean)
                arguments = bundle
            }
        }
    }
}
