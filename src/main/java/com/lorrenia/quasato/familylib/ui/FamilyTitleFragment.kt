/*
 * Shows a family's title page: a three-column grid of users and a vertical list of description
 * items, inside a content container that switches between loading, empty, error and content
 * states. `onCreate` reads the family id and logs a show event, and `onViewCreated` wires the
 * views before asking the presenter to load. The presenter answers through the contract callbacks
 * here, and `showTitleInfo` fills both adapters. A load can also come from pull-to-refresh, from
 * tapping the container's warning view, or from a `FamilyTitleRefreshEvent` on the `RxBus`,
 * debounced by two seconds. Pull-to-refresh is switched off during touches and retries and
 * switched back on by `stopRefresh` or a finished touch.
 */
package com.lorrenia.quasato.familylib.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.quavarex.lego.DelegateAdapter
import com.quavarex.lego.util.SingerItemAnimator
import com.lorrenia.common.view.ContentContainer
import com.lorrenia.framework.fragment.mvp.MvpPageFragment
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.framework.utils.DeepLinks
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.UrlRouter
import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.quasato.familylib.R
import com.lorrenia.quasato.familylib.adapter2.FamilyTitleDescAdapter
import com.lorrenia.quasato.familylib.adapter2.FamilyUserAdapter
import com.lorrenia.quasato.familylib.base.FamilyTitleContract
import com.lorrenia.quasato.familylib.bean.FamilyTitleButtonBean
import com.lorrenia.quasato.familylib.bean.FamilyTitleInfoBean
import com.lorrenia.quasato.familylib.event.FamilyTitleRefreshEvent
import com.lorrenia.quasato.familylib.presenter.FamilyTitlePresenter
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit

