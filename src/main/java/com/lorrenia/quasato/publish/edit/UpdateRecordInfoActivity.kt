/*
 * Edits a recording's cover, description, hashtags, location and mentions before publishing,
 * acting as View2 of an MVP contract with RecordingPublishPresenter. Every click is forwarded to
 * the presenter, which calls back into showHashtag, showLocation, publishRecording,
 * onChorusInviteDone, onRecordingSavedDraft or finishPublish. onCreate must give the presenter the
 * intent before asking canPublish. It then builds the layout and hands the cover fragment to the
 * presenter as its cover source. The description counter marks counts above 280.
 */
package com.lorrenia.quasato.publish.edit

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.lorrenia.common.location.LocationInfo
import com.lorrenia.common.view.STProgress
import com.lorrenia.framework.fragment.mvp.BaseMvpActivity
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.rx.RxCache
import com.lorrenia.framework.utils.ext.ActivityUtils
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.quasato.R
import com.lorrenia.quasato.config.PromotionIntentHandler
import com.lorrenia.quasato.general.bean.PublishRecordBean
import com.lorrenia.quasato.general.view.hashtag.HashTagUtils
import com.lorrenia.quasato.lofter.composer.text.TextLengthUtils
import com.lorrenia.quasato.publish.edit.cover.PublishCoverFragment
import com.lorrenia.quasato.util.ProfileNavigator
import io.reactivex.Observable
import io.reactivex.observers.DisposableObserver
import java.util.concurrent.Callable

class UpdateRecordInfoActivity : BaseMvpActivity<PublishEditContract.Presenter, PublishEditContract.View2>(), PublishEditContract.View2 {

    companion object {
        /**
         * The whole intent goes to the presenter in onCreate; this activity itself reads only
         * "bean".
         */
        fun start(context: Context, isChorusInvite: Boolean, recordingId: String, publishRecordBean: PublishRecordBean) {
            val intent = Intent(context, UpdateRecordInfoActivity::class.java)
            intent.putExtra("isChorusInvite", isChorusInvite)
            intent.putExtra("recordingId", recordingId)
            intent.putExtra("bean", publishRecordBean)
            context.startActivity(intent)
        }
    }

    /**
     * Set by showCoverFragment and null before it runs.
     */
    private var recordFragment: PublishCoverFragment? = null

    private val mTvContent: TextView by bindView(R.id.tv_content_activity_update_record_info)
    private val mTvLocation: TextView by bindView(R.id.tv_location)
    private val mIvAt: ImageView by bindView(R.id.tv_at_desc_activity_update_record_follow)
    private val mIvHashTag: ImageView by bindView(R.id.tv_at_desc_activity_update_record_hashtag)
    private val mTvWordCount: TextView by bindView(R.id.tv_word_count_desc_activity_update_record_info)
    private val mRlDesc: RelativeLayout by bindView(R.id.rl_desc_activity_update_record_info)
    private val mTvDone: TextView by bindView(R.id.tv_done_activity_update_record_info)

    /**
     * Lazy, so the progress dialog is built on the first showLoading or hideLoading call.
     */
    private val mSTProgress: STProgress by lazy {
        STProgress(this)
    }

