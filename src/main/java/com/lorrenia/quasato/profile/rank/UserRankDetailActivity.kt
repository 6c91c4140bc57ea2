/*
 * Shows a user's ranking records screen, driven by a presenter that calls back into this activity
 * to fill the header actions, the family recommendation panel and the record list. The order is
 * fixed: onCreate calls setContentView, and Android then calls onContentChanged, which binds the
 * views, listeners and adapter. onCreate then registers the binders and asks for the first rank
 * load. rankResponse and shareInfo are stored by showRankList and read later by the share, rules
 * and family click handlers. Scrolling down, or a delay after content arrives, asks the presenter
 * for more whenever the load-more item is the last visible row.
 */
package com.lorrenia.quasato.profile.rank

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.ViewAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.quavarex.lego.DelegateAdapter
import com.quavarex.lego.util.b_2
import com.lorrenia.common.component.CommonFooterComponent
import com.lorrenia.common.component.CommonHeaderComponent
import com.lorrenia.common.view.ContentContainer
import com.lorrenia.framework.fragment.mvp.BaseMvpActivity
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.rx.RxCache
import com.lorrenia.framework.utils.ext.ActivityUtils
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.framework.utils.ext.subscribeIgnoringErrorsForDisposable
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.quasato.R
import com.lorrenia.quasato.familyinterface.FamilyService
import com.lorrenia.quasato.general.utils.DialogUtils
import com.lorrenia.quasato.profile.logRankingRecords
import com.lorrenia.quasato.profile.bean.RankShareInfo
import com.lorrenia.quasato.profile.bean.UserRankRspBean
import com.lorrenia.quasato.share.ShareHelper4
import com.lorrenia.quasato.share.model.ShareRecommendFamilyModel
import com.lorrenia.quasato.user.UserManager
import com.lorrenia.quasato.user.UserPreferences
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

/**
 * Acts as both the MVP view and the click listener for the family recommendation panel's close,
 * apply and open views.
 */
class UserRankDetailActivity : BaseMvpActivity<UserRankContract.UserRankPresenterBase, UserRankContract.UserRankView>(), View.OnClickListener, UserRankContract.UserRankView {
    override fun getPageName(): String {
        return "ranking_records"
    }

    /**
     * Read lazily from the launch intent; null when start was given a null or empty source, and
     * passed to the record binder as an empty string in that case.
     */
    private val dataSource: String? by lazy { intent?.getStringExtra("key_data_source") }

    /**
     * Hands the launching intent to the presenter before returning it, so the presenter is built
     * with the same extras this activity received.
     */
    override fun createPresenter(): UserRankContract.UserRankPresenterBase {
        val userRankPresenter = UserRankPresenter()
        userRankPresenter.setIntent(intent)
        return userRankPresenter
    }

