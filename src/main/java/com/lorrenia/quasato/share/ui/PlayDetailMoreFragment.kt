/*
 * Shows a bottom-sheet menu of actions for a tweet or recording detail page and sends each tapped
 * row either to the presenter or to a confirmation dialog. A caller creates the fragment with
 * newInstance and fills moreModels through one of the build*Menu methods, which also hand the
 * tweet, recording and user to the presenter. onViewCreated reads the arguments and pushes the
 * list into the adapter, so the menu has to be built before the view is created. Each row carries
 * an integer type, and the click handler in onCreateView maps that type to a single action.
 * setLoadingVisible rewrites the pin row and pushes the list again while the sheet is open.
 */
package com.lorrenia.quasato.share.ui

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.os.Parcelable
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.quavarex.lego.c_2
import com.quavarex.lego.util.b_2
import com.lorrenia.framework.fragment.mvp.MvpFragment
import com.lorrenia.framework.state.StateManager
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.framework.log.LogManager
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.framework.utils.ext.ActivityUtils
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.quasato.R
import com.lorrenia.quasato.general.bean.RecordingBean
import com.lorrenia.quasato.general.bean.tweet.TweetBean
import com.lorrenia.quasato.share.ShareTracker
import com.lorrenia.quasato.share.model.DislikeFinishActivityEvent
import com.lorrenia.quasato.share.model.PlayDetailMoreModel
import com.lorrenia.quasato.share.model.ShareParams
import com.lorrenia.quasato.tweet.model.TweetTrendLogBean
import com.lorrenia.quasato.user.UserManager
import com.lorrenia.quasato.user.model.UserModel
import com.lorrenia.quasato.user.tourist.LoginStatusHelper
import io.reactivex.functions.Consumer

/**
 * Implements ShareDialogView so the presenter from createPresenter can call back into the sheet
 * through showError, dismissDialog, setLoadingVisible and getHostFragment.
 */
class PlayDetailMoreFragment : MvpFragment<SharePresenter, ShareDialogView>(), ShareDialogView {
    private var menuRecycler: RecyclerView? = null
    private var cancelText: TextView? = null
    /**
     * Outer adapter attached to menuRecycler; the ShareActionAdapter is handed to it through a(),
     * and the menu rows through b().
     */
    private val adapter: c_2 = c_2()
    private var shareParams: ShareParams? = null
    private var isVipPromotion: Boolean? = false
    /**
     * Set by every build*Menu call; the value 3 turns on the function_panel event that is logged
     * after each tap.
     */
    var sourceType: Int? = 0
        private set
    /**
     * Assigned only by buildOwnerMenu and buildTweetMenu; buildRecordingMenu leaves it unchanged.
     * It picks the delete confirmation wording and supplies the sm_id that is logged.
     */
    var tweet: TweetBean? = null
        private set
    /**
     * Read from the currentPageName argument; it is null when that argument is absent, and the
     * share-link action then passes an empty string.
     */
    private var currentPageName: String? = ""
        private set
    /**
     * Read from the key_tweet_log_params argument and passed to the presenter by the
     * not-interested row (type 3).
     */
    var tweetTrendLog: TweetTrendLogBean? = null
        private set

    /**
     * Each build*Menu call appends to this list and nothing clears it, so a second build call
     * duplicates items.
     */
    private var moreModels: ArrayList<PlayDetailMoreModel>? = ArrayList()

