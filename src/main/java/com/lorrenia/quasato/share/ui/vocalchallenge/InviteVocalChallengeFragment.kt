/*
 * Shows a list of friends to invite to a vocal challenge, where the user can check friends, select
 * all, search and share. The fragment is the view for a presenter built lazily from the invite
 * data in its arguments. Clicks and RxBus events are forwarded to that presenter, which calls back
 * through showFriends, showError, showModel, updateSelectAll and showShareSuccess to update the
 * page. The presenter is started after the views are set up and stopped when the view is
 * destroyed, and search opens as a separate fragment stacked over this one.
 */
package com.lorrenia.quasato.share.ui.vocalchallenge

import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageButton
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import butterknife.ButterKnife
import com.quavarex.lego.util.StickyHeaderRecyclerViewContainer
import com.lorrenia.common.view.ContentContainer
import com.lorrenia.framework.fragment.BaseFragment3
import com.lorrenia.framework.fragment.BasePresenter
import com.lorrenia.framework.utils.ActivityHelper
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.framework.utils.showToast
import com.lorrenia.quasato.R
import com.lorrenia.quasato.event.PlayEvent
import com.lorrenia.quasato.share.ShareComponentGroup
import com.lorrenia.quasato.share.component.vocal.StickyTitleComponent
import com.lorrenia.quasato.share.core.InviteContract
import com.lorrenia.quasato.share.friend2.VocalChallengeInvitePresenter
import com.lorrenia.quasato.share.model.CheckFriendEvent
import com.lorrenia.quasato.vocalchallengeinterface.bean.VocalChallengeInviteData
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.Locale

/**
 * 唱唱歌邀请好友fragment
 */
class InviteVocalChallengeFragment : BaseFragment3(), View.OnClickListener, InviteContract.InviteShareView {

    private val btnShare: TextView by bindView(R.id.btn_share)

    private val rvFriends: RecyclerView by bindView(R.id.rv_friends)

    private val btnSearch: AppCompatImageButton by bindView(R.id.imb_search)

    private val btnBackward: ImageButton by bindView(R.id.imb_backward)

    private val container: ContentContainer by bindView(R.id.container)

    private val stickyHeaderContainer: StickyHeaderRecyclerViewContainer by bindView(R.id.sticky_container)

    /**
     * Kept across view recreation, so a rebuilt view reuses and restarts the same presenter.
     */
    private var presenter: InviteContract.InviteSharePresenter? = null
    /**
     * Lazy because requireContext throws before attach; it is first touched in setupViews.
     */
    private val friendsAdapter: ShareComponentGroup by lazy {
        ShareComponentGroup(requireContext())
    }
    /**
     * Read from arguments in onViewCreated and handed to the presenter only when the presenter is
     * first created.
     */
    private var inviteData: VocalChallengeInviteData? = null

    override fun setPresenter(presenter: Any) {
        attachPresenter(presenter as InviteContract.InviteSharePresenter)
    }

    /**
     * Creates the presenter on first call and then returns that same instance, so inviteData must
     * already be read by then or the presenter keeps a null value.
     */
    override fun getBasePresenter(): BasePresenter? {
        if (presenter == null) {
            presenter = VocalChallengeInvitePresenter(this, inviteData)
        }
        return presenter!!
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Without an activity the layout is not inflated and the base view is returned instead.
        if (activity == null) return super.onCreateView(inflater, container, savedInstanceState)
        val rootView = inflater.inflate(R.layout.fragment_invite_vocal_challenge, container, false)
        ButterKnife.bind(this, rootView)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must run before getBasePresenter below, because the presenter captures inviteData once
        // when it is built.
        inviteData = arguments?.getParcelable("key_vocal_challenge_invite_data")
        setupViews()
        bindEvents()
        getBasePresenter()?.start()
    }

    override fun onDestroyView() {
        // Stops the presenter before the base teardown while its view callbacks still have views
        // to touch.
        presenter?.stop()
        super.onDestroyView()
    }

    private fun bindEvents() {
        // 选择配置好友列表联动监听
        addDisposable(RxBus.getInstance().toObservable(CheckFriendEvent::class.java).observeOn(AndroidSchedulers.mainThread()).subscribe { checkFriendEvent ->
            if (checkFriendEvent.eventSourceType.toInt() == 1 || checkFriendEvent.eventSourceType.toInt() == 2) {
                // Only check events whose source type is 1 or 2 change the presenter's selection,
                // and any other source is ignored.
                presenter?.toggleFriend(checkFriendEvent.id, checkFriendEvent.checked)
            }
        })
        // Every PlayEvent toggles select-all, whatever its contents.
        addDisposable(RxBus.getInstance().toObservable(PlayEvent::class.java).observeOn(AndroidSchedulers.mainThread()).subscribe {
            presenter?.toggleSelectAll()
        })
    }

