/*
 * Shows a recording's rank detail screen and leaves data loading and actions to a presenter. On
 * create it wires the views, gives the intent to the presenter and requests the detail. The
 * presenter answers through the view callbacks: showDetail binds the data, showToast shows a
 * warning, and showLoadError closes the screen. The toolbar action, the warning retry and the
 * share taps are all passed to the presenter. The share grid is built once, from a filtered and
 * capped list of share channels.
 */
package com.lorrenia.quasato.profile.rank

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.lorrenia.common.view.ContentContainer
import com.lorrenia.common.view.avatar.AvatarView
import com.lorrenia.framework.fragment.mvp.BaseMvpActivity
import com.lorrenia.framework.utils.BitmapUtils
import com.lorrenia.framework.utils.DeepLinks
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.UrlRouter
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.framework.utils.ext.setSelfRotate
import com.lorrenia.quasato.R
import com.lorrenia.quasato.profile.bean.RecordingRankDetailRspBean
import com.lorrenia.quasato.share.ShareHelper2
import com.lorrenia.quasato.share.model.ShareType
import com.lorrenia.quasato.share.ui.ShareItemModel
import com.lorrenia.quasato.share.ui.ShareRecordGridLayout

class RecordingRankDetailActivity : BaseMvpActivity<RecordingRankContract.RecordingPresenterBase, RecordingRankContract.RecordingView>(), RecordingRankContract.RecordingView {

    val ivBack: ImageView by bindView(R.id.iv_back)

    val ivToolbarAction: ImageView by bindView(R.id.iv_tool_bar_action)

    val contentContainer: ContentContainer by bindView(R.id.content_container)

    val ivSunshine: ImageView by bindView(R.id.iv_sunshine)

    val userAvatar: AvatarView by bindView(R.id.user_avatar)

    val tvUserName: TextView by bindView(R.id.tv_user_name)

    val tvRankDesc: TextView by bindView(R.id.tv_rank_desc)

    val tvRankNum: TextView by bindView(R.id.tv_recording_rank_num)

    val shareParent: View by bindView(R.id.share_parent)

    val shareContainer: ShareRecordGridLayout by bindView(R.id.share_container)

    override fun createPresenter(): RecordingRankContract.RecordingPresenterBase = RecordingRankPresenter()

    override fun getPageName(): String = "ranking_detail"

    /**
     * Views and listeners are set up before the fetch starts, and setIntent runs before
     * fetchDetail so the fetch can use the intent's data.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_recording_rank_detail)
        setupViews()
        presenter.setIntent(intent)
        presenter.fetchDetail()
        logDetailView()
    }

    private fun setupViews() {
        ivBack.setOnClickListener {
            onBackPressed()
        }
        ivToolbarAction.setOnClickListener {
            presenter.onActionClicked()
        }
        // Tapping the warning view retries the same fetch.
        contentContainer.setWarningClickListener {
            presenter.fetchDetail()
        }
        contentContainer.setEmptyViewMsg(ResourceUtils.getString(R.string.no_content_tips))
        shareContainer.textColor = ResourceUtils.getColor(R.color.white)
        shareContainer.setShareItems(buildShareItems())
        // A share tap first logs the channel's type name, then passes this activity and the tapped
        // item to the presenter.
        shareContainer.mShareItemListener = object : ShareRecordGridLayout.ShareItemListener {
            override fun onShareItemClicked(shareItemModel: ShareItemModel) {
                logDetailClick(shareItemModel.shareTypeName)
                presenter.share(this@RecordingRankDetailActivity, shareItemModel)
            }
        }
    }

    override fun showDetail(detailBean: RecordingRankDetailRspBean?) {
        // With no data, the toolbar action is hidden and the no-content warning is shown through
        // showToast, which also stops the rotation.
        if (detailBean == null) {
            ivToolbarAction.visibility = View.GONE
            showToast(ResourceUtils.getString(R.string.no_content_tips))
        } else {
            ivToolbarAction.visibility = View.VISIBLE
            bindRecording(detailBean)
            contentContainer.showContent()
            // Starts the sunshine image's self rotation, with 8000 passed, once the content is
            // visible.
            showLoading(true)
        }
    }


    /**
     * Every field is read null-safely, so a missing user or missing rank info leaves the matching
     * text empty; the share row is shown only when shareInfo exists.
     */
    private fun bindRecording(detail: RecordingRankDetailRspBean) {
        val user = detail.recording?.user
        val rankInfo = detail.rankInfo
        val shareInfo = detail.shareInfo

        userAvatar.loadAvatar(user?.avatar)
        tvUserName.text = user?.stageName
        tvRankDesc.text = rankInfo?.desc?.toString()
        tvRankNum.text = rankInfo?.rankNum?.toString()

        if (shareInfo == null) {
            shareParent.visibility = View.GONE
        } else {
            shareParent.visibility = View.VISIBLE
        }
    }

