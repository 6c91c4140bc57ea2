/*
 * Shows a full-screen card for one live-room user, built from the UserInfo and source code passed
 * in the fragment arguments. createPresenter builds the presenter from those arguments, and
 * onViewCreated asks it to fetch the profile. The presenter answers through bindUserPanel or
 * updateUserPanel, and both run bindPanel to fill the text, avatar, verified row, tail lights and
 * background. Follow, manage and report taps go to the presenter, to AppRouter or to
 * userCardListener, and most of them dismiss the card. RxBus LiveLabel events also dismiss the
 * card, and LiveDummyEvent events refresh the manage button, so the card stays in step with the
 * room.
 */
package com.lorrenia.livelib.room.dialog

import android.content.DialogInterface
import android.app.Dialog
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick
import butterknife.Unbinder
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.lorrenia.common.utils.ninepatch.NinePatchHelper
import com.lorrenia.common.view.VerifiedTextView
import com.lorrenia.common.view.avatar.BadgeAvatarView
import com.lorrenia.common.view.shimmer.LinearGradientTextView
import com.lorrenia.framework.App
import com.lorrenia.framework.fragment.mvp.MvpFragment
import com.lorrenia.framework.route.AppRouter
import com.lorrenia.framework.utils.ActivityHelper
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.StringUtils
import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.live.module.effect.EffectManager
import com.lorrenia.livelib.LiveNavigator
import com.lorrenia.livelib.R
import com.lorrenia.livelib.R2
import com.lorrenia.livelib.bean.LiveUserPanelBean
import com.lorrenia.livelib.event.IdNamePair
import com.lorrenia.livelib.event.LiveDummyEvent
import com.lorrenia.livelib.event.LiveLabel
import com.lorrenia.livelib.room.BaseLiveRoomActivity
import com.lorrenia.livelib.room.contract.LiveUserContract
import com.lorrenia.livelib.room.holder.BaseChatViewHolder
import com.lorrenia.livelib.room.userpanel.LiveUserInfoDialogPresenter
import com.lorrenia.livelib.room.widget.AnchorLevelIconItem
import com.lorrenia.quasato.general.utils.DialogUtils
import com.lorrenia.quasato.general.view.dialog.DialogItemAdapter
import com.lorrenia.quasato.general.view.dialog.STBaseDialogView
import com.lorrenia.quasato.general.view.taillight.TailLightView
import com.lorrenia.quasato.general.view.taillight.item.TailLightItem
import com.lorrenia.quasato.live.manager.LiveManager
import com.lorrenia.quasato.online.party.MemberRoleTags
import com.lorrenia.quasato.online.smgateway.bean.UserInfo
import com.lorrenia.quasato.online.view.VideoAnimationView
import com.lorrenia.quasato.user.UserLoginConfig
import com.lorrenia.quasato.user.UserManager
import com.lorrenia.quasato.user.tourist.LoginStatusHelper
import com.lorrenia.quasato.user.model.UserVerifiedTitle
import com.lorrenia.quasato.user.model.VerifiedInfoModel
import com.lorrenia.quasato.user.view.SuperSidView
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * Acts as both the fragment and the presenter's view, so the presenter's callbacks land directly
 * on the bound widgets below.
 */
class LiveUserInfoDialogFragment : MvpFragment<LiveUserContract.LiveUserPresenter, LiveUserContract.LiveUserView>(), LiveUserContract.LiveUserView {
    private var unbinder: Unbinder? = null
    /**
     * Holds the manage menu so its item listener can dismiss it after running an action.
     */
    private var listDialog: Dialog? = null
    /**
     * Receives navigation requests the card does not handle itself; onDestroyView sets it to null,
     * so later taps reach no listener.
     */
    var userCardListener: UserCardListener? = null

    @BindView(2131428773)
    lateinit var animView: VideoAnimationView

    @BindView(2131428013)
    lateinit var mBtnFollow: TextView

    @BindView(2131429673)
    lateinit var mFollowLay: View