    private fun setupViews() {
        btnBackward.setOnClickListener(this)
        btnShare.setOnClickListener(this)
        container.showContent()
        btnSearch.setOnClickListener(this)
        rvFriends.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        rvFriends.itemAnimator = com.quavarex.lego.util.b_2()
        rvFriends.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                // extra bottom space below the last item
                if (parent.getChildAdapterPosition(view) == friendsAdapter.itemCount - 1) {
                    outRect.bottom = ResourceUtils.getDimension(R.dimen.margin_normal_90).toInt()
                } else {
                    outRect.bottom = 0
                }
            }
        })
        rvFriends.adapter = friendsAdapter
        stickyHeaderContainer.a(StickyTitleComponent().getViewType())
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.imb_backward -> {
                if (ActivityHelper.checker.isActivityAlive(activity)) {
                    activity?.finish()
                }
            }
            R.id.btn_share -> {
                // 分享艾特好友
                presenter?.share()
            }
            R.id.imb_search -> {
                //  跳转到搜索好友的界面
                fragmentManager?.beginTransaction()?.apply {
                    hide(this@InviteVocalChallengeFragment)
                    // Hides this fragment instead of replacing it and adds it to the back stack,
                    // so back returns here with the list intact. The currently selected ids go to
                    // the search page, and nothing happens if fragmentManager is null.
                    add(R.id.fragment_container, InviteVocalChallengeSearchFragment.newInstance(presenter?.getSelectedIds()))
                    addToBackStack(null)
                    commit()
                }
            }
        }
    }

    override fun dismiss() = Unit

    override fun showFriends(data: List<Any>, noMoreData: Boolean) {
        container.showContent()
        // INVISIBLE, not GONE, keeps the space of both buttons in the layout while they are
        // hidden.
        if (noMoreData) {
            btnShare.visibility = View.INVISIBLE
            btnSearch.visibility = View.INVISIBLE
        } else {
            btnShare.visibility = View.VISIBLE
            btnSearch.visibility = View.VISIBLE
        }
        friendsAdapter.b(data)
    }

    override fun showError(msg: String) {
        // With no items yet, the page shows a warning with a reconnect button that reloads
        // friends. With items already shown, the list is kept and the error only appears as a
        // toast.
        if (friendsAdapter.items.isEmpty()) {
            container.setWarningMessage(msg)
            container.setWarningButtonText(ResourceUtils.getString(R.string.RECONNECT))
            container.setWarningClickListener {
                container.showLoading()
                presenter?.loadFriends()
            }
            container.showWarning()
            btnSearch.visibility = View.INVISIBLE
        } else {
            showToast(msg)
            container.showContent()
            btnSearch.visibility = View.VISIBLE
        }
    }

    override fun showLoading() {
        container.showLoading()
    }

    /** showFriends and showError settle the page. */
    override fun hideLoading() = Unit

    override fun showModel(model: Any) {
        friendsAdapter.addModel(model)
    }

    /**
     * The share button is enabled only when canOpt is true. The select-all label is changed only
     * when the sticky container has more than one child and its extra view is a visible TextView,
     * and it reads unselect-all when everything is selected.
     */
    override fun updateSelectAll(canOpt: Boolean, selectAll: Boolean) {
        btnShare.isEnabled = canOpt
        if (stickyHeaderContainer.childCount > 1) {
            val extraView = stickyHeaderContainer.findViewById<View>(R.id.tv_sticky_extra)
            if (extraView is TextView) {
                if (extraView.visibility == View.VISIBLE) {
                    val btnText = if (selectAll) {
                        ResourceUtils.getString(R.string.unselect_all)
                    } else {
                        ResourceUtils.getString(R.string.select_all)
                    }
                    // Uppercased with the device locale, so casing follows the user's language
                    // rules.
                    extraView.text = btnText.uppercase(Locale.getDefault())
                }
            }
        }
    }

    override fun showShareSuccess() {
        showToast(ResourceUtils.getString(R.string.share_to_friend_success_default))
        // Finishing only when the activity is alive avoids acting on one that is already finishing
        // or destroyed.
        if (ActivityHelper.checker.isActivityAlive(activity)) {
            activity?.finish()
        }
    }

    fun attachPresenter(presenter: InviteContract.InviteSharePresenter) = Unit

    companion object {
        /**
         * Stores data under the same key that onViewCreated reads. A null value is allowed and is
         * passed on to the presenter as null.
         */
        fun newInstance(data: VocalChallengeInviteData?): InviteVocalChallengeFragment {
            return InviteVocalChallengeFragment().apply {
                arguments = Bundle().apply {
                    putParcelable("key_vocal_challenge_invite_data", data)
                }
            }
        }
    }
}