    private fun buildShareItems(): List<ShareItemModel> {
        val list = mutableListOf<ShareItemModel>()
        val shareModels = mutableListOf<ShareItemModel>()
        // filters
        for (model in ShareHelper2.getShareChannels()) {
            // In-app, friend, Facebook video and Instagram channels fall into the empty branch and
            // are dropped; all other channels keep their order.
            if (model.typeId == ShareType.TYPE_IN_APP.getTypeId()
                    || model.typeId == ShareType.TYPE_FRIEND.getTypeId()
                    || model.typeId == ShareType.TYPE_FACEBOOK_VIDEO.getTypeId()
                    || model.typeId == ShareType.TYPE_INSTAGRAM.getTypeId()) {
            } else {
                shareModels.add(model)
            }
        }
        val shareModelsList: MutableList<ShareItemModel> = shareModels.toMutableList()

        // With more than four channels left, the "more" entries are moved to the end after the
        // first three others. For example, six channels including one "more" give three channels
        // plus "more", four items in total. With four or fewer, all of them are shown.
        if (shareModelsList.size > 4) {
            val moreList = shareModelsList.filter { it.typeId == ShareType.TYPE_MORE.getTypeId() }
            shareModelsList.removeAll(moreList)
            list.addAll(shareModelsList.subList(0, 3))
            list.addAll(moreList)
        } else {
            list.addAll(shareModelsList)
        }
        return list
    }

    /**
     * A null warning falls back to the unknown-error text. Any running rotation is stopped before
     * the warning view is shown.
     */
    override fun showToast(warning: String?) {
        showLoading(false)
        contentContainer.setWarningMessage(warning ?: ResourceUtils.getString(R.string.tip_unknown_error))
        contentContainer.showWarning()
    }

    /**
     * The presenter chooses which icon the toolbar action shows, as a drawable tinted with the
     * dark status-bar color.
     */
    override fun showRankingView()  {
        ivToolbarAction.setImageBitmap(BitmapUtils.createTintedBitmap(ResourceUtils.getDrawable(R.drawable.ic_recording_rank_rank), ResourceUtils.getColor(R.color.common_play_status_bar_dark)))
    }

    override fun showRecordingView() {
        ivToolbarAction.setImageBitmap(BitmapUtils.createTintedBitmap(ResourceUtils.getDrawable(R.drawable.ic_recording_rank_recording), ResourceUtils.getColor(R.color.common_play_status_bar_dark)))
    }

    override fun showRecordingDetail(songId: String?) {
        UrlRouter.openUrlForResult(this@RecordingRankDetailActivity, DeepLinks.getPlayRecordingWithCommentUrl(songId))
    }

    /**
     * A null deeplink is ignored, so nothing opens.
     */
    override fun openActionUrl(deeplink: String?) {
        if (deeplink != null) {
            UrlRouter.openUrlForResult(this@RecordingRankDetailActivity, deeplink)
        }
    }

    /**
     * True starts the image's rotation; false clears any animation running on it.
     */
    private fun showLoading(isStart: Boolean) {
        if (isStart) {
            ivSunshine.setSelfRotate(8000)
        } else {
            ivSunshine.clearAnimation()
        }
    }

    /**
     * A load error closes the screen instead of showing the warning view.
     */
    override fun showLoadError() {
        finish()
    }

    companion object
}