    private val mIvBack: ImageView by bindView(R.id.iv_back)
    private val mIvReason: ImageView by bindView(R.id.iv_reason)
    private val mIvShare: ImageView by bindView(R.id.iv_share)
    private val mContentContainer: ContentContainer by bindView(R.id.container)
    private val mRecyclerView: RecyclerView by bindView(R.id.contentcontainer_content)
    private val lytRecommendFamily: ViewAnimator by bindView(R.id.lyt_recommend_family)
    private val txtFamilyReason: TextView by bindView(R.id.txt_family_reason)
    private val imgFamilyCover: ImageView by bindView(R.id.img_family_cover)
    private val imgFamilyLevel: ImageView by bindView(R.id.img_family_level)
    private val txtFamilyPrimary: TextView by bindView(R.id.txt_family_primary)
    private val txtFamilySummary: TextView by bindView(R.id.txt_family_summary)
    private val btnFamilyApply1: TextView by bindView(R.id.btn_family_apply_1)
    /**
     * Shared by the RecyclerView and isLoadMoreVisible, which inspects its items to decide when to
     * page.
     */
    private val mLegoAdapter = DelegateAdapter()
    /**
     * Null until the first non-null rank response; the rules dialog and family clicks read it and
     * do nothing useful before then.
     */
    private var rankResponse: UserRankRspBean? = null
    private var shareInfo: RankShareInfo? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_rank)
        val userId = intent?.getStringExtra("userId")
        // Logs whether the ranking being viewed belongs to the current user.
        logRankingRecords(UserManager.isCurrentUser(userId))
        // All four binders are registered before loadRank so that every item type the presenter
        // delivers has a binder when it arrives.
        mLegoAdapter.setDiffUtilEnabled(true)
        mLegoAdapter.register(UserRankHeaderAdapter())
        mLegoAdapter.register(UserRankRecordingBinder(dataSource.orEmpty()))
        mLegoAdapter.register(CommonHeaderComponent())
        mLegoAdapter.register(CommonFooterComponent())
        presenter().loadRank()
    }

    override fun onContentChanged() {
        super.onContentChanged()
        // Shows the content area right away, before any data has loaded; later view callbacks
        // switch it to empty, warning or error.
        mContentContainer.showContent()
        mIvBack.setOnClickListener { onBackPressed() }
        mIvReason.setOnClickListener {
            logRulesClick()
            showExplanationDialog()
        }
        mIvShare.setOnClickListener {
            // Share taps are ignored until showRankList has supplied non-null share info.
            if (shareInfo != null) {
                logShareClick()
                ShareHelper4.shareToChat(shareInfo?.title, shareInfo?.content, shareInfo?.pic, shareInfo?.link)
            }
        }
        mContentContainer.setEmptyViewMsg(ResourceUtils.getString(R.string.no_content_tips))
        mContentContainer.setWarningButtonText(ResourceUtils.getString(R.string.retry))
        // Retry on the warning or error view re-runs the whole rank load, not just the next page.
        mContentContainer.setWarningClickListener { presenter().loadRank() }
        mRecyclerView.adapter = mLegoAdapter
        mRecyclerView.setNestedScrollingEnabled(false)
        mRecyclerView.itemAnimator = b_2()
        mRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Only downward scrolls (dy > 0) can trigger paging; upward scrolls and zero
                // deltas return early.
                if (dy <= 0) {
                    return
                }
                loadMoreIfNeeded()
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            }
        })

        findViewById<View>(R.id.imb_family_close_0).setOnClickListener(this)
        findViewById<View>(R.id.imb_family_close_1).setOnClickListener(this)
        findViewById<View>(R.id.btn_family_apply_0).setOnClickListener(this)
        findViewById<View>(R.id.btn_family_apply_1).setOnClickListener(this)
        findViewById<View>(R.id.lyt_recommend_family_1).setOnClickListener(this)
    }

    /**
     * Hides the rules and share buttons. A true flag shows the network error view; false or null
     * shows the generic warning.
     */
    override fun showError(msg: String, showError: Boolean?) {
        setActionsVisible(false)
        if (showError == true) {
            mContentContainer.showNetworkError(msg)
        } else {
            mContentContainer.showWarning(msg)
        }
    }

    override fun showEmptyState() {
        setActionsVisible(false)
        mContentContainer.showEmpty()
    }

    override fun hideLoading() {
        mContentContainer.showContent()
    }

    /**
     * Waits 300 ms and then checks for the load-more item. If the first page is too short to fill
     * the screen, the next page is requested without the user scrolling. The timer is registered
     * with addDisposable, and its errors are ignored.
     */
    override fun showContent() {
        addDisposable(Observable.timer(300, TimeUnit.MILLISECONDS).compose(RxCache.passThroughTransformer<Long>()).doOnNext {
            loadMoreIfNeeded()
        }.subscribeIgnoringErrorsForDisposable())
    }

    /**
     * A null response means the empty state. Otherwise both action buttons are shown, and then
     * updateShareInfo may hide the share button again if the response has no share info.
     */
    override fun showRankList(rsp: UserRankRspBean?) {
        if (rsp == null) {
            showEmptyState()
        } else {
            rankResponse = rsp
            setActionsVisible(true)
            updateShareInfo(rankResponse?.shareInfo)
            bindRecommendFamily(rsp.recommendFamily)
            mContentContainer.showContent()
        }
    }

    /**
     * Only a null list switches to the empty state; a non-null empty list is still passed to the
     * adapter.
     */
    override fun showRecords(list: List<Any>?) {
        if (list == null) {
            showEmptyState()
        } else {
            mLegoAdapter.b(list)
        }
    }

    /**
     * Both close buttons store the current time, which bindRecommendFamily checks to keep the
     * panel hidden for a day. Their logged index, 1 or 2, tells the two panel layouts apart.
     */
    override fun onClick(view: View) {
        when (view.id) {
            R.id.imb_family_close_0 -> {
                UserPreferences.lastUserRankCloseFamilyRecommend = System.currentTimeMillis()
                lytRecommendFamily.visibility = View.GONE
                EventLogger.getInstance().logClick(getPageName(), "close", getSourceName(), paramsOf("index" to 1))
            }
            R.id.imb_family_close_1 -> {
                UserPreferences.lastUserRankCloseFamilyRecommend = System.currentTimeMillis()
                lytRecommendFamily.visibility = View.GONE
                EventLogger.getInstance().logClick(getPageName(), "close", getSourceName(), paramsOf("index" to 2))
            }
            R.id.btn_family_apply_0 -> {
                FamilyService.openFamily(this)
                EventLogger.getInstance().logClick(getPageName(), "family", getSourceName(), paramsOf("index" to 1))
            }
            R.id.btn_family_apply_1 -> {
                // Passes the recommended family id, which may be null, together with a callback
                // that marks the button as applied. The returned value is tracked only if it is a
                // Disposable.
                val obs = FamilyService.runFamilyTask(rankResponse?.recommendFamily?.family?.id, true, MarkAppliedRunnable(view))
                if (obs is Disposable) {
                    addDisposable(obs)
                }
                EventLogger.getInstance().logClick(getPageName(), "join", getSourceName(), paramsOf())
            }
            R.id.lyt_recommend_family_1 -> {
                FamilyService.openFamilyPage(this@UserRankDetailActivity, rankResponse?.recommendFamily?.family?.id)
                EventLogger.getInstance().logClick(getPageName(), "family", getSourceName(), paramsOf("index" to 1))
            }
        }
    }

    /**
     * Runs after an apply request and turns the pressed join button into a disabled "applied"
     * button.
     */
    private  class MarkAppliedRunnable(private val view: View) : Runnable {
        override fun run() {
            (view as Button).apply {
                isEnabled = false
                setText(ResourceUtils.getString(R.string.family_home_operate_applied))
            }
        }
    }

    private fun setActionsVisible(visible: Boolean) {
        if (visible) {
            mIvReason.visibility = View.VISIBLE
            mIvShare.visibility = View.VISIBLE
        } else {
            mIvReason.visibility = View.GONE
            mIvShare.visibility = View.GONE
        }
    }

    /**
     * Shows nothing when the response has no rank description (null or empty), and skips showing
     * the dialog if the activity is already finishing or destroyed.
     */
    private fun showExplanationDialog() {
        val rRateMsg = rankResponse?.rankDesc
        if (rRateMsg.isNullOrEmpty()) return
        val builder = DialogUtils.createDialog(this, ResourceUtils.getString(R.string.user_rank_explanation), rRateMsg, ResourceUtils.getString(R.string.OK), DismissListener)
        if (!ActivityUtils.isActivityFinishedOrDestroyed(this)) {
            builder?.show()
        }
    }

    /**
     * One stateless listener shared by every dialog; the OK button only dismisses.
     */
    private object DismissListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            dialog.dismiss()
        }
    }

    private fun updateShareInfo(shareInfo: RankShareInfo?) {
        this.shareInfo = shareInfo
        if (this.shareInfo == null) {
            mIvShare.visibility = View.GONE
        } else {
            mIvShare.visibility = View.VISIBLE
        }
    }

    private fun bindRecommendFamily(recommend: ShareRecommendFamilyModel?) {
        val myfamilyId = UserManager.getCurrentUser()?.family?.familyId
        // only for users without a family, and not within a day after the recommendation was closed
        if (myfamilyId.isNullOrEmpty() && recommend != null && (System.currentTimeMillis() - UserPreferences.lastUserRankCloseFamilyRecommend) > 86400000L) {
            lytRecommendFamily.visibility = View.VISIBLE
            // A recommendation without a family id shows child 0, which holds only the reason
            // text. One with an id shows child 1, which holds the family's cover, level, name and
            // join button.
            if (recommend.family?.id.isNullOrEmpty()) {
                if (lytRecommendFamily.displayedChild != 0) lytRecommendFamily.displayedChild = 0
                txtFamilyReason.text = Html.fromHtml(recommend.recommendReason)
                EventLogger.getInstance().logShow(getPageName(), "family", getSourceName(), paramsOf("index" to 1))
            } else {
                if (lytRecommendFamily.displayedChild != 1) lytRecommendFamily.displayedChild = 1
                ImageLoader2.with(imgFamilyCover).load(recommend.family?.coverUrl).into(imgFamilyCover)
                ImageLoader2.with(imgFamilyLevel).load(recommend.family?.level?.icon).into(imgFamilyLevel)
                txtFamilyPrimary.text = recommend.family?.name
                txtFamilySummary.text = Html.fromHtml(recommend.recommendReason)
                // Button states are checked in order: already a member hides the button, pending
                // application shows a disabled "applied" label, a full family hides it, and
                // otherwise an enabled join button is shown. Example: totalCount 50 and maxCount
                // 50 hide it. If both counts are null they also compare equal, which hides it too.
                if (recommend.family?.isInFamily() == true) {
                    btnFamilyApply1.visibility = View.GONE
                } else if (recommend.family?.isApplying() == true) {
                    btnFamilyApply1.visibility = View.VISIBLE
                    btnFamilyApply1.setText(ResourceUtils.getString(R.string.family_home_operate_applied))
                    btnFamilyApply1.isEnabled = false
                } else if (recommend.family?.totalCount == recommend.family?.maxCount) {
                    btnFamilyApply1.visibility = View.GONE
                } else {
                    btnFamilyApply1.visibility = View.VISIBLE
                    btnFamilyApply1.setText(ResourceUtils.getString(R.string.join))
                    btnFamilyApply1.isEnabled = true
                }
                EventLogger.getInstance().logShow(getPageName(), "family", getSourceName(), paramsOf("index" to 1))
            }
        } else {
            lytRecommendFamily.visibility = View.GONE
        }
    }

    private fun loadMoreIfNeeded() {
        if (isLoadMoreVisible()) {
            presenter().loadMore()
        }
    }

    // true when the last visible item is the load-more item
    private fun isLoadMoreVisible(): Boolean {
        // Any layout manager other than LinearLayoutManager always yields false, so paging never
        // starts with it.
        val layoutManager = mRecyclerView.layoutManager
        if (layoutManager is LinearLayoutManager) {
            val lastVisibleItem = layoutManager.findLastVisibleItemPosition()
            // findLastVisibleItemPosition returns a negative position when nothing is laid out;
            // getOrNull then covers positions beyond the adapter's item list.
            if (lastVisibleItem < 0) return false
            val itemList = mLegoAdapter.items
            return itemList.getOrNull(lastVisibleItem) is CommonHeaderComponent.LoadMoreItem
        }
        return false
    }

    /**
     * Builds log parameters; if a key is repeated, the last pair wins, as with mapOf.
     */
    private fun paramsOf(vararg pairs: Pair<String, Any>): Map<String, Any> = mapOf(*pairs)

    private fun presenter() = getPresenter()

    companion object {
        // Launches the screen for the given user. The source extra is added only when it is
        // non-empty, so dataSource reads null otherwise.
        fun start(ctx: Context, userId: String, source: String?) {
            val intent = Intent(ctx, UserRankDetailActivity::class.java)
            intent.putExtra("userId", userId)
            if (source.isNullOrEmpty().not()) {
                intent.putExtra("key_data_source", source)
            }
            ctx.startActivity(intent)
        }
    }
}