    @BindView(2131428028)
    lateinit var mIdentityBg: View

    @BindView(2131428194)
    lateinit var mLLVinfo: LinearLayout

    @BindView(2131429288)
    lateinit var mTailLightView: TailLightView

    @BindView(2131428110)
    lateinit var mTxtFollowersNum: TextView

    @BindView(2131428112)
    lateinit var mTxtFollowingNum: TextView

    @BindView(2131428093)
    lateinit var mTxtManage: TextView

    @BindView(2131428107)
    lateinit var mTxtSid: TextView

    @BindView(2131428111)
    lateinit var mTxtSign: TextView

    @BindView(2131428108)
    lateinit var mTxtSuperSid: SuperSidView

    @BindView(2131428114)
    lateinit var mTxvPost: TextView

    @BindView(2131428115)
    lateinit var mTxvSendStarNum: TextView

    @BindView(2131428116)
    lateinit var mTxvStarNum: TextView

    @BindView(2131428027)
    lateinit var mUserAvatar: BadgeAvatarView

    @BindView(2131428024)
    lateinit var mUsername: LinearGradientTextView

    @BindView(2131428195)
    lateinit var mVerifiedImg: ImageView

    @BindView(2131428199)
    lateinit var placeHolder: View

    @BindView(2131428098)
    lateinit var root: View

    @BindView(2131428183)
    lateinit var tvVerifiedInfo: VerifiedTextView
    /**
     * Stays -1 until onCreateDialog reads "from_source". A value of 0 shows the @ button, and a
     * value of 2 sends the manage button straight to the report page.
     */
    private var fromSource: Int = -1

    /**
     * Throws NullPointerException when the arguments or the "show_user_info" parcelable are
     * missing, so the fragment must be built through newInstance.
     */
    override fun createPresenter(): LiveUserContract.LiveUserPresenter {
        val arguments = arguments
        if (arguments != null) {
            val userInfo = arguments.getParcelable<UserInfo?>("show_user_info")

            if (userInfo != null) {
                return LiveUserInfoDialogPresenter(userInfo, this.arguments?.getInt("from_source", fromSource) ?: -1)
            }
        }
        throw NullPointerException("userinfo not be null")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Sets the dialog theme here because DialogFragment applies the style when it creates the
        // dialog, which happens after onCreate.
        setStyle(STYLE_NORMAL, R.style.OnlineUserInfoCardDialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.live_dialog_user_info, container, false)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Read here rather than in onViewCreated because a DialogFragment creates its dialog
        // before the view callbacks, so fromSource is already set when onViewCreated checks it.
        fromSource = arguments!!.getInt("from_source", -1)
        val dialog = super.onCreateDialog(savedInstanceState)
        val window = dialog.window
        if (window != null) {
            // From API 21 on, the window draws its own transparent status bar, so the card shows
            // through behind it.
            if (Build.VERSION.SDK_INT >= 21) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                window.setStatusBarColor(Color.TRANSPARENT)
            }
            val roomActivity = activity as? BaseLiveRoomActivity
            // Goes full screen only inside a BaseLiveRoomActivity that is not flagged as a
            // low-memory device; any other host keeps its status bar.
            if (roomActivity != null && !roomActivity.lowMemoryDevice) {
                window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            }
            window.setBackgroundDrawableResource(android.R.color.transparent)
            window.setWindowAnimations(R.style.live_room_bottom_dialog)
        }
        // Match-parent size lets the transparent root cover the whole screen, so a tap outside the
        // card content lands on root and dismisses the card.
        window?.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
        return dialog
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Binds before any later line reads the lateinit view fields; the unbinder is released in
        // onDestroyView.
        unbinder = ButterKnife.bind(this, view)
        super.onViewCreated(view, savedInstanceState)
        mAtView = view.findViewById(R.id.btn_at)
        mAtView.visibility = if (fromSource == 0)
            View.VISIBLE
        else
            View.GONE
        // The follow area is hidden when the presenter marks the shown user as the room creator.
        mFollowLay.visibility = if (!presenter.isCreatorUser)
            View.VISIBLE
        else
            View.GONE

