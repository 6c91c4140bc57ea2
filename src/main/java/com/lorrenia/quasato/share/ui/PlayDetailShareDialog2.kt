/*
 * A bottom-sheet dialog fragment that shows share targets and a panel of further actions for one
 * tweet, while the presenter holds the parsed bean, share params and log params. When the view is
 * created, the arguments from newInstance are wrapped in an Intent and passed to
 * presenter.parseIntent, and the presenter then calls back through showShareItems, showLoading and
 * hideLoading. Each tap is first offered to the optional ActionListener, which can intercept it;
 * otherwise the fragment acts, putting some actions behind a login check. Share taps branch on the
 * bean's tweetType ("video", "record" or other), and handleShareModel always ends in dismissPanel,
 * which logs the hide together with the actionTaken flag.
 */
package com.lorrenia.quasato.share.ui

import com.lorrenia.quasato.share.ShareParamsFactory
import android.app.Dialog
import android.content.Context
import android.content.Intent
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
import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.framework.utils.ext.ActivityUtils
import com.lorrenia.quasato.R
import com.lorrenia.quasato.general.bean.tweet.TweetBean
import com.lorrenia.quasato.lofter.post.activity.PicassoActivity
import com.lorrenia.quasato.share.ChatShareHelper
import com.lorrenia.quasato.share.ShareHelper4
import com.lorrenia.quasato.share.ShareParams2
import com.lorrenia.quasato.share.ShareTracker
import com.lorrenia.quasato.share.model.DislikeFinishActivityEvent
import com.lorrenia.quasato.share.model.PlayDetailMoreModel
import com.lorrenia.quasato.share.model.ShareParams
import com.lorrenia.quasato.share.model.ShareType
import com.lorrenia.quasato.tweet.model.TweetTrendLogBean
import com.lorrenia.quasato.user.UserManager
import com.lorrenia.quasato.user.model.BaseUserModel
import com.lorrenia.quasato.user.tourist.LoginStatusHelper
import io.reactivex.functions.Consumer

/**
 * Implements SharePanelView so that the presenter returned by createPresenter can push items and
 * loading state back into this fragment.
 */
class PlayDetailShareDialog2 : MvpFragment<SharePanelPresenter, SharePanelView>(), SharePanelView {

    /**
     * Stays null until onCreateView finds it in the inflated layout, so every use goes through a
     * safe call.
     */
    private var shareView: PlayDetailShareView? = null
    private var listener: ActionListener? = null
    /**
     * Set to true only when a share tap is not intercepted by the listener; it is reported through
     * onDismiss and ShareTracker.logHideShareWindow.
     */
    var actionTaken = false
        private set

    /**
     * For onMoreModel and onShareModel, a true return means the listener handled the tap, and the
     * fragment then skips its own handling or its actionTaken update; the code here does not read
     * the return value of onDismiss.
     */
    interface ActionListener {
        fun onMoreModel(model: PlayDetailMoreModel): Boolean
        fun onShareModel(item: ShareItemModel): Boolean
        fun onDismiss(actionTaken: Boolean): Boolean
    }

