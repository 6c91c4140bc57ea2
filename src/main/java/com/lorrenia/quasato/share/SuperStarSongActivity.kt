/*
 * Shows the result screen after a recording is published for an event. It reads the event and
 * publish data from the launching intent and looks up the recording, closing at once if either is
 * missing. It then fills in a grade badge, the cover and event images, the title, the description
 * and a grid of share channels. When the event has type 1 and a non-empty award list, award tiles
 * are shown and Instagram and Facebook move to the front of the channels. Share taps go through an
 * upload controller built in setupViews. The done, close, back and upload-success actions all call
 * finish, which also relaunches MainActivity with the publish record.
 */
package com.lorrenia.quasato.share

import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.text.Html
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.lorrenia.framework.fragment.BaseActivity
import com.lorrenia.framework.utils.DeepLinks
import com.lorrenia.framework.utils.DensityUtils
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.UrlRouter
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.quasato.R
import com.lorrenia.quasato.Recording
import com.lorrenia.quasato.activity.MainActivity
import com.lorrenia.quasato.bean.RecordingActivityBean
import com.lorrenia.quasato.general.bean.PublishRecordBean
import com.lorrenia.quasato.general.manager.RecordingManager
import com.lorrenia.quasato.general.view.RoundProgressBar
import com.lorrenia.quasato.general.view.transform.AvatarBorderTransform
import com.lorrenia.quasato.publish.upload.UploadState
import com.lorrenia.quasato.share.model.ShareType
import com.lorrenia.quasato.share.ui.ShareItemModel
import com.lorrenia.quasato.share.ui.ShareRecordGridLayout
import java.util.Random

class SuperStarSongActivity : BaseActivity() {

    /**
     * Set from the recording in loadIntentData. Null, empty or unknown values fall through to the
     * random title in bindGradeBadge.
     */
    private var grade: String? = ""

