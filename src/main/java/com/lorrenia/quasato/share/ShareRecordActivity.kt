/*
 * Shows the post-recording share screen for one recording, found through the "id" intent extra,
 * and closes itself when that lookup throws or returns null. onCreate runs loadContent and then
 * setupListeners. loadContent wires the share channels, the upload controller, the rank card, the
 * solo-jump card, the recommendations and a native ad. setupListeners sets the close buttons,
 * background and grade, and asks the presenter for share info. The presenter answers through
 * showUser or showRecommendFamily, which switch between the follow card and the family fragment.
 * The close, done, back and upload-success paths all end in finish, which logs whether a share
 * happened and reopens MainActivity with the "bean" extra.
 */
package com.lorrenia.quasato.share

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.lorrenia.common.view.QuasaToButton
import com.lorrenia.common.view.avatar.AvatarView
import com.lorrenia.framework.fragment.mvp.BaseMvpActivity
import com.lorrenia.framework.log.model.LogRecordBean
import com.lorrenia.framework.network.NetworkUtils
import com.lorrenia.framework.utils.DeepLinks
import com.lorrenia.framework.utils.DensityUtils
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.UrlRouter
import com.lorrenia.framework.utils.ToastUtils.showToastResId
import com.lorrenia.framework.utils.ext.ActivityUtils
import com.lorrenia.framework.utils.ext.animateHide
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.quasato.Recording
import com.lorrenia.quasato.R
import com.lorrenia.quasato.QuasaToApplication
import com.lorrenia.quasato.activity.MainActivity
import com.lorrenia.quasato.bean.AdConfigBean
import com.lorrenia.quasato.general.bean.PublishRecordBean
import com.lorrenia.quasato.general.manager.RecordingManager
import com.lorrenia.quasato.general.view.RoundProgressBar
import com.lorrenia.quasato.general.view.transform.AvatarBorderTransform
import com.lorrenia.quasato.nativead.NativeAdCallback
import com.lorrenia.quasato.nativead.NativeAdHolder
import com.lorrenia.quasato.nativead.AdLoadInterrupter
import com.lorrenia.quasato.nativead.NativeAdManager
import com.lorrenia.quasato.nativead.NativeAdPage
import com.lorrenia.quasato.nativead.NativeAdTracker
import com.lorrenia.quasato.nativead.view.BaseAdView
import com.lorrenia.quasato.nativead.view.PlayDetailAdView
import com.lorrenia.quasato.publish.upload.UploadState
import com.lorrenia.quasato.recommend.SMLiveRecommendView
import com.lorrenia.quasato.recommend.SMPartyRecommendView
import com.lorrenia.quasato.share.core.SharePresenter
import com.lorrenia.quasato.share.core.ShareView
import com.lorrenia.quasato.share.model.ShareRecommendFamilyModel
import com.lorrenia.quasato.share.model.ShareRecordingRankModel
import com.lorrenia.quasato.share.friend2.SharePresenterImpl
import com.lorrenia.quasato.share.ui.ShareItemModel
import com.lorrenia.quasato.share.ui.ShareRecommendFamilyFragment
import com.lorrenia.quasato.share.ui.ShareRecordGridLayout
import com.lorrenia.quasato.share.ui.ShareRecordShareHolder
import com.lorrenia.quasato.user.UserManager
import com.lorrenia.quasato.user.model.UserModel
import com.lorrenia.quasato.user.view.ProfileUserNameView
import com.lorrenia.quasato.util.ProfileNavigator
import com.lorrenia.quasato.utils.MediaTypeUtils
import java.util.Random

class ShareRecordActivity : BaseMvpActivity<SharePresenter, ShareView>(), ShareView, ShareRecordGridLayout.ShareItemListener {

    private val mBackgroundImg: ImageView by bindView(R.id.share_bg_img)
    private val mIvClose: ImageView by bindView(R.id.iv_close)
    private val mTvDone: TextView by bindView(R.id.tv_done)