    override fun createPresenter(): SharePanelPresenter = PlayDetailSharePresenter2()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.dialog_play_detail_share, container, false)
        shareView = rootView.findViewById(R.id.play_detail_share_view)
        return rootView
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Uses the fragment's context, falling back to its activity, together with the fragment
        // theme, so the panel appears as a bottom sheet instead of a plain dialog.
        return BottomSheetDialog(context ?: activity as Context, theme)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindShareView()
    }

    private fun bindShareView() {
        // The arguments Bundle is copied into an empty Intent so that the presenter can parse it
        // as intent extras, using the same keys that newInstance writes.
        val intent = Intent()
        intent.putExtras(arguments)
        presenter.parseIntent(intent)
        shareView?.setPlayDetailShareListener(object : PlayDetailShareView.PlayDetailShareListener {

            override fun onShare(model: ShareItemModel) {
                // The dialog is only hidden, not dismissed, so the fragment stays attached while
                // the login check or share runs; dismissPanel removes it afterwards.
                dialog?.hide()
                // Only the friend share type needs a login, and handleShareModel runs only if the
                // login result is true.
                if (model.typeId == ShareType.TYPE_FRIEND.typeId) {
                    LoginStatusHelper(activity)
                            .requireLogin(true)
                            .subscribe(Consumer<Boolean> {
                                if (it) {
                                    handleShareModel(model)
                                }
                            })
                } else {
                    handleShareModel(model)
                }
            }

            override fun onCancel() {
                // The listener hears whether any share went through before the panel is dismissed.
                listener?.onDismiss(actionTaken)
                dismissPanel()
            }

            override fun onMoreShare(model: PlayDetailMoreModel) {
                // With no listener, the tap counts as not intercepted.
                val intercept = listener?.onMoreModel(model) ?: false
                // whether the panel click gets reported below
                var log = false
                if (!intercept) {
                    dialog?.hide()
                    val presenter = presenter
                    // The when-expression yields the log flag: types 0, 1, 15, 16 and 17 give
                    // true, and every other type, including unknown ones, gives false.
                    log = when (model.type) {
                        // Types 0 and 1 both call favorite after login, with cancel set to false
                        // and true respectively.
                        0 -> {
                            LoginStatusHelper(activity)
                                    .requireLogin(true)
                                    .subscribe(Consumer<Boolean> {
                                        if (it) {
                                            dispatchFeedback(false)
                                        }
                                    })
                            // The flag is returned right away and does not wait for the login
                            // result, so the click is logged even if login is refused.
                            true
                        }
                        1 -> {
                            LoginStatusHelper(activity)
                                    .requireLogin(true)
                                    .subscribe(Consumer<Boolean> {
                                        if (it) {
                                            dispatchFeedback(true)
                                        }
                                    })
                            true
                        }
                        2 -> {
                            presenter.report(context ?: activity as Context)
                            false
                        }
                        3 -> {
                            presenter.markUnwanted()
                            false
                        }
                        4 -> {
                            presenter.pin()
                            false
                        }
                        5 -> {
                            presenter.unpin()
                            false
                        }
                        6 -> {
                            presenter.changeCover()
                            false
                        }
                        7 -> {
                            presenter.openComment()
                            false
                        }
                        8 -> {
                            presenter.closeComment()
                            false
                        }
                        9 -> {
                            showDeleteConfirm()
                            false
                        }
                        10 -> {
                            presenter.setPublic()
                            false
                        }
                        11 -> {
                            presenter.setPrivate()
                            false
                        }
                        12 -> {
                            presenter.download()
                            false
                        }
                        15 -> {
                            openTweetPage()
                            true
                        }
                        16 -> {
                            // Builds a copy-link item in place so that it follows the same
                            // tweetType routing as a tapped share item.
                            handleShareModel(ShareItemModel(ShareType.TYPE_COPY_LINK.type, R.drawable.share_rectangle_copy_link_selector, 0, ShareType.TYPE_COPY_LINK.typeId))
                            true
                        }
                        17 -> {
                            // When logged out, the panel is dismissed and a login prompt is shown
                            // whose result is ignored; when logged in, the item uses the copy-link
                            // type and icon but the friend typeId, and the share helpers receive
                            // that typeId.
                            if (!UserManager.isLoggedIn()) {
                                dismissPanel()
                                LoginStatusHelper(activity)
                                        .requireLogin(true)
                                        .subscribe(NoOpConsumer)
                            } else {
                                handleShareModel(ShareItemModel(ShareType.TYPE_COPY_LINK.type, R.drawable.share_rectangle_copy_link_selector, 0, ShareType.TYPE_FRIEND.typeId))
                            }
                            true
                        }
                        else -> false
                    }
                }

                // Only "record" beans are logged, and only when the chosen action set the flag. An
                // intercepted tap keeps log false, and so does type 3 on a record bean, so both
                // return here.
                val bean = presenter.bean
                if (bean?.tweetType == "record") {
                    if (!log) {
                        return
                    }

                    val params = presenter.logParams
                    TweetTrendLogBean.toParams(params, presenter.trendLog)
                    val f = model.typeName
                    // The event label is the model's typeName, sent together with the current
                    // source from StateManager.
                    EventLogger.getInstance().log("function_panel", f, StateManager.getInstance().currentSource, params)
                }
            }
        })
    }

    override fun showShareItems(shares: List<ShareItemModel>?, mores: ArrayList<PlayDetailMoreModel>) {
        // A null share list leaves the current share items unchanged, while the more items are
        // always replaced; if isShowMore is false, the more section is hidden.
        shares?.let { shareView?.updateShareItems(it) }
        shareView?.updateMoreItems(mores)
        if (!presenter.isShowMore) {
            shareView?.hideMoreShare()
        }
    }

    override fun showLoading() {
        shareView?.showLoading()
    }

    override fun hideLoading() {
        shareView?.hideLoading()
    }

    /**
     * A null model goes straight to dismissal. "video" beans go to shareTweetModel and "record"
     * beans to copyOrShareLink. Any other type, including a null bean, only asks the listener and
     * sets actionTaken when it is not intercepted, for example a "text" bean with no listener.
     */
    private fun handleShareModel(model: ShareItemModel?) {
        if (model != null) {
            val presenter = presenter
            when (presenter.bean?.tweetType) {
                "video" -> {
                    shareTweetModel(model)
                    dismissPanel()
                    return
                }
                "record" -> {
                    copyOrShareLink(model)
                    dismissPanel()
                    return
                }
                else -> {
                }
            }
            val intercept = listener?.onShareModel(model) ?: false
            if (!intercept) {
                actionTaken = true
            }
        }
        dismissPanel()
    }

    // 登录后跳转到动态编辑页
    private fun openTweetPage() {
        // The panel is dismissed before the login prompt, so the launch below runs from the login
        // callback after dismissal.
        dismissPanel()
        LoginStatusHelper(activity).requireLogin(true)
                .subscribe(Consumer<Boolean> { loggedIn ->
                    if (loggedIn) {
                        val bean = presenter.bean
                        if (bean != null) {
                            // Non-record beans open PicassoActivity with the whole bean. Record
                            // beans pass fields from the nested recording instead, where a missing
                            // id becomes "-1" and missing strings become "".
                            if (bean.tweetType != "record") {
                                PicassoActivity.launch(context, bean, presenter.trendLog)
                            } else {
                                context?.let { ctx ->
                                    val smId = presenter.bean?.recoding?.recording?.smId ?: "-1"
                                    val stageName = presenter.bean?.user?.stageName ?: ""
                                    val userId = presenter.bean?.user?.userID ?: "-1"
                                    val cover = presenter.bean?.recoding?.recording?.cover_image ?: ""
                                    val desc = presenter.bean?.recoding?.recording?.recordingDesc
                                    PicassoActivity.launchWithRecording(ctx, smId, stageName, userId, cover, desc ?: "", presenter.trendLog)
                                }
                            }
                        }
                    }
                })
    }


    /**
     * When not intercepted and share params exist, an empty tweet id leads to a direct generic
     * share. Otherwise the link is loaded asynchronously and ShareResultCallback shares it. The
     * function_panel log at the end runs in every case.
     */
    private fun shareTweetModel(model: ShareItemModel) {
        val presenter = presenter
        val intercept = listener?.onShareModel(model) ?: false
        if (!intercept) {
            actionTaken = true
            val shareParams = presenter.shareParams
            if (shareParams != null) {
                val extra = presenter.shareParams?.extra
                val recordId = extra?.getString(ShareParams2.tweetIdKey)
                val tweetBean = extra?.getParcelable<TweetBean>(ShareParams2.tweetBeanKey)
                // isEmpty is true for both null and "", so a missing extras Bundle also leads to
                // the generic share.
                if (TextUtils.isEmpty(recordId)) {
                    val isVip = presenter.isVipPromotion
                    ShareHelper4.shareGeneric(isVip, activity, model.typeId, shareParams)
                    if (presenter.isVipPromotion) {
                        ShareTracker.logVipShareClick(model.getShareTag())
                    }
                } else {
                    // The non-cancelable loading dialog blocks input until ShareResultCallback
                    // dismisses it, whatever the result.
                    val loadingDialog = LoadingDialog(activity)
                    loadingDialog.setCancelable(false)
                    loadingDialog.show()
                    // For a repost, both the name and the type come from the reposted tweet; for
                    // example, a "repost" whose inner tweet is "video" gives "video" and the inner
                    // author's stageName, and a null bean gives null for both.
                    val name = if (tweetBean == null) null else if (tweetBean.tweetType == "repost") tweetBean.repost?.user?.stageName else tweetBean.user?.stageName
                    val tweetType =
                            if (tweetBean?.tweetType == "repost") {
                                tweetBean.repost?.tweetType
                            } else {
                                tweetBean?.tweetType
                            }
                    ShareParamsFactory.loadLink(recordId ?: "", tweetType, name, ShareResultCallback(loadingDialog, recordId, tweetType, shareParams, this, model))
                }

                listener?.onShareModel(model)
            }
        }

        // Adds the adult_content and share_type entries, then the trend fields, to the presenter's
        // log params before sending the event under the current page.
        val map = presenter.logParams
        map["adult_content"] = BaseUserModel.getAdultContentLogType(presenter.bean?.grade)
        map["share_type"] = model.shareTypeName
        TweetTrendLogBean.toParams(map, presenter.trendLog)
        EventLogger.getInstance().log("function_panel", "share", StateManager.getInstance().currentPage, map)
    }

    /**
     * Handles "record" beans. The record id comes from recordIdKey in the share extras; an empty
     * id falls back to the generic share, and otherwise the helper shares the recording and logs a
     * share-page click with the trend params.
     */
    private fun copyOrShareLink(model: ShareItemModel) {
        val presenter = presenter
        val shareParams = presenter.shareParams
        val recordId = shareParams?.extra?.getString(ShareParams2.recordIdKey)

        val intercept = listener?.onShareModel(model) ?: false
        if (!intercept) {
            actionTaken = true

            val shareParams = presenter.shareParams
            if (shareParams != null && presenter.shareParams != null) {
                if (TextUtils.isEmpty(recordId)) {
                    val isVip = presenter.isVipPromotion
                    ShareHelper4.shareGeneric(isVip, activity, model.typeId, shareParams)
                    if (presenter.isVipPromotion) {
                        ShareTracker.logVipShareClick(model.getShareTag())
                    }

                } else {
                    ShareHelper4.shareRecording(activity, recordId ?: "", model.typeId, shareParams)
                    val params = presenter.logParams
                    TweetTrendLogBean.toParams(params, presenter.trendLog)
                    ShareTracker.logSharePageClick(recordId, model.getShareTag(), params as HashMap<String, Any?>)
                }

                listener?.onShareModel(model)
            }
        }

        // This log runs the same way as in shareTweetModel, whether or not the listener
        // intercepted the tap.
        val map = presenter.logParams
        map["adult_content"] = BaseUserModel.getAdultContentLogType(presenter.bean?.grade)
        map["share_type"] = model.shareTypeName
        TweetTrendLogBean.toParams(map, presenter.trendLog)
        EventLogger.getInstance().log("function_panel", "share", StateManager.getInstance().currentPage, map)
    }

    private fun dispatchFeedback(cancel: Boolean) {
        // The cancel flag goes unchanged to presenter.favorite, where type 1 passes true and type
        // 0 passes false.
        presenter.favorite(context ?: activity as Context, cancel)
    }

    private fun showDeleteConfirm() {
        val builder = MaterialDialog.Builder(context ?: activity as Context)
        if (presenter.bean != null) {
            val bean = presenter.bean
            // Only "vocal_record" beans get their own confirmation text; a null bean or any other
            // type gets the general delete text.
            if (bean?.tweetType == "vocal_record") {
                builder.content(getString(R.string.detail_delete_vocal_confirm))
            } else {
                builder.content(getString(R.string.detail_delete_confirm))
            }
        } else {
            builder.content(getString(R.string.detail_delete_confirm))
        }
        builder.negativeText(getString(R.string.follow_all_dialog_cancel))
        builder.positiveText(getString(R.string.follow_all_dialog_allow))
        builder.negativeColor(ResourceUtils.getColor(R.color.follow_bt_pink))
        builder.positiveColor(ResourceUtils.getColor(R.color.follow_bt_pink))
        builder.onNegative(DismissClickListener)
        // Only the positive button deletes, and the negative button just closes the dialog.
        builder.onPositive { _, _ ->
            presenter.delete()
        }
        // The confirmation is not shown when the activity is no longer active.
        if (ActivityUtils.isContextActive(activity))
            builder.show()
    }

    override fun show(manager: FragmentManager, tag: String?) {
        // The show event is logged before the fragment transaction is committed.
        ShareTracker.logShowShareWindow()
        super.show(manager, tag)
    }

    /**
     * Logs the hide with actionTaken, starts an async log upload, and dismisses with state loss
     * allowed, so the panel can also be closed from login callbacks after the activity state has
     * been saved.
     */
    override fun dismissPanel() {
        ShareTracker.logHideShareWindow(actionTaken)
        LogManager.uploadLogAsync()
        dismissAllowingStateLoss()
    }

    override fun getPanelFragment(): Fragment {
        return this
    }

    override fun showError() {
        // Posts a DislikeFinishActivityEvent on RxBus, and the subscribers to that bus decide how
        // to react.
        RxBus.getInstance().post(DislikeFinishActivityEvent())
    }

    /**
     * Used where a login prompt is needed but its result does not matter.
     */
    private object NoOpConsumer : Consumer<Boolean> {
        override fun accept(result: Boolean) {
            // No-op
        }
    }

    /**
     * Keeps the fragment's activity, taken while the panel is still attached (it is dismissed before
     * the async chat share returns), to check that it is still active. The loading dialog is
     * dismissed on either result, and the platform share then runs on the current activity whether
     * or not the chat share succeeded.
     */
    private class ShareResultCallback(private val loadingDialog: LoadingDialog, private val tweetId: String?, private val tweetType: String?, private val params: ShareParams, fragment: PlayDetailShareDialog2, private val shareItem: ShareItemModel) : ChatShareHelper.ShareCallback {
        private val hostActivity = fragment.activity

        override fun onShareResult(success: Boolean) {
            loadingDialog.dismiss()
            if (ActivityUtils.isActivityActive(hostActivity)) {
                ShareHelper4.shareTweet(StateManager.getInstance().currentActivity, tweetId ?: "", shareItem.typeId, tweetType, params)
            }
        }
    }

    /**
     * A stateless listener shared by every confirmation dialog, closing whichever dialog it
     * receives.
     */
    private object DismissClickListener : MaterialDialog.SingleButtonCallback {
        override fun onClick(dialog: MaterialDialog, which: DialogAction) {
            dialog.dismiss()
        }
    }

    companion object {
        /**
         * The argument keys written here are the ones bindShareView hands to
         * presenter.parseIntent; tweetBean and trendLog may be null.
         */
        fun newInstance(
                smId: String,
                tweetBean: TweetBean?,
                isVipPromotion: Boolean,
                isShowMore: Boolean,
                trendLog: TweetTrendLogBean?
        ): PlayDetailShareDialog2 {
            val dialog = PlayDetailShareDialog2()
            val args = Bundle()
            args.putBoolean("isVipPromotion", isVipPromotion)
            args.putString("sm_id", smId)
            args.putBoolean("isShowMore", isShowMore)
            args.putParcelable("tweet_bean", tweetBean)
            args.putParcelable("key_tweet_log_params", trendLog)
            dialog.arguments = args
            return dialog
        }
    }
}