    /**
     * Inflates the sheet and wires a ShareActionAdapter whose listener dispatches on the tapped
     * row's type. It also attaches the outer adapter with a vertical LinearLayoutManager. No rows
     * are filled here; loadArguments pushes them once the view exists.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val root: View = inflater.inflate(R.layout.dialog_play_detail_more_action, container, false)
        menuRecycler = root.findViewById(R.id.menu_rv_more_actions)
        cancelText = root.findViewById(R.id.tv_cancel)
        val adapter1: ShareActionAdapter = ShareActionAdapter()
        adapter1.setItemClickListener(object : ShareActionAdapter.ItemClickListener {
            override fun onItemClick(shareModel: ShareActionAdapter.ShareItemModel) {
                // Rebuilds a PlayDetailMoreModel from the clicked row so that its type drives the
                // dispatch and its name becomes the logged label.
                val model: PlayDetailMoreModel =
                    PlayDetailMoreModel(shareModel.name, shareModel.icon, shareModel.type)
                // Each of the separate when blocks tests a single type, so at most one action runs
                // per tap. A type outside 0 to 14 runs no action but still reaches the logging
                // below.
                when (model.type) {
                    0 -> {
                        // Types 0 and 1 first require login. togglePinned runs only when the login
                        // check emits true, receiving false for type 0 and true for type 1.
                        LoginStatusHelper(getActivity()).requireLogin(true)
                            .subscribe(Consumer<Boolean> {
                                if (it) {
                                    togglePinned(false)
                                }
                            })
                    }

                }
                when (model.type) {
                    1 -> {
                        LoginStatusHelper(getActivity()).requireLogin(true)
                            .subscribe(Consumer<Boolean> {
                                if (it) {
                                    togglePinned(true)
                                }
                            })
                    }

                }
                when (model.type) {
                    2 -> {
                        // Type 2, the report row built by the menu builders, calls onShareClick.
                        // The context falls back to the activity, and the cast fails if the
                        // fragment has neither.
                        presenter.onShareClick(getContext() ?: getActivity() as Context)
                    }

                }
                when (model.type) {
                    3 -> {
                        // Type 3, the not-interested row, passes on the trend log read from the
                        // arguments.
                        presenter.setTrendLog(tweetTrendLog)
                    }

                }
                when (model.type) {
                    // Type 4 (the pin row) calls refresh, and type 5 (the unpin row) calls
                    // loadData.
                    4 -> {
                        presenter.refresh()
                    }

                }
                when (model.type) {
                    5 -> {
                        presenter.loadData()
                    }

                }
                when (model.type) {
                    6 -> {
                        // Type 6, the edit-cover row, calls shareLink with the page name, or with
                        // an empty string when no page name was given.
                        presenter.shareLink(
                            getContext() ?: getActivity() as Context,
                            currentPageName ?: ""
                        )
                    }

                }
                when (model.type) {
                    // Type 7 (the open-comments row) calls onLikeClick, and type 8 (the
                    // close-comments row) calls onFollowClick.
                    7 -> {
                        presenter.onLikeClick()
                    }

                }
                when (model.type) {
                    8 -> {
                        presenter.onFollowClick()
                    }

                }
                when (model.type) {
                    9 -> {
                        // Type 9, delete, opens a confirmation dialog instead of acting directly.
                        showDeleteDialog()
                    }

                }
                when (model.type) {
                    // Type 10 (make public) calls onRepostClick, and type 11 (make private) calls
                    // onCommentClick.
                    10 -> {
                        presenter.onRepostClick()
                    }

                }
                when (model.type) {
                    11 -> {
                        presenter.onCommentClick()
                    }

                }
                when (model.type) {
                    12 -> {
                        presenter.resetState()
                    }

                }
                when (model.type) {
                    // Type 13, the follow row, calls the presenter's dismissDialog. Type 14, the
                    // unfollow row, opens a confirmation showing the author's avatar and name.
                    13 -> {
                        presenter.dismissDialog()
                    }

                }
                when (model.type) {
                    14 -> {
                        showUnfollowDialog()
                    }

                }
                // Logged after the action on every tap while sourceType is 3. container_type falls
                // back to sm when the presenter gives no source name, and sm_id falls back to -1
                // when no tweet is set.
                if (sourceType == 3) {
                    val params: HashMap<String, Any> = HashMap()
                    params["container_type"] = presenter.getSourceName() ?: "sm"
                    params["sm_id"] = tweet?.tweetId ?: "-1"
                    EventLogger.getInstance().logEvent(
                        "function_panel",
                        model.typeName,
                        StateManager.getInstance().currentSource,
                        params
                    )
                }
            }
        })
        val manager: LinearLayoutManager = LinearLayoutManager(getContext())
        menuRecycler?.layoutManager = manager
        // The ShareActionAdapter is handed to the outer adapter before that adapter is attached,
        // so row clicks reach the listener above.
        adapter.a(adapter1)
        menuRecycler?.itemAnimator = b_2()
        menuRecycler?.adapter = adapter
        return root
    }

    /**
     * 显示确认取关提示框
     */
    private fun showUnfollowDialog() {
        // Returns without showing anything when the fragment has no context or when the presenter
        // has no current user.
        val context: Context? = getContext()
        if (context == null) {
            return
        }
        val model: UserModel = presenter?.getCurrentUser() ?: return
        // The layout is inflated with no parent, because the AlertDialog built from it hosts the
        // view.
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_profile_unfollow, null)
        val dialog = AlertDialog.Builder(context)
            .setView(view).create()
        val avatarView: ImageView = view.findViewById(R.id.avatar)
        ImageLoader2.with(this).load(model.avatar).transform(com.bumptech.glide.load.resource.bitmap.CircleCrop())
            .dontAnimate().into(avatarView)
        val title: TextView = view.findViewById(R.id.text_unfollow_name)
        // The formatted string is parsed as HTML, so markup in the format resource styles the
        // stage name.
        title.text = Html.fromHtml(
            String.format(
                getString(R.string.dialog_unfollow_name_format),
                model.stageName
            )
        )
        // The confirm button goes to UnfollowConfirmListener, which calls the presenter and then
        // cancels the dialog; the cancel button only cancels.
        view.findViewById<View>(R.id.btn_unfollow)
            .setOnClickListener(UnfollowConfirmListener(dialog, this))
        view.findViewById<View>(R.id.btn_cancel)
            .setOnClickListener(UnfollowCancelListener(dialog))
        dialog.show()
    }

    /**
     * The fragment is shown as a BottomSheetDialog using its own theme; this needs either an
     * attached context or an activity.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return BottomSheetDialog(
            getContext() ?: getActivity() as Context,
            getTheme()
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs after onCreateView, so cancelText and the adapter are already bound when the
        // arguments and rows are applied.
        loadArguments()
    }

    private fun loadArguments() {
        // If there is no arguments bundle, every value read here becomes null, including
        // isVipPromotion.
        isVipPromotion = getArguments()?.getBoolean("isVipPromotion", false)
        getArguments()?.getBoolean("isShowMore", true)
        shareParams = getArguments()?.getParcelable("shareParams")
        currentPageName = getArguments()?.getString("currentPageName")
        // The value is read as a Parcelable and then cast safely, so an object of another type
        // yields null instead of throwing.
        tweetTrendLog = getArguments()?.getParcelable<Parcelable>("key_tweet_log_params") as? TweetTrendLogBean
        // Converts moreModels into adapter rows at this moment; only what build*Menu added before
        // now is shown, until setLoadingVisible pushes the list again.
        val menus: List<ShareActionAdapter.ShareItemModel>? =
            moreModels?.map { model ->
                ShareActionAdapter.ShareItemModel(
                    model.type,
                    model.typeName,
                    model.icon
                )
            }
        // Tapping the cancel text closes the sheet through showError, which also uploads logs.
        cancelText?.setOnClickListener(View.OnClickListener {
            showError()
        })
        adapter.b(menus)
        // Called last, after the rows are set, with a context that may be null.
        presenter.openTweetDetail(getContext())
    }

    /**
     * Forwards the pin state to the presenter's setProgressVisible; tap types 0 and 1 pass false
     * and true.
     */
    private fun togglePinned(enable: Boolean) {
        val context: Context? = getContext()
        presenter.setProgressVisible(context ?: getActivity() as Context, enable)
    }

    private fun showDeleteDialog() {
        // Closes the sheet before the confirmation dialog is built.
        requireDialog().dismiss()
        val builder = MaterialDialog.Builder(getContext() ?: getActivity() as Context)
        // A vocal_record tweet gets its own wording. Any other tweet, or no tweet at all (as after
        // buildRecordingMenu), gets the default text.
        if (tweet != null && "vocal_record" == tweet?.tweetType) {
            builder.content(getString(R.string.detail_delete_vocal_confirm))
        } else {
            builder.content(getString(R.string.play_detail_delete_confirm_default))
        }
        builder.negativeText(getString(R.string.follow_all_dialog_cancel))
        builder.positiveText(getString(R.string.comment_dialog_delete))
        builder.negativeColor(ResourceUtils.getColor(R.color.follow_bt_pink))
        builder.positiveColor(ResourceUtils.getColor(R.color.follow_bt_pink))
        // The cancel button only dismisses, using the shared DismissDialogListener.
        builder.onNegative(DismissDialogListener.instance)
        builder.onPositive(object : MaterialDialog.SingleButtonCallback {
            override fun onClick(dialog: MaterialDialog, which: DialogAction) {
                // The confirm button leaves the deletion itself to the presenter.
                presenter.onDeleteClick()
            }
        })
        val dialog: MaterialDialog = builder.build()
        // Any dismissal of the confirmation runs showError, which uploads logs and dismisses this
        // fragment, whose sheet was already closed above.
        dialog.setOnDismissListener(DialogInterface.OnDismissListener {
            showError()
        })
        // The dialog is shown only while the activity is active; otherwise the sheet stays closed
        // and nothing replaces it.
        if (ActivityUtils.isContextActive(getActivity())) {
            dialog.show()
        }
    }

    override fun show(manager: FragmentManager, tag: String?) {
        // Records that the share window was shown before the fragment transaction starts.
        ShareTracker.logShowShareWindow()
        super.show(manager, tag)
    }

    /**
     * Uploads logs asynchronously, then dismisses the fragment. It is reached from the cancel text
     * and from the dismissal of the delete confirmation.
     */
    override fun showError() {
        LogManager.uploadLogAsync()
        dismiss()
    }

    /**
     * Does not close the sheet; it only posts a DislikeFinishActivityEvent on RxBus for any
     * subscribers.
     */
    override fun dismissDialog() {
        RxBus.getInstance().post(DislikeFinishActivityEvent())
    }

    /**
     * A PlayDetailSharePresenter receives every presenter call made in this class.
     */
    override fun createPresenter(): SharePresenter {
        return PlayDetailSharePresenter()
    }

    /**
     * Stores the source type and tweet and hands the tweet and user to the presenter. Only when
     * isOwner is true does it add a row, a single delete row (type 9); non-owners get no rows.
     */
    fun buildOwnerMenu(
        sourceType: Int,
        isOwner: Boolean,
        tweet: TweetBean?,
        user: UserModel?
    ) {
        this.sourceType = sourceType
        this.tweet = tweet
        presenter.setTabIndex(sourceType)
        presenter.showTweet(tweet)
        presenter.showUser(user)
        if (isOwner) {
            moreModels?.add(
                PlayDetailMoreModel(
                    ResourceUtils.getString(R.string.delete),
                    R.drawable.share_play_detail_delete_selector,
                    9
                )
            )
        }
    }

    /**
     * Fills rows for a tweet. The owner of a non-public tweet gets make public (10) if the current
     * user is public, then delete (9). The owner of a public tweet gets make private (11) if the
     * user is public, unpin (5) when isTop is true or pin (4) otherwise, then delete. Anyone else
     * gets unfollow (14) or follow (13) when the user is known, then report (2), then not
     * interested (3).
     */
    fun buildTweetMenu(
        sourceType: Int,
        isOwner: Boolean,
        tweet: TweetBean?,
        userFollowed: Boolean?,
        user: UserModel?
    ) {
        this.sourceType = sourceType
        this.tweet = tweet
        presenter.setTabIndex(sourceType)
        presenter.showTweet(tweet)
        presenter.showUser(user)
        if (isOwner) {
            // A null tweet, or a null isPublic, counts as not public, because only true takes the
            // else branch.
            if (tweet?.isPublic != true) {
                // With no current user the Elvis operator yields false, so the visibility row is
                // skipped.
                if (UserManager.getCurrentUser()?.isPublic ?: false) {
                    moreModels?.add(
                        PlayDetailMoreModel(
                            ResourceUtils.getString(R.string.public_detail_share),
                            R.drawable.share_play_detail_public_selector,
                            10
                        )
                    )
                }
                moreModels?.add(
                    PlayDetailMoreModel(
                        ResourceUtils.getString(R.string.delete),
                        R.drawable.share_play_detail_delete_selector,
                        9
                    )
                )
            } else {
                if (UserManager.getCurrentUser()?.isPublic ?: false) {
                    moreModels?.add(
                        PlayDetailMoreModel(
                            ResourceUtils.getString(R.string.private_detail_share),
                            R.drawable.share_play_detail_private_selector,
                            11
                        )
                    )
                }
                if (tweet != null && tweet.isTop()) {
                    moreModels?.add(
                        PlayDetailMoreModel(
                            ResourceUtils.getString(R.string.cancel_top_share),
                            R.drawable.share_play_detail_pined_selector,
                            5
                        )
                    )
                } else {
                    moreModels?.add(
                        PlayDetailMoreModel(
                            ResourceUtils.getString(R.string.top_share),
                            R.drawable.share_play_detail_pin_selector,
                            4
                        )
                    )
                }
                moreModels?.add(
                    PlayDetailMoreModel(
                        ResourceUtils.getString(R.string.delete),
                        R.drawable.share_play_detail_delete_selector,
                        9
                    )
                )
            }
        } else {
            if (user != null) {
                if (user.isFollowed) {
                    // The follow and unfollow rows pass icon 0, which is not a drawable resource
                    // id.
                    moreModels?.add(
                        PlayDetailMoreModel(
                            ResourceUtils.getString(R.string.play_detail_unfollow),
                            0,
                            14
                        )
                    )
                } else {
                    moreModels?.add(
                        PlayDetailMoreModel(
                            ResourceUtils.getString(R.string.play_detail_follow),
                            0,
                            13
                        )
                    )
                }
            }
            moreModels?.add(
                PlayDetailMoreModel(
                    ResourceUtils.getString(R.string.play_detail_report),
                    R.drawable.share_play_detail_report_selector,
                    2
                )
            )
            // A null userFollowed behaves like true; only an explicit false adds the
            // not-interested row.
            if (userFollowed == false) {
                moreModels?.add(
                    PlayDetailMoreModel(
                        ResourceUtils.getString(R.string.unwant_interested),
                        R.drawable.share_play_detail_unlike_selector,
                        3
                    )
                )
            }
        }
    }

    /**
     * Works like buildTweetMenu but for recordings, and leaves tweet as it was. The owner of a
     * private recording gets make public (10) if the user is public, then edit cover (6), then
     * delete (9). The owner of a public recording also triggers showMessage with smId, then gets
     * make private (11), comments rows, edit cover and delete. Anyone else gets follow or
     * unfollow, then not interested, then report.
     */
    fun buildRecordingMenu(
        sourceType: Int,
        isOwner: Boolean,
        recording: RecordingBean?,
        userFollowed: Boolean?,
        user: UserModel?
    ) {
        this.sourceType = sourceType
        presenter.setTabIndex(sourceType)
        presenter.showRecording(recording)
        presenter.showUser(user)
        if (isOwner) {
            if (recording?.is_public != true) {
                if (UserManager.getCurrentUser()?.isPublic ?: false) {
                    moreModels?.add(
                        PlayDetailMoreModel(
                            ResourceUtils.getString(R.string.public_detail_share),
                            R.drawable.share_play_detail_public_selector,
                            10
                        )
                    )
                }
                moreModels?.add(
                    PlayDetailMoreModel(
                        ResourceUtils.getString(R.string.edit_detail_edit_conver),
                        R.drawable.share_play_detail_change_photo_selector,
                        6
                    )
                )
                moreModels?.add(
                    PlayDetailMoreModel(
                        ResourceUtils.getString(R.string.delete),
                        R.drawable.share_play_detail_delete_selector,
                        9
                    )
                )
            } else {
                presenter.showMessage(recording?.smId)
                if (UserManager.getCurrentUser()?.isPublic ?: false) {
                    moreModels?.add(
                        PlayDetailMoreModel(
                            ResourceUtils.getString(R.string.private_detail_share),
                            R.drawable.share_play_detail_private_selector,
                            11
                        )
                    )
                }
                // comment_status 0 adds close comments (8); any other value, or a null recording,
                // adds open comments (7).
                if (recording?.comment_status == 0) {
                    moreModels?.add(
                        PlayDetailMoreModel(
                            ResourceUtils.getString(R.string.close_comment_detail),
                            R.drawable.share_play_detail_ban_comment_selector,
                            8
                        )
                    )
                } else {
                    moreModels?.add(
                        PlayDetailMoreModel(
                            ResourceUtils.getString(R.string.open_comment_detail),
                            R.drawable.share_play_detail_comment_selector,
                            7
                        )
                    )
                }
                moreModels?.add(
                    PlayDetailMoreModel(
                        ResourceUtils.getString(R.string.edit_detail_edit_conver),
                        R.drawable.share_play_detail_change_photo_selector,
                        6
                    )
                )
                moreModels?.add(
                    PlayDetailMoreModel(
                        ResourceUtils.getString(R.string.delete),
                        R.drawable.share_play_detail_delete_selector,
                        9
                    )
                )
            }
        } else {
            if (user != null) {
                if (user.isFollowed) {
                    moreModels?.add(
                        PlayDetailMoreModel(
                            ResourceUtils.getString(R.string.play_detail_unfollow),
                            0,
                            14
                        )
                    )
                } else {
                    moreModels?.add(
                        PlayDetailMoreModel(
                            ResourceUtils.getString(R.string.play_detail_follow),
                            0,
                            13
                        )
                    )
                }
            }
            if (userFollowed == false) {
                moreModels?.add(
                    PlayDetailMoreModel(
                        ResourceUtils.getString(R.string.unwant_interested),
                        R.drawable.share_play_detail_unlike_selector,
                        3
                    )
                )
            }
            moreModels?.add(
                PlayDetailMoreModel(
                    ResourceUtils.getString(R.string.play_detail_report),
                    R.drawable.share_play_detail_report_selector,
                    2
                )
            )
        }
    }

    /**
     * Inserts unpin (5) when enable is true, pin (4) otherwise. An existing pin or unpin item is
     * replaced in place; otherwise the item goes at position 1, or at the end of a shorter list.
     */
    override fun setLoadingVisible(enable: Boolean) {
        // The index is -1 when moreModels is null or holds no pin or unpin row.
        val index: Int = moreModels?.indexOfFirst { it.type == 4 || it.type == 5 } ?: -1
        if (index >= 0) {
            moreModels?.removeAt(index)
        }
        // Example: for [report, delete] with no pin row, index is -1, so position is minOf(1, 2) =
        // 1 and the new row lands between the two. An empty list gives position 0, and a pin row
        // found at index 3 is replaced at 3.
        val position: Int = if (index >= 0) index else minOf(1, moreModels?.size ?: 0)
        if (enable) {
            moreModels?.add(
                position, PlayDetailMoreModel(
                    ResourceUtils.getString(R.string.cancel_top_share),
                    R.drawable.share_play_detail_pined_selector,
                    5
                )
            )
        } else {
            moreModels?.add(
                position, PlayDetailMoreModel(
                    ResourceUtils.getString(R.string.top_share),
                    R.drawable.share_play_detail_pin_selector,
                    4
                )
            )
        }
        // The list is mapped again and pushed back to the adapter, so the changed row shows while
        // the sheet is open.
        val items: List<ShareActionAdapter.ShareItemModel>? =
            moreModels?.map { model ->
                ShareActionAdapter.ShareItemModel(
                    model.type,
                    model.typeName,
                    model.icon
                )
            }
        adapter.b(items)
    }

    /**
     * Returns this fragment itself as the host required by the ShareDialogView contract.
     */
    override fun getHostFragment(): Fragment {
        return this
    }

    companion object {
        /**
         * Writes the arguments under the keys loadArguments reads. isShowMore is always written as
         * true, and the trend log defaults to null.
         */
        fun newInstance(
            isVipPromotion: Boolean,
            currentPageName: String,
            params: ShareParams?,
            tweetTrendLog: TweetTrendLogBean? = null
        ): PlayDetailMoreFragment {
            val fragment: PlayDetailMoreFragment = PlayDetailMoreFragment()
            val args: Bundle = Bundle()
            args.putBoolean("isVipPromotion", isVipPromotion)
            args.putBoolean("isShowMore", true)
            args.putParcelable("shareParams", params)
            args.putString("currentPageName", currentPageName)
            args.putParcelable("key_tweet_log_params", tweetTrendLog)
            fragment.setArguments(args)
            return fragment
        }
    }
}
