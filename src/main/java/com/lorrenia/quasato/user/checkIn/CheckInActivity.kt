/*
 * Runs the daily check-in screen. onCreate records the entry time, sets up the toolbar and list,
 * requests the page and wires the listeners. Page data passes through CheckInPageCallback into
 * renderPage, which builds the row list for CheckInAdapter. A check-in tap sends a request whose
 * result passes through CheckInResultCallback into renderResult. That method changes mAwardModel
 * and mCheckInModel in place and refreshes the adapter. renderResult therefore relies on
 * renderPage having filled those two models first.
 */
package com.lorrenia.quasato.user.checkIn

import android.app.AlertDialog
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lorrenia.common.component.TextComponent
import com.lorrenia.common.component.TitleComponent
import com.lorrenia.common.view.NoContentView
import com.lorrenia.common.view.STLoadingView
import com.lorrenia.common.view.QuasaToButton
import com.lorrenia.framework.fragment.mvp.BaseMvpActivity
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.framework.utils.ActivityHelper
import com.lorrenia.framework.utils.CollectionUtils
import com.lorrenia.framework.utils.DeepLinks
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.UrlRouter
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.framework.utils.rx.RxCache
import com.lorrenia.framework.utils.showToast
import com.lorrenia.quasato.user.R
import com.lorrenia.quasato.user.UserManager
import com.lorrenia.quasato.user.UserPreferences
import com.lorrenia.quasato.user.model.CheckInPageModel
import com.lorrenia.quasato.user.model.CheckInResultModel
import io.reactivex.Observable
import java.util.concurrent.TimeUnit

/**
 * 签到页面
 */

class CheckInActivity : BaseMvpActivity<CheckInContract.CheckInPresenter, CheckInContract.CheckInContractView>(), CheckInContract.CheckInContractView {

    private val mRvPageList: RecyclerView by bindView(R.id.rv_page_data)
    private val mToolbar: Toolbar by bindView(R.id.toolbar)
    private val mViewNoContent: NoContentView by bindView(R.id.view_no_content)

    private val mLayoutGetVip: RelativeLayout by bindView(R.id.rl_vip)
    private val mTvVipDesc: TextView by bindView(R.id.tv_vip_desc)
    private val mTvGetVip: TextView by bindView(R.id.tv_get_vip)

    /**
     * These models are single lazy instances shared between renderPage and renderResult, so a
     * check-in updates the rows already in the list instead of rebuilding it.
     */
    private val mAwardModel: AwardCountComponent.Model by lazy { AwardCountComponent.Model() }
    private val mCheckInModel: CheckInViewDelegate.CheckInViewModel by lazy { CheckInViewDelegate.CheckInViewModel() }
    private val mAdapter: CheckInAdapter by lazy { CheckInAdapter() }
    private val mSTProgress: STLoadingView by bindView(R.id.loading_progress)
    private val mAnimText: TextView by bindView(R.id.tv_add_anim)