    private val backgroundImg: ImageView by bindView(R.id.share_bg_img)
    private val ivClose: ImageView by bindView(R.id.iv_close)
    private val tvDone: TextView by bindView(R.id.tv_done)
    private val tvNoGrade: TextView by bindView(R.id.tv_no_grade)
    private val ivGrade: ImageView by bindView(R.id.iv_grade)
    private val tvBetterThan: TextView by bindView(R.id.tv_better_than)
    private val ivProfile: ImageView by bindView(R.id.iv_profile)
    private val tvTitle: TextView by bindView(R.id.tv_title)
    private val tvMessage: TextView by bindView(R.id.tv_message)
    private val tvUploadVideo: TextView by bindView(R.id.tv_upload_video)
    private val tvPlayShare: TextView by bindView(R.id.play_share_text)
    private val tvPlayShareInfo: TextView by bindView(R.id.play_share_info)
    private val pbUploadVideo: RoundProgressBar by bindView(R.id.pb_upload_video)
    private val tvUploadTip: TextView by bindView(R.id.tv_uploading_tip)
    private val tvUploadSuccessBtn: TextView by bindView(R.id.tv_uplpad_success_btn)
    private val ivShareArrow: View by bindView(R.id.iv_arrow)
    private val llTipGift: LinearLayout by bindView(R.id.ll_tip_gift)
    private val rlStarCollabLine: RelativeLayout by bindView(R.id.rl_star_collab_line)
    private val shareAppContainer: ShareRecordGridLayout by bindView(R.id.rv_share_apps)
    private var recording: Recording? = null
    /**
     * Created only once a recording is found. It is null before setupViews and after onDestroy, so
     * the click handler checks it before use.
     */
    private var shareHelper: UploadShareController? = null
    private var activityBean: RecordingActivityBean? = null
    /**
     * May be null; it is handed unchanged to MainActivity in finish.
     */
    private var publishRecord: PublishRecordBean? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_super_starsong)
        // loadIntentData also calls setupViews, so the views are bound only when the intent data
        // checks pass.
        loadIntentData()
    }

    private fun loadIntentData() {
        activityBean = intent.getParcelableExtra("activity_infor")
        publishRecord = intent.getParcelableExtra("bean")

        // The overridden finish still relaunches MainActivity, even on this early exit.
        if (activityBean == null) {
            finish()
            return
        }
        // Any exception from the lookup, such as one caused by a missing id extra, is treated the
        // same as a recording that is not found.
        recording = try {
            RecordingManager.getInstance().getRecording(intent.getStringExtra("id"))
        } catch (ignored: Exception) {
            null
        }
        if (recording == null) {
            finish()
            return
        }
        grade = recording?.getGrade()

        // Skipped when the recording id is null or empty.
        recording?.getRecordingId()?.takeIf { it.isNotEmpty() }?.apply { ShareHelper2.loadShareInfo(this) }


        setupViews()
    }

    private fun setupViews() {
        tvDone.setOnClickListener { finish() }
        ivClose.setOnClickListener { finish() }
        bindGradeBadge()
        ImageLoader2.with(this@SuperStarSongActivity)
                .load(recording?.getCoverImage())
                .error(R.drawable.song_place_holder)
                .transform(AvatarBorderTransform(this, 50, 4))
                .into(backgroundImg)


        ImageLoader2.with(this@SuperStarSongActivity).load(activityBean?.activityRecord?.imgUrl)
                .transform(RoundedCorners(DensityUtils.dip2px(2f)))
                .placeholder(R.drawable.song_place_holder)
                .error(R.drawable.song_place_holder)
                .dontAnimate()
                .into(ivProfile)
        tvTitle.text = activityBean?.activityRecord?.title
        tvMessage.text = activityBean?.activityRecord?.desc
        ivShareArrow.visibility = View.GONE
        // The recording's public flag drives the filtering; a null flag counts as not public.
        val shareItems = ShareHelper.filterFriendsAndInApp(recording?.isPublic() ?: false, false, ShareHelper2.getShareChannels().toMutableList())


        // The award layout needs both event type 1 and at least one award. Otherwise the info text
        // goes to tvPlayShareInfo instead of tvPlayShare.
        if (activityBean?.activityRecord?.activityType == 1 && !activityBean!!.activityRecord!!.awards.isNullOrEmpty()) {
            rlStarCollabLine.visibility = View.VISIBLE
            llTipGift.visibility = View.VISIBLE
            tvPlayShareInfo.visibility = View.GONE
            if (!activityBean?.activityRecord?.info.isNullOrEmpty()) {
                // Renders the info markup. When info is empty, tvPlayShare keeps whatever text the
                // layout gives it.
                tvPlayShare.text = Html.fromHtml(activityBean?.activityRecord?.info)
            }
            val items = mutableListOf<ShareItemModel>()
            var insta: ShareItemModel? = null
            var fb: ShareItemModel? = null
            // Example: channels [WhatsApp, Facebook, Instagram, Line] give items [WhatsApp, Line],
            // which becomes [Instagram, Facebook, WhatsApp, Line] after the two inserts below.
            for (item in shareItems) {
                when {
                    // If a channel type appears more than once, only its last entry is kept, and
                    // the earlier ones are dropped.
                    item.typeId == ShareType.TYPE_INSTAGRAM.typeId -> insta = item
                    item.typeId == ShareType.TYPE_FACEBOOK.typeId -> fb = item
                    else -> items.add(item)
                }
            }
            // Instagram first, then Facebook, then the remaining channels
            fb?.apply { items.add(0, this) }
            insta?.apply { items.add(0, this) }
            bindGiftViews()
            shareAppContainer.setShareItems(items)
        } else {

            if (!activityBean?.activityRecord?.info.isNullOrEmpty()) {
                tvPlayShareInfo.text = Html.fromHtml(activityBean?.activityRecord?.info)
                tvPlayShareInfo.visibility = View.VISIBLE
            } else {
                tvPlayShareInfo.visibility = View.GONE
            }
            llTipGift.visibility = View.GONE
            rlStarCollabLine.visibility = View.GONE
            shareAppContainer.setShareItems(shareItems)
        }

        // Taps are ignored when the recording has no id. If the controller reports that the item
        // cannot be shared yet, its dialog is shown instead, and nothing is shared or logged.
        shareAppContainer.mShareItemListener = (object : ShareRecordGridLayout.ShareItemListener {
            override fun onShareItemClicked(item: ShareItemModel) {
                recording?.run {
                    if (TextUtils.isEmpty(getRecordingId()))
                        return@run
                    if (shareHelper != null && !shareHelper!!.canShare(item)) {
                        shareHelper?.showShareDialog(item, this@SuperStarSongActivity)
                        return@run
                    }

                    val params = ShareHelper2.buildCurrentRecordShareParams(this)
                    // The non-null assertion relies on the empty-id check at the top of this
                    // handler.
                    ShareHelper4.shareRecording(this@SuperStarSongActivity, getRecordingId()!!, item.typeId, params)

                    ShareTracker.logClickRecording(getRecordingId(), item.getShareTag(), getMediaType())

                }
            }
        })

        // The recording is non-null here because loadIntentData returns early otherwise. The
        // controller gets the upload views, the share grid and the source name.
        recording?.let { r ->
            shareHelper = UploadShareController(tvUploadVideo,
                    tvUploadTip,
                    tvUploadSuccessBtn,
                    pbUploadVideo,
                    shareAppContainer,
                    r,
                    getSourceName()
            )
            // Finished uploads need no action on this screen; retries open the controller's retry
            // dialog.
            shareHelper?.setUploadShareListener(object : UploadShareController.UploadShareListener {
                override fun onUploadFinished(totalTime: Long, state: UploadState?) {

                }

                override fun onRetry() {
                    shareHelper?.showRetryDialog(this@SuperStarSongActivity)
                }

            })
            shareHelper?.keepUploading = true
            // finish runs first, so MainActivity is started before the deep link opens playback
            // with comments.
            tvUploadSuccessBtn.setOnClickListener {
                finish()
                UrlRouter.openUrlForResult(this, DeepLinks.BUILDER.getPlayRecordingWithCommentUrl(recording?.getRecordingId(), recording?.getSmId()));
            }
        }

    }

    private fun bindGiftViews() {
        // Every tile is hidden first, so slots without an award stay invisible but still take up
        // layout space.
        for (i in 0 until llTipGift.childCount) {
            llTipGift.getChildAt(i).visibility = View.INVISIBLE
        }
        activityBean?.activityRecord?.awards?.run {
            // The list is capped at the number of tiles. Example: 5 awards and 3 tiles give
            // subList(0, 3); 2 awards show two tiles and leave the third invisible. Each tile must
            // contain iv_gift and tv_gift.
            val list = subList(0, if (size > llTipGift.childCount) llTipGift.childCount else size)
            for (i in 0 until list.size) {
                val awards = list[i]
                val giftView = llTipGift.getChildAt(i)
                ImageLoader2.with(this@SuperStarSongActivity).load(awards.imgUrl)
                        .transform(RoundedCorners(DensityUtils.dip2px(2f)))
                        .placeholder(R.drawable.song_place_holder)
                        .error(R.drawable.song_place_holder)
                        .dontAnimate()
                        .into(giftView.findViewById<ImageView>(R.id.iv_gift))
                giftView.findViewById<TextView>(R.id.tv_gift).text = awards.text
                giftView.visibility = View.VISIBLE
            }
        }
    }


    /**
     * Releases the controller and drops the reference so the closed activity is no longer held.
     */
    override fun onDestroy() {
        super.onDestroy()
        shareHelper?.run {
            release()
            shareHelper = null
        }
    }

    override fun finish() {
        super.finish()
        // CLEAR_TOP brings an existing MainActivity forward instead of stacking a new one, with
        // action publish_record. The cast picks the Parcelable overload of putExtra, so a null
        // record is passed as null.
        val intent = Intent(this, MainActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        intent.action = "publish_record"
        intent.putExtra("publish_event", publishRecord as Parcelable?)
        this.startActivity(intent)
    }

    override fun onBackPressed() {
        // Routes back presses through finish so that MainActivity is relaunched.
        finish()
    }

    //////////////
    /// grade ///
    ////////////

    private fun bindGradeBadge() {
        // -1 means no badge. The badge is shown only when both a drawable and a percent are set;
        // otherwise the layout defaults stay, unless the random title has run.
        var resId = -1
        var supassPercent = ""
        // Each grade string maps to its own drawable and its own ShareParams2 percent; the matches
        // are exact and case-sensitive.
        when (grade) {
            "A" -> {
                resId = R.drawable.recorderlib_icon_grade_a
                supassPercent = ShareParams2.progressLow
            }
            "A+" -> {
                resId = R.drawable.icon_grade_a_plus
                supassPercent = ShareParams2.progressMid
            }
            "A++" -> {
                resId = R.drawable.icon_grade_a_plusplus
                supassPercent = ShareParams2.progressHigh

            }
            else -> {
                showRandomTitle()
            }
        }
        if (resId != -1 && !TextUtils.isEmpty(supassPercent)) {
            ivGrade.visibility = View.VISIBLE
            tvBetterThan.visibility = View.VISIBLE
            tvNoGrade.visibility = View.GONE
            ivGrade.setImageResource(resId)
            tvBetterThan.text = ResourceUtils.getString(R.string.share_recording_grade_tip, supassPercent)
        }

    }

    private fun showRandomTitle() {
        ivGrade.visibility = View.GONE
        tvBetterThan.visibility = View.GONE
        tvNoGrade.visibility = View.VISIBLE
        // Picks one of the first three entries at random, so the string array must have at least
        // three entries.
        tvNoGrade.text = ResourceUtils.getStringArray(R.array.share_recording_title)[Random().nextInt(3)]
    }

    /**
     * Also passed to UploadShareController as its source name.
     */
    override fun getSourceName(): String = "activity_share"

    companion object {
    }
}