class FamilyTitleFragment : MvpPageFragment<FamilyTitlePresenter, FamilyTitleContract>(),
    FamilyTitleContract {

    private val mContentContainer: ContentContainer by bindView(R.id.cc_container_common_fragment_list)
    private val mRecyclerTitleUsers: RecyclerView by bindView(R.id.title_members)
    private val mRecyclerTitleDesc: RecyclerView by bindView(R.id.title_desc)
    private val mSwipeRefresh: SwipeRefreshLayout by bindView(R.id.swipe_refresh_layout)
    /**
     * The adapters are created on first access, which happens when `setupViews` assigns them to
     * the lists.
     */
    private val mTitleUserItemAdapter by lazy { FamilyTitleUserItemAdapter() }
    private val mTitleDescItemAdapter by lazy { FamilyDescItemAdapter() }
    private val mBtnLayout: LinearLayout by bindView(R.id.btn_layout)
    private val mBtnSetTitle: Button by bindView(R.id.btn_setTitle)
    private val mBottomSpace: View by bindView(R.id.bottom_space)
    /**
     * Read from the hosting activity's intent; while it is null, tapping the set-title button
     * opens nothing.
     */
    private var familyId: String? = null
    /**
     * Remembers whether the latest `showTitleInfo` had any users; it becomes the flag of the first
     * description item.
     */
    private var hasUsers = true

    override fun createPresenter(): FamilyTitlePresenter {
        return FamilyTitlePresenter()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If the fragment has no activity yet, `activity` is null and `familyId` stays null.
        familyId = activity?.intent?.getStringExtra("familyId")
        presenter.setIntent(activity?.intent)
        // A missing or empty `sub_page` extra logs the show event with "family_info", any other
        // value with "title".
        val subPage = activity?.intent?.getStringExtra("sub_page")
        if (subPage.isNullOrEmpty()) {
            EventLogger.getInstance().log("title_title", "title_show", "family_info", null)
        } else {
            EventLogger.getInstance().log("title_title", "title_show", "title", null)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_family_title, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Views and adapters are set up before the first load so the presenter's callbacks find
        // them ready.
        setupViews()
        presenter.loadTitleInfo()
    }

    private fun setupViews() {
        // Debounce turns a burst of refresh events into one load, fired two seconds after the last
        // event in the burst. `debounce` emits on a background scheduler by default, so
        // `observeOn` moves the load back to the main thread.
        addDisposable(RxBus.getInstance().toObservable(FamilyTitleRefreshEvent::class.java)
            .debounce(2, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                presenter.loadTitleInfo()
            })

        mSwipeRefresh.setColorSchemeResources(R.color.control_tray_control)
        mSwipeRefresh.setOnRefreshListener {
            presenter.loadTitleInfo()
        }

        // With nested scrolling off, drags on this list are not passed to a nested-scrolling
        // parent.
        mRecyclerTitleUsers.isNestedScrollingEnabled = false
        mRecyclerTitleUsers.adapter = mTitleUserItemAdapter
        // Three columns per row, so for example seven users take three rows of 3, 3 and 1.
        val usersManager = GridLayoutManager(activity, 3)
        mRecyclerTitleUsers.layoutManager = usersManager
        mRecyclerTitleUsers.itemAnimator = SingerItemAnimator()

        mRecyclerTitleDesc.isNestedScrollingEnabled = false
        mRecyclerTitleDesc.adapter = mTitleDescItemAdapter
        val descManager = LinearLayoutManager(activity)
        mRecyclerTitleDesc.layoutManager = descManager
        mRecyclerTitleDesc.itemAnimator = SingerItemAnimator()

        mContentContainer.setWarningClickListener {
            // Turning pull-to-refresh off during a retry stops a pull from starting a second load
            // at the same time; `stopRefresh` turns it back on.
            mSwipeRefresh.isEnabled = false
            presenter.loadTitleInfo()
        }
        mBtnSetTitle.setOnClickListener {
            familyId?.let { familyId -> UrlRouter.openUrl(activity, DeepLinks.BUILDER.getFamilyTitleUrl(familyId, 1)) }
        }
        // While a finger is down or moving on the list, pull-to-refresh is disabled so the
        // drag is not read as a refresh. It is enabled again on ACTION_UP or ACTION_CANCEL. Returning false
        // leaves the event for the list to handle.
        mRecyclerTitleUsers.setOnTouchListener { _, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> mSwipeRefresh.isEnabled = false
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> mSwipeRefresh.isEnabled = true
            }
            return@setOnTouchListener false
        }
        mRecyclerTitleDesc.setOnTouchListener { _, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> mSwipeRefresh.isEnabled = false
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> mSwipeRefresh.isEnabled = true
            }
            return@setOnTouchListener false
        }
    }

    override fun showLoading() {
        // A pull-to-refresh shows its own spinner.
        if (!mSwipeRefresh.isRefreshing) {
            mContentContainer.showLoading()
        }
    }

    override fun showTitleInfo(data: FamilyTitleInfoBean) {
        // The container's loading view from `showLoading` is hidden before the new data is shown.
        mContentContainer.hideLoading()
        // `showContent` and `showError` set this bar to a different color, so whichever of these
        // calls runs last decides it.
        mBtnLayout.setBackgroundColor(ResourceUtils.getColor(R.color.st_light_white))
        // When `selfRoleId` is null, the button bar and the spacer keep whatever visibility they
        // had. Only role ids 30 and 20 show them.
        data.selfRoleId?.let { selfRoleId ->
            if (selfRoleId == 30 || selfRoleId == 20) {
                mBottomSpace.visibility = View.VISIBLE
                mBtnLayout.visibility = View.VISIBLE
            } else {
                mBottomSpace.visibility = View.GONE
                mBtnLayout.visibility = View.GONE
            }
        }
        // A null or empty user list hides the grid and leaves its old items in the adapter.
        if (!data.users.isNullOrEmpty()) {
            hasUsers = true
            mRecyclerTitleUsers.visibility = View.VISIBLE
            // Each user bean is wrapped in a `FamilyUserModel` for the delegate adapter.
            val users = arrayListOf<Any>()
            data.users?.forEach { familyUserBean ->
                users.add(FamilyUserAdapter.FamilyUserModel(familyUserBean))
            }
            mTitleUserItemAdapter.setItems(users)
        } else {
            hasUsers = false
            mRecyclerTitleUsers.visibility = View.GONE
        }
        // A null `items` keeps the previous description list, while an empty list is still handed
        // to `setItems`.
        if (data.items != null) {
            val descList = arrayListOf<Any>()
            // Only the first item carries `hasUsers`, and later items always get true. For
            // example, with no users and three items the flags are false, true, true.
            data.items?.forEachIndexed { index, familyTitleDescItem ->
                if (index == 0) {
                    descList.add(FamilyTitleDescAdapter.TitleDescItem(familyTitleDescItem, hasUsers))
                } else {
                    descList.add(FamilyTitleDescAdapter.TitleDescItem(familyTitleDescItem, true))
                }
            }
            mTitleDescItemAdapter.setItems(descList)
        }
    }

    override fun showEmptyState() {
        // While the pull-to-refresh spinner runs, the empty view is not shown over the page.
        if (!mSwipeRefresh.isRefreshing) {
            mContentContainer.showEmpty()
        }
    }

    override fun stopRefresh() {
        // This also undoes the disabling done by the warning-view retry, so pull-to-refresh works
        // again after the retry.
        mSwipeRefresh.isRefreshing = false
        mSwipeRefresh.isEnabled = true
    }

    override fun showContent() {
        mContentContainer.showContent()
        mBtnLayout.setBackgroundColor(ResourceUtils.getColor(R.color.common_page_bg_f7))
    }

    override fun showError(message: String) {
        mContentContainer.showError(message)
        mBtnLayout.setBackgroundColor(ResourceUtils.getColor(R.color.common_page_bg_f7))
    }

    override fun showNetworkError() {
        // Unlike `showError`, this leaves the button bar's background color unchanged.
        mContentContainer.showError(ResourceUtils.getString(R.string.network_error))
    }

    /**
     * The button data is ignored, and the set-title button keeps its layout text and its click
     * handler from `setupViews`.
     */
    override fun showTitleButton(data: FamilyTitleButtonBean?) {
    }

    class FamilyTitleUserItemAdapter : DelegateAdapter() {
        init {
            // A RecyclerView adapter cannot change stable ids once observers are registered.
            // Setting them in `init` comes before `setupViews` attaches the adapter.
            setHasStableIds(true)
            addDelegate(FamilyUserAdapter())
        }
    }

    class FamilyDescItemAdapter : DelegateAdapter() {
        init {
            setHasStableIds(true)
            addDelegate(FamilyTitleDescAdapter())
        }
    }
}