        // 刷新基本信息
        presenter.fetchUserProfile("")
        view.findViewById<View>(R.id.iv_close).setOnClickListener { dismissSafely() }

        mAtView.setOnClickListener {
            dismissSafely()
            // Parses the uid with toLong, which throws NumberFormatException for a non-numeric
            // uid. The LiveLabel posted next also reaches this card's own subscription, which
            // dismisses it if it is still added.
            RxBus.getInstance().post(IdNamePair((presenter.uidString.toLong()), presenter.panelBean.userInfo.nickName))
            RxBus.getInstance().post(LiveLabel())
        }
        // Dismisses before notifying, while the followers and works handlers notify first and then
        // dismiss.
        view.findViewById<View>(R.id.lyt_following).setOnClickListener {
            dismissSafely()
            userCardListener?.onFollowingClicked(presenter.uidString)
        }
        view.findViewById<View>(R.id.lyt_followers).setOnClickListener {
            userCardListener?.onFollowersClicked(presenter.uidString)
            dismissSafely()
        }
        // Replaces the click listener ButterKnife set for onClickPosts, since a view keeps only
        // one; both paths make the same two calls.
        view.findViewById<View>(R.id.lyt_works).setOnClickListener {
            userCardListener?.onPostsClicked(presenter.uidString)
            dismissSafely()
        }
        subscribeEvents()
    }

    /**
     * Both subscriptions check isAdded, so events that arrive after the fragment is detached do
     * nothing.
     */
    private fun subscribeEvents() {
        val disposableLabel = RxBus.getInstance().toObservable(
            LiveLabel::class.java
        ).observeOn(AndroidSchedulers.mainThread()).subscribe {
            if (isAdded) {
                dismissSafely()
            }
        }
        addDisposable(disposableLabel)
        val disposableDummy = RxBus.getInstance().toObservable(
            LiveDummyEvent::class.java
        ).observeOn(AndroidSchedulers.mainThread()).subscribe {
            if (isAdded) {
                refreshManageButton()
            }
        }
        addDisposable(disposableDummy)
    }

    /**
     * Drops the view bindings and the listener together, so no listener call runs against views
     * that are gone.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        unbinder?.unbind()
        userCardListener = null
    }


    @OnClick(R2.id.root, R2.id.root_middle)
    fun onClickRoot(view: View) {
        dismissSafely()
    }

    @OnClick(R2.id.lyt_works)
    fun onClickPosts(view: View) {
        userCardListener?.onPostsClicked(presenter.uidString)
        dismissSafely()
    }

    /**
     * Asks for confirmation only before unfollowing. Following is sent straight to the presenter,
     * which reports the new state through setFollowed.
     */
    @OnClick(R2.id.lyt_follow)
    fun onClickFollow(view: View) {
        val presenter = presenter
        if (presenter.isFollowed()) {
            showUnfollowConfirm()
        } else {
            presenter.followUser(presenter.uidString)
        }
    }

    @OnClick(R2.id.buttonManage)
    fun onClickMnager(view: View) {
        val presenter = presenter
        if (presenter.hasAdminRole() && fromSource != 2) {
            showManageDialog()
        } else if (presenter.canManageUser(UserManager.getUserId() ?: "") && fromSource != 2 && !presenter.canManageUser(presenter.uidString)) {
            showManageDialog()
        } else {
            val activity = activity
            if (activity != null) {
                dismissSafely()
                val live = LiveManager.getLiveModel()
                AppRouter.jumpToReport(activity, 6, live?.roomId.toString()
                )
            }
        }
    }

    /**
     * Cancel only closes the confirm dialog, while the second button asks the presenter to
     * unfollow. The dialog is shown only while the activity is alive and DialogUtils returned one.
     */
    private fun showUnfollowConfirm() {
        val userName = presenter.panelBean.userInfo.nickName
        val tipMessage = ResourceUtils.getString(R.string.party_un_follow_confirm, userName)
        val dialog = DialogUtils.createConfirmDialog(
            activity, "", tipMessage,
            ResourceUtils.getString(R.string.Cancel),
            CANCEL_LISTENER,
            ResourceUtils.getString(R.string.unFollow),
            DialogInterface.OnClickListener { dialog, _ ->
                presenter.unfollowUser(presenter.uidString)
                dialog.cancel()
            }, null
        )
        if (ActivityHelper.isActivityAlive(activity) && dialog != null) {
            dialog.show()
        }
    }

    /**
     * The item listener reads getMenuItems()[position] again at click time, so the presenter must
     * return the same list the adapter was built from. Every item, handled or not, closes the menu
     * afterwards.
     */
    private fun showManageDialog() {
        val listener = AdapterView.OnItemClickListener { parent, view, position, id ->
            val dialogItem = presenter.getMenuItems()[position]
            // 100 grants and 101 removes the admin role, 102 checks for guardian or creator before
            // selecting the user, and 103 opens the report page for the shown user. Other action
            // values only close the menu.
            when (dialogItem.action) {
                100 -> presenter.changeAdminRole(true)
                101 -> presenter.changeAdminRole(false)
                102 -> onRemoveOrProfile()
                103 -> {
                    val activity = activity
                    if (activity != null) {
                        dismissSafely()
                        AppRouter.jumpToReport(activity, 2, presenter.uidString)
                    }
                }
                else -> {
                }
            }
            listDialog?.dismiss()
        }
        val activity = activity
        val builder = STBaseDialogView.Builder(activity)
            .setCancelable(false)
            .setAdapter(DialogItemAdapter(presenter.getMenuItems(), activity))
            .setOnItemClickListener(listener)
            .build()
        listDialog = DialogUtils.createDialog(activity, builder, true, null)
        if (ActivityHelper.isActivityAlive(activity)) {
            listDialog?.show()
        }
    }

    /**
     * A guardian gets only an information dialog, and a non-creator is handed to userCardListener
     * with the card dismissed. For the creator, or when no listener is set, nothing happens.
     */
    private fun onRemoveOrProfile() {
        val presenter = presenter
        if (presenter.isGuardian(presenter.uidString)) {
            val message = ResourceUtils.getString(R.string.live_remove_guardian_from_room_tips)
            val builder = AlertDialog.Builder(activity!!)
                .setMessage(message)
                .setPositiveButton(ResourceUtils.getString(R.string.live_confirm), DISMISS_LISTENER)
            builder.create().show()
        } else if (!presenter.isCreatorUser) {
            if (userCardListener != null) {
                userCardListener?.onUserSelected(presenter.panelBean.userInfo)
                dismissSafely()
            }
        }
    }

    /**
     * Runs after LiveDummyEvent and onAdminRemoved. Only the label changes, never the visibility,
     * and the tail lights are rebuilt from the current panel bean only when the viewer can manage
     * users.
     */
    private fun refreshManageButton() {
        if (activity != null) {
            val presenter = presenter
            val canManage = presenter.canManageUser(UserManager.getUserId() ?: "")
            if (canManage) {
                bindTailLights(presenter.panelBean)
                mTxtManage.setText(R.string.live_manage)
            } else {
                mTxtManage.setText(R.string.live_report)
            }
        }
    }

    override fun bindUserPanel(userPanelBean: LiveUserPanelBean) {
        bindPanel(userPanelBean)
    }

    override fun updateUserPanel(userPanelBean: LiveUserPanelBean) {
        bindPanel(userPanelBean)
    }

    override fun showManagerActions() {
        setActionText(ResourceUtils.getString(R.string.live_manage))
    }

    override fun onAdminRemoved(uid: String) {
        refreshManageButton()
    }

    fun onRequestUserCardEmpty() {
        userCardListener?.onUserCardRequested("")
    }

    /**
     * The first fetch and later updates bind the same way; the background comes last because it
     * may load an image asynchronously.
     */
    private fun bindPanel(bean: LiveUserPanelBean) {
        bindBasicInfo(bean)
        bindAvatar(bean.userInfo)
        bindVerified(bean.userInfo.extraBean.verifiedInfo)
        bindTailLights(bean)
        bindBackground(bean.userInfo.extraBean.cardInfoId)
    }

    fun bindTailLights(bean: LiveUserPanelBean?) {
        // With no panel bean, all tail lights are cleared, role tags included.
        if (bean == null) {
            mTailLightView.setTailLights(null)
            return
        }
        // Copies the role tags into a new ArrayList so the anchor level icon can be appended
        // without touching the list MemberRoleTags returned.
        val userTailLights: MutableList<TailLightItem> = ArrayList(MemberRoleTags.getUserTailLights(bean.userInfo, true, -1))
        val anchorLevelModel = bean.anchorLevelModel
        if (anchorLevelModel != null) {
            val icon = AnchorLevelIconItem(anchorLevelModel)
            // The callback hands over the icon's view, and a tap on it opens the level page.
            icon.setCallback { it.setOnClickListener { openLevelPage() } }
            userTailLights.add(icon)
        }
        mTailLightView.setTailLights(userTailLights)
    }

    fun onShowUserId(showUseId: String) {
        userCardListener?.onUserCardRequested(showUseId)
    }

    /**
     * Swaps background, text and text colour together, so the button always matches the follow
     * state.
     */
    override fun setFollowed(following: Boolean) {
        if (following) {
            mBtnFollow.setBackgroundResource(R.drawable.user_card_follow_button_followed)
            mBtnFollow.text = ResourceUtils.getString(R.string.live_following)
            mBtnFollow.setTextColor(ResourceUtils.getColor(R.color.ktv_song_add_selected))
        } else {
            mBtnFollow.setBackgroundResource(R.drawable.user_card_follow_button_follow)
            mBtnFollow.text = ResourceUtils.getString(R.string.follow_new)
            mBtnFollow.setTextColor(ResourceUtils.getColor(R.color.white))
        }
    }

    override fun setActionText(btnStr: String) {
        // A manage text always makes the button visible again after hideManagerActions.
        mTxtManage.visibility = View.VISIBLE
        mTxtManage.text = btnStr
    }

    override fun hideManagerActions() {
        // INVISIBLE rather than GONE keeps the button's space, so the layout does not shift when
        // setActionText shows it again.
        mTxtManage.visibility = View.INVISIBLE
    }

    private fun bindBasicInfo(bean: LiveUserPanelBean) {
        BaseChatViewHolder.bindUserName(mUsername, bean.userInfo, R.color.permission_title_color)
        mTxtSign.text = bean.signature
        mTxtFollowersNum.text = StringUtils.formatNumber(bean.followerCount)
        mTxtFollowingNum.text = StringUtils.formatNumber(bean.followingNum)
        mTxvSendStarNum.text = StringUtils.formatNumber(bean.wealth)
        mTxvStarNum.text = StringUtils.formatNumber(bean.starlight)
        mTxvPost.text = StringUtils.formatNumber(bean.recordingCount)

        // A sid of 0 or less hides both id views. A positive sid uses SuperSidView when the extra
        // bean has a non-empty super sid; otherwise it uses the plain text view, with an
        // RTL-specific format string where needed. For example, sid 123 with no super sid shows
        // only the plain text.
        if (bean.sid > 0) {
            val superSid = bean.userInfo.extraBean?.superSid
            if (superSid != null && !superSid.sid.isNullOrEmpty()) {
                mTxtSuperSid.setSuperSid(bean.sid, superSid)
                mTxtSid.visibility = View.GONE
                mTxtSuperSid.visibility = View.VISIBLE
            } else {
                if (ResourceUtils.isRtl()) {
                    mTxtSid.text = ResourceUtils.getString(R.string.user_text_sid_view_rtl, bean.sid)
                } else {
                    mTxtSid.text = ResourceUtils.getString(R.string.user_text_sid_view, bean.sid)
                }
                mTxtSid.visibility = View.VISIBLE
                mTxtSuperSid.visibility = View.GONE
            }
        } else {
            mTxtSid.visibility = View.GONE
            mTxtSuperSid.visibility = View.GONE
        }
        // The placeholder appears only on the current user's own card. TextUtils.equals returns
        // false, without throwing, when getUserId gives null.
        if (TextUtils.equals(UserManager.getUserId(), bean.userInfo.uid.toString() + "")) {
            placeHolder.visibility = View.VISIBLE
        } else {
            placeHolder.visibility = View.GONE
        }
    }

    private fun bindAvatar(info: UserInfo?) {
        // A pendant with a non-empty url is drawn with its type and large webp resource. A pendant
        // with an empty url, or no pendant at all, gives the plain avatar. A null info leaves the
        // avatar unchanged.
        info?.run {
            extraBean.portraitPendantInfo?.let {
                if (!TextUtils.isEmpty(it.url)) {
                    mUserAvatar.setAvatar(info.profile_image, -1, extraBean.portraitPendantInfo.url, extraBean.portraitPendantInfo.type, extraBean.portraitPendantInfo.webpRes?.largeRes)
                } else {
                    mUserAvatar.setAvatar(info.profile_image, -1, null, null)
                }
            }
            if (extraBean.portraitPendantInfo == null) {
                mUserAvatar.setAvatar(info.profile_image, -1, null, null)
            }
        }
    }

    private fun bindVerified(verifiedInfo: VerifiedInfoModel?) {
        // Starts hidden, so a missing model or a verifiedType of 0 or less leaves the row hidden
        // after a rebind.
        mLLVinfo.visibility = View.GONE
        val verifiedType = verifiedInfo?.verifiedType
                ?: return
        val iconRes = if (verifiedType > 0) R.drawable.common_icon_verified else 0
        if (iconRes <= 0) {
            return
        }
        mLLVinfo.visibility = View.VISIBLE
        mVerifiedImg.setImageResource(iconRes)
        // Joins the labels with " ; ", so A, B and C become "A ; B ; C". When the labels list is
        // null, the icon shows but the text view keeps its earlier content.
        verifiedInfo?.userVerifiedLabels?.let {
            val verifiedData = StringBuilder()
            it.forEachIndexed { index: Int, userVerifiedLabel: UserVerifiedTitle ->
                verifiedData.append(userVerifiedLabel.text)
                if (index != it.size - 1) {
                    verifiedData.append(" ; ")
                }
            }
            tvVerifiedInfo.setVerified(verifiedData.toString(), false, verifiedType)
        }
    }

    /**
     * Leaves the background and video unchanged when the activity is not alive, so nothing is
     * loaded into a dead context.
     */
    private fun bindBackground(cardInfoId: String?) {
        if (!ActivityHelper.isActivityAlive(activity))  {
            return
        }

        val card = EffectManager.getInstance().findCard(cardInfoId)
        // A card with an image is loaded as an ARGB_8888 bitmap and turned into a nine-patch
        // background. With no card, or an empty image, the narrower no-privilege width is used and
        // no background drawable is set.
        if (card != null && !TextUtils.isEmpty(card.img)) {
            ImageLoader2.with(activity!!)
                .asBitmap()
                .load(card.img)
                .format(DecodeFormat.PREFER_ARGB_8888)
                .dontAnimate()
                .into(object : SimpleTarget<Bitmap>() {
                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                        if (ActivityHelper.isActivityAlive(activity)) {
                            val displayMetrics = activity!!.resources.displayMetrics

                            // Sets the bitmap density so it draws at screen width. For example, a
                            // 750 px bitmap with 480 dpi and 1080 px screen width gets
                            // 750*480/1080 = 333 after integer division, and is drawn at about
                            // 750*480/333 ≈ 1081 px.
                            resource.density = resource.width * displayMetrics.densityDpi / displayMetrics.widthPixels
                            val drawable = NinePatchHelper.createDrawable(App.INSTANCE, resource, "")
                            mIdentityBg.background = drawable
                            mIdentityBg.visibility = View.VISIBLE
                        }
                    }


                    // On failure the card width is applied and the view shown without a drawable.
                    override fun onLoadFailed(errorDrawable: Drawable?) {
                        super.onLoadFailed(errorDrawable)
                        val params = mIdentityBg.layoutParams

                        params.width = ResourceUtils.getDimension(R.dimen.live_room_user_card_width).toInt()

                        mIdentityBg.layoutParams = params
                        mIdentityBg.visibility = View.VISIBLE
                    }
                }
                )
        } else {
            val params = mIdentityBg.layoutParams
            params.width = ResourceUtils.getDimension(R.dimen.online_user_card_width_without_privilege).toInt()

            mIdentityBg.layoutParams = params
            mIdentityBg.visibility = View.VISIBLE
        }
        // The video background starts only when the view is not already playing, so rebinding does
        // not restart it; it does not depend on whether the image loaded.
        card?.run {
            if (!TextUtils.isEmpty(videoBackground)) {
                if (!animView.isPlaying()) {
                    animView.setVideoSource(videoBackground)
                    animView.startPlay()
                }
            }
        }
    }

    /**
     * A viewer with the admin role goes to the creator's anchor level page when it is open, else
     * to the creator's profile. Other viewers must log in first, then go to their own level page
     * or profile. getCurrentUser() throws if it is still null after consent.
     */
    private fun openLevelPage() {
        val activity = activity ?: return
        val creator = LiveManager.getLiveModel()?.creator
        val presenter = presenter
        if (presenter.hasAdminRole()) {
            val anchorLevelModel = creator?.anchorLevelModel
            if (anchorLevelModel != null && anchorLevelModel.isOpenAnchorLevel) {
                LiveNavigator.openAnchorLevel(activity, (creator?.userID).orEmpty())
            } else {
                LiveNavigator.openProfile(activity, (creator?.userID).orEmpty())
            }
        } else {
            LoginStatusHelper(activity).requireLogin(
                true, UserLoginConfig.defaultTip
            ).subscribe { consented ->
                if (consented) {
                    val userModel = UserManager.getCurrentUser()!!
                    val anchorLevelModel = userModel.anchorLevelModel
                    if (anchorLevelModel != null && anchorLevelModel.isOpenAnchorLevel) {
                        LiveNavigator.openAnchorLevel(activity, (UserManager.getUserId()).orEmpty())
                    } else {
                        LiveNavigator.openProfile(activity, (UserManager.getUserId()).orEmpty())
                    }
                }
            }
        }
    }

    /**
     * Implemented by the host to handle navigation the card passes on; every method receives ids
     * as strings, which may be empty.
     */
    interface UserCardListener {
        fun onUserSelected(userInfo: UserInfo)
        fun onPostsClicked(userId: String?)
        fun onFollowersClicked(uid: String?)
        fun onFollowingClicked(uid: String?)
        fun onUserCardRequested(uid: String?)
    }

    /**
     * Found by id in onViewCreated rather than bound by ButterKnife, so it is uninitialised until
     * then.
     */
    lateinit var mAtView: View

    companion object Factory {
        @JvmStatic
        fun newInstance(userInfo: UserInfo, fromSource: Int): LiveUserInfoDialogFragment {
            val livePanelUserFragment = LiveUserInfoDialogFragment()
            val bundle = Bundle()
            bundle.putInt("from_source", fromSource)
            bundle.putParcelable("show_user_info", userInfo)
            livePanelUserFragment.arguments = bundle
            return livePanelUserFragment
        }

        /**
         * Closes the guardian information dialog without cancelling it.
         */
        private object DISMISS_LISTENER : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface?, which: Int) {
                dialog?.dismiss()
            }
        }

        /**
         * Cancels rather than dismisses, so any cancel listener on the confirm dialog also runs.
         */
        private object CANCEL_LISTENER : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface?, which: Int) {
                dialog?.cancel()
            }
        }
    }
}