    private val mTvNoGrade: TextView by bindView(R.id.tv_no_grade)
    private val mIvGrade: ImageView by bindView(R.id.iv_grade)
    private val mTvBetterThan: TextView by bindView(R.id.tv_better_than)
    /**
     * Set once in onCreate; when onCreate returns normally it is non-null, which the later `!!`
     * uses rely on.
     */
    private var mMyRecordings: Recording? = null
    /**
     * Copied from the recording in loadContent and read by updateGrade; any value other than
     * "A++", "A+" or "A", including null, leads to a random title.
     */
    private var grade: String? = ""

    private val mShareHolder: ShareRecordShareHolder by bindView(R.id.rl_share_holder)


    private val mRankParent: View by bindView(R.id.share_record_rank)
    private val mIvRankCover: ImageView by bindView(R.id.iv_share_rank_cover)
    private val mTvRankTitle: TextView by bindView(R.id.tv_share_rank_title)
    private val mTvRankMessage: TextView by bindView(R.id.tv_share_rank_message)
    private val mTvRankButton: TextView by bindView(R.id.tv_share_rank_button)

    private val mFlAdContainer: FrameLayout by bindView(R.id.fl_adcontainer_activity_share_record)
    private val mVOrginalSongCard: View by bindView(R.id.v_orginal_song_card_activity_share_record)
    private val mIvOrginalSongCover: ImageView by bindView(R.id.iv_cover_view_original_song_share)
    private val mTvOrginalSongReason: TextView by bindView(R.id.tv_recommend_reason_view_original_song_share)
    private val mTvOrginalSongOperation: TextView by bindView(R.id.tv_operation_view_original_song_share)

    private val mLytFollow: LinearLayout by bindView(R.id.share_record_follow)
    private val mLytFamily: FrameLayout by bindView(R.id.lyt_recommend_family)
    private val mFollowTitle: TextView by bindView(R.id.follow_title)
    private val mFollowUserAvater: AvatarView by bindView(R.id.follow_user_avatar)
    private val mFollowUserName: ProfileUserNameView by bindView(R.id.follow_user_name)
    private val mFollowBtn: QuasaToButton by bindView(R.id.follow_btn)

    private val mTvUploadVideo: TextView by bindView(R.id.tv_upload_video)
    private val mPbUploadVideo: RoundProgressBar by bindView(R.id.pb_upload_video)
    private val mTvUploadTip: TextView by bindView(R.id.tv_uploading_tip)
    private val mTvUploadSuccessBtn: TextView by bindView(R.id.tv_uplpad_success_btn)

    /**
     * Comes from the "bean" extra and may be null; its media type is read in showRecommendFamily
     * and it is passed on as the publish event in finish.
     */
    private var publishRecord: PublishRecordBean? = null

    private val mPartyRecommendLay: SMPartyRecommendView by bindView(R.id.lyt_party_recommend)
    private val mLiveRecommendLay: SMLiveRecommendView by bindView(R.id.lyt_live_recommend)
    /**
     * Created in loadContent, then released and cleared in onDestroy.
     */
    private var shareDispatcher: UploadShareController? = null
    /**
     * Becomes true once onShareItemClicked hands a share off, and is reported by finish when the
     * screen closes.
     */
    private var hasShared = false

