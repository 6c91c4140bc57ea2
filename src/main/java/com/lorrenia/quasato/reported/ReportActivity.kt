/*
 * Builds the report screen from four inputs: server-provided reasons shown as checkboxes, a
 * free-text description, a four-column grid of cropped screenshots, and, for report types 4 and 5,
 * a picker for chat evidence. Checked reasons go into selectedReasonIds. Images come back through
 * onActivityResult as gallery or camera picks, which are cropped and appended to shotPaths. Chat
 * selections are stored in the presenter. After each change, refreshSubmitState recolors the
 * submit button. Submitting, image picking and reason loading are handed to the presenter.
 */
package com.lorrenia.quasato.reported

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.theartofdev.edmodo.cropper.CropImage
import com.lorrenia.common.view.STProgress
import com.lorrenia.framework.fragment.mvp.BaseMvpActivity
import com.lorrenia.framework.preferences.AppPreferences
import com.lorrenia.framework.utils.FileUtils
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.framework.utils.ext.setBackgroundColorID
import com.lorrenia.framework.utils.keyboard.KeyboardUtils
import com.lorrenia.quasato.R
import com.lorrenia.quasato.chatinterfacelib.ChatIdUtils
import com.lorrenia.quasato.chatinterfacelib.ChatServiceFacade
import com.lorrenia.quasato.chatinterfacelib.bean.ChatSelectBean
import com.lorrenia.quasato.ktvinterfacelib.KtvFragmentProvider

/**
 * 举报
 */