    /**
     * The same callback object is subscribed on every page load or check-in tap, and its
     * disposable is passed to addDisposable each time.
     */
    private val pageCallback = CheckInPageCallback()
    private val resultCallback = CheckInResultCallback()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.user_activity_check_in)

        // The entry time is stored before any network request starts.
        UserPreferences.userLastEnterCheckInActTime = System.currentTimeMillis()

        setupToolbar()
        loadPage()
        bindListeners()
    }

    override fun createPresenter(): CheckInContract.CheckInPresenter {
        return CheckInPresenterImpl()
    }

    private fun setupToolbar() {
        setSupportActionBar(mToolbar)
        mToolbar.setNavigationOnClickListener({
            finish()
        })
        mRvPageList.layoutManager = LinearLayoutManager(this)
        mRvPageList.adapter = mAdapter

        // Banner visibility is decided once here. Later only the recharge observer in
        // bindListeners changes it, and that observer only hides it.
        if (UserManager.isVip()) {
            mLayoutGetVip.visibility = View.GONE
        } else {
            mLayoutGetVip.visibility = View.VISIBLE

        }
    }

    private fun loadPage() {
        CheckInRepository.getCheckInPage().subscribe(pageCallback)
        addDisposable(pageCallback.disposable)
    }

    /**
     * Rows are added in a fixed order: the award header always, the check-in row only when
     * awardList is non-null, then a notes title plus one text row per note. Two notes give five
     * rows. The VIP description goes straight into the banner view, not into the list.
     */
    private fun renderPage(model: CheckInPageModel) {
        val data = mutableListOf<Any>()

        model.checkInAwardTitleImage?.let { model.checkInAwardNum }
        mAwardModel.titleImage = model.checkInAwardTitleImage
        // Both counts get the same value, so the header shows a fixed number on page load. A null
        // award number becomes 0.
        mAwardModel.displayedCount = model.checkInAwardNum ?: 0
        mAwardModel.totalCount = model.checkInAwardNum ?: 0
        data.add(mAwardModel)

        model.checkInAwardList?.let { list ->
            mCheckInModel.awardList = list
            mCheckInModel.haveChecked = model.haveCheckedIn ?: false
            // position is the index in awardList of the next day to check. renderResult marks that
            // entry and then moves position forward.
            mCheckInModel.position = model.haveCheckedCount ?: 0
            data.add(mCheckInModel)
        }

        model.checkInNoteList?.let { list ->
            data.add(TitleComponent.Model(getString(R.string.user_text_notes)))
            for (note in list) {
                data.add(TextComponent.Model(note))
            }
        }

        model.vipDescription?.let { vipDesc ->
            mTvVipDesc.text = vipDesc
        }

        mAdapter.b(data)
    }

    /**
     * The "+N" text starts at once with increaseAwardNum, or 0 when null. The header and check-in
     * rows update only after a 400 ms delay.
     */
    private fun renderResult(b: CheckInResultModel) {
        CheckInAnimationHelper.showAwardText(mAnimText, b.increaseAwardNum ?: 0)
        addDisposable(Observable.just(b)
                .delay(400, TimeUnit.MILLISECONDS)
                .compose(RxCache.passThroughTransformer<CheckInResultModel>())
                .subscribe { _: CheckInResultModel ->
                    mAwardModel.apply {
                        // The order of these two lines matters. displayedCount must take the old
                        // total before totalCount is replaced; otherwise both would hold the new
                        // value and no scroll would play.
                        displayedCount = totalCount
                        totalCount = b.totalAwardNum ?: 0
                    }
                    mCheckInModel.awardList?.let {
                        // Marks the day at the current position as checked. With position 2, entry
                        // 2 is marked and position becomes 3.
                        it[mCheckInModel.position]?.haveCheckedIn = true
                    }
                    mCheckInModel.haveChecked = true
                    mCheckInModel.position++
                    mAdapter.notifyDataSetChanged()
                })

    }

    private fun bindListeners() {
        mTvGetVip.setOnClickListener {
            // Opens the library tab link through UrlRouter and logs a vip_recharge click.
            UrlRouter.openUrlForResult(this, DeepLinks.BUILDER.getLibraryTabUrl(null))
            EventLogger.getInstance().log(getCurrentPageName(), "click", "vip_recharge", getSourceName(), null)

        }
        mViewNoContent.setListener(object : QuasaToButton.ClickListener {
            override fun onClick(view: View) {
                // The retry button on the no-content view runs the whole page load again.
                loadPage()
            }
        })
        mAdapter.listener = object : CheckInAdapter.CheckInAdapterListener {
            override fun onCheckInClick() {
                // The loading view is shown before the request, and CheckInResultCallback.onFinish
                // hides it.
                mSTProgress.startLoading()
                mSTProgress.visibility = View.VISIBLE
                CheckInNetwork.checkIn().subscribe(resultCallback)
                addDisposable(resultCallback.disposable)
                EventLogger.getInstance().log(getCurrentPageName(), "click", "check_in", getSourceName(), null)

            }

        }

        // A recharge event hides the VIP banner for the rest of this screen.
        addDisposable(UserManager.observeVipRecharge().subscribe({
            mLayoutGetVip.visibility = View.GONE
        }))

    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the loading animation even if no request is pending.
        mSTProgress.stopLoading()
    }

    override fun getCurrentPageName(): String = "daily_check_in"

    private inner class CheckInPageCallback : ApiSubscriber<CheckInPageModel>() {
        override fun onNetworkError() {
            showToast(ResourceUtils.getString(R.string.network_error))
            mViewNoContent.show();
        }

        /**
         * A null page shows the no-content view and renders nothing. The last check-in time is
         * saved only when the server reports a check-in and CheckInRepository.hasCheckedInToday()
         * also returns true.
         */
        fun onPageLoaded(model: CheckInPageModel?) {
            if (model == null) {
                mViewNoContent.show();
                return;
            }
            if ((model.haveCheckedIn ?: false) && CheckInRepository.hasCheckedInToday()) {
                UserPreferences.userLastCheckInTime = System.currentTimeMillis()
            }
            mViewNoContent.hide()
            renderPage(model)
        }

        override fun onData(t: CheckInPageModel?) {
            onPageLoaded(t)
        }

        /**
         * Hides and stops the loading view once the page request ends.
         */
        override fun onFinish() {
            mSTProgress.visibility = View.GONE
            mSTProgress.stopLoading()
        }

        override fun showError(errorCode: Int, message: String?) {
            showToast(message ?: getString(R.string.tip_unknown_error))
            mViewNoContent.show()
        }

    }

    private inner class CheckInResultCallback : ApiSubscriber<CheckInResultModel>() {
        override fun onNetworkError() {
            showToast(ResourceUtils.getString(R.string.network_error))
        }

        /**
         * A null result skips the row update but is still logged as success.
         */
        fun onCheckInResult(result: CheckInResultModel?) {
            result?.let {
                renderResult(it)
            }
            EventLogger.getInstance().log(getCurrentPageName(), "request", "check_in", getSourceName(), CollectionUtils.toMap("result", String.format("success")))

        }

        override fun onData(t: CheckInResultModel?) {
            onCheckInResult(t)
        }

        override fun onFinish() {
            mSTProgress.visibility = View.GONE
            mSTProgress.stopLoading()
        }

        /**
         * Error 130001 opens a dialog with the server message, only while the activity is alive,
         * and then refreshes the adapter. Any other code shows a toast. Both paths log the failure
         * with its code, for example "failed: 130001".
         */
        override fun showError(errorCode: Int, message: String?) {
            when (errorCode) {
                130001 -> {
                    val alert: AlertDialog.Builder = AlertDialog.Builder(this@CheckInActivity)
                            .setTitle(ResourceUtils.getString(R.string.user_text_check_in_failed))
                            .setMessage(message).setPositiveButton(ResourceUtils.getString(R.string.user_text_ok).uppercase(), null)
                            .setCancelable(true)
                    if (ActivityHelper.isActivityAlive(this@CheckInActivity)) {
                        alert.show()
                    }
                    mAdapter.notifyDataSetChanged()
                }

                else -> {
                    showToast(message ?: ResourceUtils.getString(R.string.tip_unknown_error))
                }
            }
            EventLogger.getInstance().log(getCurrentPageName(), "request", "check_in", getSourceName(), CollectionUtils.toMap("result", String.format("failed: %s", errorCode.toString())))

        }

    }
}