    private val mAdView: PlayDetailAdView by bindView(R.id.share_record_ad_view)
    private val mLyRecordVideo: FrameLayout by bindView(R.id.lyt_recommend_record_video)
    /**
     * The same key is used to look up the ad config, to load the ad, to track impressions and to
     * remove loads in cancelAdLoads.
     */
    private val adPlacement: String = NativeAdPage.RECORDING_FINISH_PAGE.key
    /**
     * Stays null when no config exists for the placement; cancelAdLoads then does nothing.
     */
    private var adConfig: AdConfigBean? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_share_record)

        val recordId = intent.getStringExtra("id")
        this.publishRecord = intent.getParcelableExtra("bean")

        // Any exception from the lookup is treated the same as a missing recording.
        mMyRecordings = try {
            RecordingManager.getInstance().getRecording(recordId)
        } catch (e: Exception) {
            null
        }

        // This finish is the overridden one, so even a failed launch logs a close and starts
        // MainActivity; the return keeps loadContent from running without a recording.
        if (mMyRecordings == null) {
            finish()
            return
        }

        // loadContent must run first: it creates shareDispatcher and registers the share holder
        // callback before setupListeners asks the presenter for data.
        loadContent()
        setupListeners()
    }

    private fun loadContent() {
        grade = mMyRecordings?.grade

        // Share info is preloaded only for a non-empty recording id.
        if (!TextUtils.isEmpty(mMyRecordings?.recordingId)) {
            ShareHelper2.loadShareInfo(mMyRecordings!!.recordingId)
        }

        // Whether the video is cached, together with isPublic (false when null), decides which of
        // ShareHelper2's channels the share holder shows.
        val isVideoCached = ShareFileUtils.isVideoDownloaded(mMyRecordings?.songName, mMyRecordings?.recordingId)
        mShareHolder.bindUser(mMyRecordings, ShareHelper.filterFriendsAndInApp(mMyRecordings?.isPublic ?: false, isVideoCached, ShareHelper2.getShareChannels().toMutableList()))

        // Channel taps come back to onShareItemClicked.
        mShareHolder.setShareHolderCallback(this)

        // Always true here, since onCreate returns earlier for a null recording.
        if (mMyRecordings != null) {
            shareDispatcher = UploadShareController(mTvUploadVideo, mTvUploadTip, mTvUploadSuccessBtn, mPbUploadVideo, mShareHolder.mShareAppContainer, mMyRecordings!!, pageName())
            shareDispatcher?.setUploadShareListener(object : UploadShareController.UploadShareListener {
                override fun onUploadFinished(recordingAmount: Long, state: UploadState?) {
                }

                override fun onRetry() {
                    shareDispatcher?.showRetryDialog(this@ShareRecordActivity)
                }
            })
            // finish runs first, so MainActivity is started with CLEAR_TOP before the playback
            // deep link is opened.
            mTvUploadSuccessBtn.setOnClickListener {
                finish()
                UrlRouter.openUrl(this, DeepLinks.BUILDER.getPlayRecordingUrl(mMyRecordings?.recordingId, mMyRecordings?.recordingUserId))
            }
        }
        mTvRankButton.setOnClickListener {
            ShareTracker.trackStrongShare()
            mMyRecordings?.let {
                UrlRouter.openUrl(this, DeepLinks.BUILDER.getSongDetailUrl(it.songId, it.songName))
            }
        }

        loadSongCover(mMyRecordings)
        // The rank card is drawn at once from ShareHelper2's cached data, where null hides it, and
        // redrawn when ShareHelper emits. Stream errors are ignored, so the first rendering stays.
        updateRank(ShareHelper2.getShareData()?.shareRecordingRankModel)
        addDisposable(ShareHelper.getShareData().subscribe({
            updateRank(it.shareRecordingRankModel)
            mShareHolder.bindShareData(it)
        }, {
            //do nothing
        }))

        fetchSoloJumpInfo()
        mMyRecordings?.apply {
            mPartyRecommendLay.setTip(R.string.post_songs_recommend_party)
            // The "4" argument is passed as it stands.
            mPartyRecommendLay.loadRecommend(songId, "4", songName)
            mLiveRecommendLay.setPage("recording_result_succeed")
            mLiveRecommendLay.loadRecommend()
        }

        ShareTracker.logShowRecording(mMyRecordings?.recordingId, mMyRecordings?.mediaType)

        // An ad is requested only when the placement has a config and that config yields a random
        // unit.
        NativeAdManager.apply {
            findAdConfig(adPlacement)?.let { config ->
                adConfig = config
                adConfig?.randomAdUnit?.let { unit ->
                    loadAd(unit, adPlacement, resolveAdType(adConfig!!), object : NativeAdCallback {
                        override fun onLoaded(result: NativeAdHolder) {
                            result.getAdBean()?.let { adBean ->
                                mAdView.onCloseListener = (object : BaseAdView.OnCloseListener { override fun onClose() {} })
                                mAdView.mMuteListener = (object : BaseAdView.MuteListener { override fun onMute(mute: Boolean) {} })
                                mAdView.bindAd(adBean)
                                // An impression is tracked only after a bean is actually bound to
                                // the view.
                                NativeAdTracker.trackImpression(NativeAdPage.RECORDING_FINISH_PAGE.key, adBean.adUnitId, adBean.showIndex)
                            }
                        }
                    }, 1, object : AdLoadInterrupter{
                        // For VIP users this returns true, which is the signal that lets
                        // NativeAdManager interrupt the load.
                        override fun isInterruptAdLoad(): Boolean {
                            return UserManager.isVip()
                        }

                    })
                }
            }
        }
    }

    /**
     * Skipped when the activity is already finishing or destroyed; otherwise the cover gets 2dp
     * rounded corners and the placeholder on error.
     */
    private fun loadSongCover(recording: Recording?) {
        if (!ActivityUtils.isActivityFinishedOrDestroyed(this)) {
            ImageLoader2.with(this).load(recording?.coverUrl)
                    .transform(RoundedCorners(DensityUtils.dip2px(2f)))
                    .placeholder(R.drawable.song_place_holder)
                    .error(R.drawable.song_place_holder)
                    .centerCrop()
                    .into(mIvRankCover)
        }
    }

    /**
     * Hides the card for null. An empty title or content keeps the text already in the view.
     * reportStrongShare runs on each non-null model, so it runs twice when both the cached data
     * and the stream provide one.
     */
    private fun updateRank(rankModel: ShareRecordingRankModel?) {
        if (rankModel == null) {
            mRankParent.visibility = View.GONE
            return
        }
        mRankParent.visibility = View.VISIBLE
        if (!rankModel.title.isNullOrEmpty()) {
            mTvRankTitle.text = rankModel.title
        }
        if (!rankModel.content.isNullOrEmpty()) {
            mTvRankMessage.text = rankModel.content
        }
        ShareTracker.reportStrongShare()
    }

    private fun setupListeners() {
        mIvClose.setOnClickListener { finish() }
        mTvDone.setOnClickListener { finish() }

        // The blurred-style background uses the same cover URL, with AvatarBorderTransform given
        // 50 and 4 as they stand.
        ImageLoader2.with(this).load(mMyRecordings?.coverUrl).error(R.drawable.song_place_holder).transform(AvatarBorderTransform(this, 50, 4)).into(mBackgroundImg)

        //Grade
        updateGrade()

        fetchShareInfo()

        placeholder()
    }

    /**
     * Shows the family fragment in place of the follow card; commitAllowingStateLoss keeps the add
     * from throwing if the activity state has already been saved.
     */
    override fun showRecommendFamily(recommendFamily: ShareRecommendFamilyModel?) {
        mLytFamily.visibility = View.VISIBLE
        mLytFollow.visibility = View.GONE
        // Video and audio recordings currently use the same fragment setup
        val recommendFamilyFragment = if (MediaTypeUtils.isVideo(publishRecord?.mediaType)) {
            ShareRecommendFamilyFragment.newInstance(recommendFamily, true)
        } else {
            ShareRecommendFamilyFragment.newInstance(recommendFamily, true)
        }

        supportFragmentManager
                .beginTransaction()
                .add(R.id.lyt_recommend_family, recommendFamilyFragment)
                .commitAllowingStateLoss()
    }

    /**
     * The presenter's user result goes to bindUser, which may leave the follow card hidden.
     */
    override fun showUser(user: UserModel?) {
        bindUser(user)
    }

    /**
     * The presenter is given the intent extras before it is used, so fetchShareInfo can rely on
     * them.
     */
    override fun createPresenter(): SharePresenter = SharePresenterImpl().also { it.buildIntentExtra(intent) }

    /**
     * Back press routes through finish, so it also reopens MainActivity.
     */
    override fun onBackPressed() {
        finish()
    }

    override fun onDestroy() {
        if (shareDispatcher != null) {
            shareDispatcher?.release()
            shareDispatcher = null
        }

        // Ad loads are removed only when the ad view is visible.
        if (mAdView.visibility == View.VISIBLE) {
            cancelAdLoads()
        }
        super.onDestroy()
    }

    /**
     * Also used as the follow source in bindUser and as the page name handed to
     * UploadShareController.
     */
    fun pageName() = "strongshare"

    override fun getPageName() = pageName()

    /**
     * If canShare returns exactly false, the controller's dialog is shown instead. A true or a
     * null result, as when shareDispatcher is null, shares directly and sets hasShared. Example:
     * with no controller, null == false is false, so the share goes ahead.
     */
    override fun onShareItemClicked(model: ShareItemModel) {
        mMyRecordings?.let { recording ->
            if (!TextUtils.isEmpty(recording.recordingId)) {
                if (shareDispatcher?.canShare(model) == false) {
                    shareDispatcher?.showShareDialog(model, this)
                } else {
                    val params = ShareHelper2.buildCurrentRecordShareParams(mMyRecordings!!)
                    ShareHelper4.shareRecording(this,
                            mMyRecordings?.recordingId!!,
                            model.typeId,
                            params)
                    hasShared = true

                    ShareTracker.logClickRecording(mMyRecordings?.recordingId, model.shareTypeName, mMyRecordings?.mediaType)

                }

            }
        }
    }

    /**
     * The original-song card is shown only when the response sets isShow; errors are swallowed, so
     * the card keeps its layout visibility.
     */
    private fun fetchSoloJumpInfo() {
        addDisposable(QuasaToApplication.getApplicationComponent().api.fetchSoloJumpInfo(mMyRecordings?.songId, "share")
                .subscribe({ model ->
                    if (model.isShow) {
                        mVOrginalSongCard.visibility = View.VISIBLE
                        ImageLoader2.with(this)
                                .load(mMyRecordings?.coverUrl)
                                .transform(RoundedCorners(DensityUtils.dip2px(2f)))
                                .placeholder(R.drawable.song_place_holder)
                                .error(R.drawable.song_place_holder)
                                .centerCrop()
                                .into(mIvOrginalSongCover)
                        mTvOrginalSongReason.text = getString(R.string.jump_solo_reason_share, mMyRecordings?.songName)
                        mTvOrginalSongOperation.setOnClickListener {
                            SoloJumpHelper.openSoloOrWeb(this@ShareRecordActivity, model.h5Link, model.deepLink)
                        }
                    }
                }, { }))
    }

    private fun fetchShareInfo() {
        presenter.fetchShareInfo(mMyRecordings?.recordingId)
    }

    /**
     * Shows the follow card only for a non-null user who is not followed and is not the current
     * user; otherwise the views are left as they are.
     */
    private fun bindUser(user: UserModel?) {
        if (user != null && !user.isFollowed && !UserManager.isMe(user.userID)) {
            mLytFamily.visibility = View.GONE
            mLytFollow.visibility = View.VISIBLE

            mFollowTitle.text = ResourceUtils.getString(R.string.share_follow_card_title, user.name)
            mFollowUserName.apply {
                setNameMaxWidth(240f)
                setName(user.name)
                updateLights(user.userLevel, user.vipLevel, null, false, user.tailLightEntry, null, null)
                setLevelClickable(false)
                setVipLevelClickable(false)
                setNameLytGravity(Gravity.CENTER_HORIZONTAL)
                setOnClickListener { ProfileNavigator.openProfile(this@ShareRecordActivity, user.userID, null as LogRecordBean?) }
            }
            mFollowUserAvater.apply {
                setAvatar(user.avatar)
                setOnClickListener { ProfileNavigator.openProfile(this@ShareRecordActivity, user.userID, null as LogRecordBean?) }
                if (user.verifiedInfo != null) {
                    setVerifiedType(user.verifiedInfo?.verifiedType)
                } else {
                    hideVerifiedIcon()
                }
            }
            updateFollowButton(false, mFollowBtn)
            mFollowBtn.listener = (object : QuasaToButton.ClickListener {
                override fun onClick(view: View) {
                    // A null userID makes the click do nothing.
                    user.userID?.let { userId ->
                        if (!NetworkUtils.isNetworkConnected()) {
                            showToastResId(R.string.no_network_connection)
                        } else {
                            // The button is switched to the followed, unclickable state before the
                            // request, so repeat taps are blocked while it is in flight. Success
                            // animates the card away over 250, while an error restores the button
                            // and shows a toast.
                            updateFollowButton(true, mFollowBtn)
                            addDisposable(UserManager.follow(pageName(), userId)
                                    .subscribe({
                                        mLytFollow.animateHide(mLytFollow.height, 250, null)
                                        showToastResId(R.string.follow_success)
                                    }, {
                                        updateFollowButton(false, mFollowBtn)
                                        showToastResId(R.string.network_error)
                                    }, {}))
                        }
                    }
                }
            })
        }
    }

    /**
     * true gives the "FOLLOWING" text with clicks disabled; false gives "FOLLOW" with clicks
     * enabled.
     */
    private fun updateFollowButton(isFollowed: Boolean, button: QuasaToButton) {
        if (isFollowed) {
            button.setText(ResourceUtils.getString(R.string.FOLLOWING))
            button.setClickAble(false)
        } else {
            button.setText(ResourceUtils.getString(R.string.FOLLOW))
            button.setClickAble(true)
        }
    }

    /**
     * Example: "A+" picks icon_grade_a_plus and gradeAPlusTip. Any unknown grade calls
     * showRandomTitle and leaves gradeId at -1, so the block below is skipped.
     */
    private fun updateGrade() {
        var gradeId = -1
        var betterThan: String? = ""
        when (grade) {
            "A++" -> {
                gradeId = R.drawable.icon_grade_a_plusplus
                betterThan = ShareGradeTips.gradeAPlusPlusTip()
            }
            "A+" -> {
                gradeId = R.drawable.icon_grade_a_plus
                betterThan = ShareGradeTips.gradeAPlusTip()
            }
            "A" -> {
                gradeId = R.drawable.recorderlib_icon_grade_a
                betterThan = ShareGradeTips.gradeATip()
            }
            else -> {
                showRandomTitle()
            }
        }

        // With an empty tip the grade views keep whatever state the layout gave them.
        if (gradeId != -1 && !TextUtils.isEmpty(betterThan)) {
            mIvGrade.visibility = View.VISIBLE
            mTvBetterThan.visibility = View.VISIBLE
            mTvNoGrade.visibility = View.GONE

            mIvGrade.setImageResource(gradeId)
            mTvBetterThan.text = ResourceUtils.getString(R.string.share_recording_grade_tip, betterThan)
        }
    }

    private fun showRandomTitle() {
        mIvGrade.visibility = View.GONE
        mTvBetterThan.visibility = View.GONE
        mTvNoGrade.visibility = View.VISIBLE
        // nextInt(3) returns 0 to 2, so the string array needs at least three entries.
        mTvNoGrade.text = ResourceUtils.getStringArray(R.array.share_recording_title)[Random().nextInt(3)]
    }

    /**
     * The close is logged before super.finish. MainActivity is then started with CLEAR_TOP and the
     * "publish_record" action, carrying publishRecord, which may be null.
     */
    override fun finish() {
        ShareTracker.logCloseShare(hasShared)
        super.finish()
        val publishIntent = Intent(this, MainActivity::class.java)
        publishIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        publishIntent.action = "publish_record"
        publishIntent.putExtra("publish_event", publishRecord)
        startActivity(publishIntent)
    }

    /**
     * Every unit id in the config is removed for this placement, with a null id sent as an empty
     * string.
     */
    private fun cancelAdLoads() {
        adConfig?.adUnitIds?.forEach { adItemBean ->
            NativeAdManager.removeAd(adItemBean.id.orEmpty(), adPlacement)
        }
    }

    private fun placeholder(){
    }
}