class ReportActivity : BaseMvpActivity<ReportContract.ReportPresenter, ReportContract.ReportView>(),
    ReportContract.ReportView {

    /**
     * Ids of the reasons currently checked; only setReasonSelected changes this list, and
     * refreshSubmitState reads it.
     */
    val selectedReasonIds = mutableListOf<Int>()
    val backIv: ImageView by bindView(R.id.back_iv)
    val titleTv: TextView by bindView(R.id.title_tv)
    private val tvMessageCount: TextView by bindView(R.id.tv_message_count)
    val searchIv: ImageView by bindView(R.id.search_iv)
    private val reportSelectChatItem: View by bindView(R.id.report_ll_select_chat_item)
    private val reportIvTipChat: View by bindView(R.id.report_iv_tip_chat)
    private val reportLlImage: View by bindView(R.id.report_ll_image)
    val mEtDesc: EditText by bindView(R.id.tv_report_des)
    val mTvDesHint: TextView by bindView(R.id.tv_report_des_hint)
    private val mShotRecyView: RecyclerView by bindView(R.id.rcy_report_shot)
    private val mSubmitTv: TextView by bindView(R.id.report_submit)
    private val mShotTitle: TextView by bindView(R.id.report_shot_title)
    private val mReasonContainer: LinearLayout by bindView(R.id.lyt_reason_list)
    /**
     * Paths of cropped screenshots. This list is given to mAdapter, so each add or removal here is
     * followed by notifyDataSetChanged and a title refresh.
     */
    val shotPaths: MutableList<String> = ArrayList()
    val mAdapter: ReportShotAdapter by lazy {
        ReportShotAdapter(this, presenter, shotPaths)
    }

    val mBrowseFragmentContain: RelativeLayout by bindView(R.id.browser_fragment)
    /**
     * Intent extras are read once, on first use. A missing report_type counts as 1 and missing
     * strings as empty, so isShareMode is false unless 4 or 5 is passed.
     */
    val reportType by lazy { intent.getIntExtra("report_type", 1) }
    val reportSource by lazy { intent.getStringExtra("id") ?: "" }
    val smId by lazy { intent.getStringExtra("tweet_id") ?: "" }
    val recordingId by lazy { intent.getStringExtra("recording_id") ?: "" }
    val smType by lazy { intent.getStringExtra("sm_type") ?: "" }
    val isGroup by lazy { intent.getBooleanExtra("report_is_group", false) }
    val reportSourceGrade by lazy { intent.getIntExtra("report_content_grade", 0) }
    private var keyboardHandler: KeyboardUtils.FullScreenKeyboardHandler? = null
    private val mStprogress by lazy { STProgress(this) }

    override fun createPresenter(): ReportContract.ReportPresenter {
        return ReportPresenterImpl(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_report)
        // keyboardHandler stays null below API 18, which is why onDestroy checks it before
        // detaching.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            keyboardHandler =
                KeyboardUtils.createFullScreenHandler(this)
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val window = window
            //设置导航栏颜色
            window.navigationBarColor = resources.getColor(R.color.white_fa)
        }
        setupViews()
        setupRecycler()
        // Share mode starts gray with a message count of zero because it needs chat evidence.
        // Other types show the image section and start enabled.
        if (isShareMode) {
            reportSelectChatItem.visibility = View.VISIBLE
            tvMessageCount.text = ResourceUtils.getString(R.string.item_count, 0)
            setSubmitEnabled(false)
            reportLlImage.visibility = View.GONE
        } else {
            reportSelectChatItem.visibility = View.GONE
            setSubmitEnabled(true)
            reportLlImage.visibility = View.VISIBLE
        }
        reportSelectChatItem.setOnClickListener {
            // Type 5 opens the KTV room instead of a chat. A group source id is passed as it is,
            // while a single user's id is normalized first.
            if (reportType == 5) {
                KtvFragmentProvider.openKtvRoom(this)
            } else if (isGroup) {
                ChatServiceFacade.openChatBySource(this, reportSource, isGroup)
            } else {
                ChatServiceFacade.openChatBySource(
                    this,
                    ChatIdUtils.normalizeSmUserId(reportSource),
                    isGroup
                )
            }
        }
        refreshTipVisibility()
    }

    /**
     * The tip shows at most once across launches: the first share-mode call shows it and clears
     * the preference, so later calls hide it. Non-share modes leave its visibility untouched.
     */
    private fun refreshTipVisibility() {
        if (isShareMode) {
            if (AppPreferences.needShowChatEvidence) {
                reportIvTipChat.visibility = View.VISIBLE
                AppPreferences.needShowChatEvidence = false
            } else {
                reportIvTipChat.visibility = View.GONE
            }
        }
    }

    private fun setupViews() {
        backIv.setOnClickListener { finish() }
        // Both counters start at "0". After that, DesHintWatcher keeps the description hint
        // current, and the image add and remove paths update the shot title.
        mTvDesHint.text = getString(R.string.report_des_hint, "0")
        mShotTitle.text = getString(R.string.report_shot, "0")
        mEtDesc.addTextChangedListener(DesHintWatcher(mTvDesHint))
        searchIv.visibility = View.GONE
        titleTv.text = getString(R.string.text_Report)
        // The click always reaches submitReport; setSubmitEnabled only changes the button color.
        mSubmitTv.setOnClickListener { presenter.submitReport(this) }
        // Which reasons load depends on reportType, and they are displayed through
        // showReportReasons.
        presenter.loadReasons(
            reportType
        )
    }

    private fun setupRecycler() {
        val layoutManager: RecyclerView.LayoutManager = GridLayoutManager(this, 4)
        mShotRecyView.layoutManager = layoutManager
        mShotRecyView.adapter = mAdapter
    }

    fun setReasonSelected(checked: Boolean, id: Int) {
        if (checked) {
            selectedReasonIds.add(id)
        } else {
            if (selectedReasonIds.contains(id)) {
                // Boxing the id makes remove match the element's value instead of treating id as
                // an index.
                selectedReasonIds.remove(Integer.valueOf(id))
            }
        }
    }

    override fun showPictureMissing() {
        presenter.pickImage()
    }

    /**
     * Drops the screenshot at position. For example, with three paths and position 1, the list
     * shrinks to two and the title shows "2".
     */
    override fun showReportType(position: Int) {
        shotPaths.removeAt(position)
        mAdapter.notifyDataSetChanged()
        mShotTitle.text = getString(R.string.report_shot, shotPaths.size.toString())
        refreshSubmitState()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Gallery (1) and camera (2) results are sent to a square crop scaled to 640 by 640. Code
        // 203, the crop library's request code, delivers the cropped file. The early returns here
        // skip the refresh calls at the end.
        if (resultCode == RESULT_OK) {
            // 选择图库
            when (requestCode) {
                1 -> {
                    //获取原始文件
                    if (data == null) {
                        return
                    }
                    val uri = data.data ?: return
                    CropImage.activity(uri)
                        .setAspectRatio(1, 1)
                        .setRequestedSize(640, 640)
                        .start(this)
                }
                // The camera result carries no data, so the photo is located through the
                // presenter's sourceId path.
                2 -> {
                    //获取相机的原始文件
                    val pathToUri = FileUtils.toUri(presenter.sourceId)
                        ?: return
                    CropImage.activity(pathToUri)
                        .setAspectRatio(1, 1)
                        .setRequestedSize(640, 640)
                        .start(this)
                }
                203 -> {
                    if (data == null) {
                        return
                    }
                    val path = presenter.getImagePathFromCrop(data)
                    if (path != null) {
                        shotPaths.add(path)
                        mAdapter.notifyDataSetChanged()
                        mShotTitle.text = getString(R.string.report_shot, shotPaths.size.toString())
                    }
                }
                else -> {
                }
            }
        }
        // Code 10000 is the chat-message selection result. A cancelled result, or one without
        // data, clears the presenter's selection and resets the count to 0.
        if (requestCode == 10000) {
            if (resultCode == RESULT_OK && data != null) {
                val resultMessage = data.getParcelableArrayListExtra<ChatSelectBean>(
                    "select_history_result_key"
                )
                presenter.setSelectedMessages(resultMessage)
                tvMessageCount.text =
                    ResourceUtils.getString(R.string.item_count, resultMessage.size)
            } else {
                presenter.setSelectedMessages(ArrayList())
                tvMessageCount.text = ResourceUtils.getString(R.string.item_count, 0)
            }
        }
        // Runs after every result that didn't return early, so the button color and the tip follow
        // the new images or messages.
        refreshSubmitState()
        refreshTipVisibility()
    }

    override fun showReportReasons(reasonList: ArrayList<ReasonList.ReasonItem>) {
        // Rows are appended without clearing the container, so each call adds its reasons after
        // any rows already shown.
        if (mReasonContainer != null && reasonList != null && reasonList.isNotEmpty()) {
            for (reasonItem in reasonList) {
                val mReasonView = View.inflate(mReasonContainer.context, R.layout.report_reason_list_item, null)
                val mtvReason = mReasonView.findViewById<TextView>(R.id.tv_reason_content)
                val mtvChecked = mReasonView.findViewById<CheckBox>(R.id.cb_reason_check)
                mtvReason.text = reasonItem.reason
                // The reason id travels on the checkbox tag and is read back whenever the check
                // changes.
                mtvChecked.tag = reasonItem.id
                mtvChecked.setOnCheckedChangeListener { _, isChecked ->
                    setReasonSelected(isChecked, mtvChecked.tag as Int)
                    refreshSubmitState()
                }
                // A view that already has a parent can't be added again, so it is detached first.
                if (mReasonView.parent != null) {
                    val viewGroup = mReasonView.parent as ViewGroup
                    viewGroup.removeView(mReasonView)
                }
                mReasonContainer.addView(mReasonView)
            }
        }
    }

    /**
     * Only share mode gates the color: it needs at least one reason and a non-empty message
     * selection. For example, type 4 with one reason but no messages stays gray.
     */
    private fun refreshSubmitState() {
        if (isShareMode) {
            setSubmitEnabled(selectedReasonIds.size > 0 && !presenter.isSelectionEmpty())
        }
    }

    val isShareMode: Boolean
        get() = reportType == 4 || reportType == 5

    override fun showLoading() {
        mStprogress.show()
    }

    override fun hideLoading() {
        mStprogress.hide()
    }

    /**
     * Once uploads finish, the presenter's submitReport is called again to continue the
     * submission.
     */
    override fun onUploadFinished() {
        presenter.submitReport(this)
    }

    override fun onBackPressed() {
        // The browse container is hidden and emptied before the default back handling closes the
        // activity.
        if (mBrowseFragmentContain.visibility == View.VISIBLE) {
            mBrowseFragmentContain.visibility = View.GONE
        }
        mBrowseFragmentContain.removeAllViews()
        super.onBackPressed()
    }

    override fun onDestroy() {
        // Clears the report source and type held in ReportHelper so they don't outlive this
        // screen.
        ReportHelper.reportSourceId = null
        ReportHelper.reportType = null
        if (keyboardHandler != null) {
            keyboardHandler!!.detach()
        }
        super.onDestroy()
    }

    private fun setSubmitEnabled(enabled: Boolean) {
        if (enabled) {
            mSubmitTv.setBackgroundColorID(R.color.common_base_color)
        } else {
            mSubmitTv.setBackgroundColorID(R.color.common_gray_primary)
        }
    }

}