    override fun createPresenter(): PublishEditContract.Presenter = RecordingPublishPresenter()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On a false canPublish the activity finishes before setContentView, so no bindView view
        // is ever touched.
        presenter.setIntent(intent)
        /* 数据不够，直接finish*/
        if (!presenter.canPublish()) {
            finish()
            return
        }
        setContentView(R.layout.activity_update_record_info)
        bindClickListeners()
        showCoverFragment(intent)
        // commit() is asynchronous, so the fragment given to the presenter may not be attached
        // yet.
        recordFragment?.let { presenter.setCoverSource(it) }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result is forwarded, and the presenter tells them apart by requestCode.
        presenter.onActivityResult(requestCode, resultCode, data)
    }

    override fun onDestroy() {
        hideLoading()
        /*退出清除默认的hashtag */
        PromotionIntentHandler.defaultHashtag = ""
        super.onDestroy()
    }

    override fun getPageName(): String {
        return "edit"
    }

    private fun bindClickListeners() {
        // Each control only forwards to the presenter along with this activity; what happens next
        // is decided there.
        mTvLocation.setOnClickListener { presenter.onLocationClick(this) }
        mIvAt.setOnClickListener { presenter.onPageResume(this) }
        mIvHashTag.setOnClickListener { presenter.onHashtagPageResume(this) }
        mTvDone.setOnClickListener {
            presenter.submit()
        }
        mRlDesc.setOnClickListener {
            presenter.onPageLeave(this)
        }
        // The counter shows 0 against 280 before any text arrives.
        updateWordCountText(0)

    }


    private fun showCoverFragment(intent: Intent?) {
        val publishBean = intent?.getParcelableExtra<PublishRecordBean>("bean")
        val fragment = PublishCoverFragment.newInstance(publishBean)
        this.supportFragmentManager.beginTransaction()
                .replace(R.id.update_cover_content, fragment)
                .commit()
        recordFragment = fragment
    }

    override fun showHashtag(text: CharSequence?) {
        // Errors and completion are ignored, so a failed parse leaves the text and the count
        // unchanged.
        val observer = object : DisposableObserver<Pair<SpannableStringBuilder, Int>>() {
            override fun onNext(t: Pair<SpannableStringBuilder, Int>) {
                mTvContent.text = t.first
                updateWordCountText(t.second)
            }

            override fun onComplete() {
            }

            override fun onError(e: Throwable) {
            }
        }
        // Parsing and counting run together inside the callable, where the composed transformer
        // schedules them, and arrive as one pair of styled text and its length. The length comes
        // from TextLengthUtils on the styled text, not from its plain character count.
        Observable.fromCallable(Callable<Pair<SpannableStringBuilder, Int>> {
            var stringBuilder = SpannableStringBuilder(HashTagUtils.parse(text, this@UpdateRecordInfoActivity,
                    HashTagUtils.STYLE_NORMAL, HashTagUtils.STYLE_PRESSED))
            Pair(stringBuilder, TextLengthUtils.getTextLength(stringBuilder))
        })
                .compose(RxCache.passThroughTransformer())
                .subscribe(observer)
        addDisposable(observer)
    }

    private fun updateWordCountText(count: Int) {
        val text = ResourceUtils.getString(R.string.select_hashtag_act_text_count, count, 280)
        val wordString = SpannableString(text)
        // Only counts above 280 are coloured. For count 300, the span covers the text before the
        // first '/', while 280 itself stays plain.
        if (count > 280) {
            val colorSpan = ForegroundColorSpan(ResourceUtils.getColor(R.color.common_base_color))
            wordString.setSpan(colorSpan, 0, text.indexOf('/'), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            mTvWordCount.text = wordString
        } else {
            mTvWordCount.text = text
        }
    }

    override fun showLocation(location: LocationInfo?) {
        // A null location clears the text and shows the white icon; any location shows its name
        // and the red icon.
        mTvLocation.text = location?.name ?: ""
        mTvLocation.setCompoundDrawablesWithIntrinsicBounds(
                if (location == null) R.drawable.icon_location_white else R.drawable.icon_location_red,
                0, 0, 0)
    }

    override fun showLoading() {
        // The dialog shows only while ActivityUtils reports the activity active. hideLoading has
        // no such check.
        if (ActivityUtils.isActivityActive(this))
            mSTProgress.show()
    }

    override fun hideLoading() {
        mSTProgress.dismiss()
    }

    override fun publishRecording(topicId: String?, coverPath: String?, content: String?, mentions: String?, extraYear: Int, geo: Boolean, atMe: Boolean) {
        // This only starts the upload service; closing the screen is left to finishPublish.
        UploadRecordingCoverService.start(this, topicId, coverPath, content, mentions, extraYear, geo, atMe)
    }

    override fun onChorusInviteDone(topicId: String?, record: PublishRecordBean?) {
        ProfileNavigator.launchChorusInvite(this, topicId, record)
    }

    override fun onRecordingSavedDraft(coverPath: String?, record: PublishRecordBean?) {
        ProfileNavigator.launchRecordingDraft(this, coverPath, record)
    }


    override fun finishPublish() {
        finish()
    }

    override fun onBackPressed() {
        // super is not called, so back closes nothing by itself. The presenter decides, for
        // example by calling finishPublish.
        presenter.onBackPressed()
    }


}
