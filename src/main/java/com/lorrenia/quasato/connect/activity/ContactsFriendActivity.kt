/*
 * Shows the user's phone-contact friends in a sticky-header list, with a presenter that loads,
 * refreshes, invites and unfollows users. On create, views are bound and the adapter's click
 * callbacks are routed to presenter calls, and then the READ_CONTACTS permission is checked. If it
 * is granted the presenter refreshes; otherwise a dialog either requests the permission or falls
 * back to the empty state. The presenter answers through showUsers, showData, showEmpty,
 * onRefreshComplete and showError. Follow events from UserManager update the presenter's users
 * list and redraw the changed item.
 */
package com.lorrenia.quasato.connect.activity

import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.quavarex.lego.util.StickyHeaderRecyclerViewContainer
import com.quavarex.lego.util.b_2
import com.tbruyelle.rxpermissions2.RxPermissions
import com.lorrenia.common.sticky.StickyHeaderBuilder
import com.lorrenia.common.view.recyclerview.trace.TraceScrollListener
import com.lorrenia.common.view.recyclerview.trace.checkComponentVisiblePosition
import com.lorrenia.config.AppConfig
import com.lorrenia.framework.fragment.mvp.BaseMvpActivity
import com.lorrenia.framework.log.model.LogRecordBean
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.quasato.R
import com.lorrenia.quasato.connect.ConnectContract
import com.lorrenia.quasato.connect.adapter.ConnectAdapter
import com.lorrenia.quasato.connect.presenter2.ContactsFriendsPresenter
import com.lorrenia.quasato.user.UserManager
import com.lorrenia.quasato.user.model.FollowEvent
import com.lorrenia.quasato.util.ProfileNavigator
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer

class ContactsFriendActivity : BaseMvpActivity<ConnectContract.Presenter, ConnectContract.View2>(), ConnectContract.View2 {

    override fun getPageName(): String {
        return "contacts_friends"
    }

    /**
     * The follow-event subscription compares this value against each event's tag and ignores
     * events whose tag equals this class name.
     */
    fun getClassName(): String = javaClass.name
    /**
     * Lazy, so RxPermissions is only built on first use in checkContactsPermission, after
     * super.onCreate has run.
     */
    private val mRxPermission: RxPermissions by lazy {
        RxPermissions(this)
    }

    override fun createPresenter(): ConnectContract.Presenter {
        return ContactsFriendsPresenter()
    }

    private val mAdapter: ConnectAdapter by lazy {
        ConnectAdapter()
    }

    private val mRvList: RecyclerView by bindView(R.id.rv)

    private val mStickyContainer: StickyHeaderRecyclerViewContainer by bindView(R.id.sticky_container)
    private val mToolbar: Toolbar by bindView(R.id.toolbar)
    private val mBtnNext: TextView by bindView(R.id.btn_next)

    private val mRlNoFriend: RelativeLayout by bindView(R.id.layout_no_friend)
    private val mTvNoFriend: TextView by bindView(R.id.txt_no_friend)
    private val mTvFindMore: TextView by bindView(R.id.txt_find_more)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_contacts_friend)
        // initViews runs first so the adapter, layout manager and listener exist before the
        // permission check can lead to presenter.refresh or showEmpty.
        initViews()
        checkContactsPermission()
        subscribeFollowEvents()
    }

    private fun initViews() {
        setSupportActionBar(mToolbar)
        // INVISIBLE keeps the button's space in the layout; it still carries the click listener
        // set below, which shows the empty state.
        mBtnNext.visibility = View.INVISIBLE
        mToolbar.setNavigationOnClickListener {
            finish()
        }
        mStickyContainer.a(StickyHeaderBuilder().build())
        mRvList.adapter = mAdapter
        mRvList.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        mRvList.itemAnimator = b_2()
        mRvList.addOnScrollListener(TraceScrollListener())
        mAdapter.listener = object : ConnectAdapter.ConnectListener {
            override fun onHeaderClicked() {
                presenter.loadRecommend()
            }

            override fun onSyncClicked() {
                presenter.clearUsers()
            }

            override fun onPhoneInvited(phone: String) {
                presenter.loadUsers(phone)
            }

            override fun onUserFollowed(userId: String) {
                // The record carries this page's name, sourceName and 0, and is passed to the
                // profile screen for the opened user.
                val record = LogRecordBean(pageName, sourceName, 0)
                ProfileNavigator.openProfile(this@ContactsFriendActivity, userId, record)
            }

            override fun onUserUnfollowed(userId: String) {
                presenter.unfollowUser(userId)
            }

        }
        mBtnNext.setOnClickListener {
            showEmpty()
        }
    }

    // Follow changes made elsewhere are mirrored onto the matching list item.
    private fun subscribeFollowEvents() {
        val subscribe = UserManager.observeFollowEvents().observeOn(AndroidSchedulers.mainThread()).subscribe(Consumer<Any> { event ->
            val followEvent = event as FollowEvent
            // Events with another tag set isFollowing on the first presenter user whose userId
            // matches and redraw only that item through showData. If no user matches, nothing
            // changes.
            if (followEvent.tag != getClassName()) {
                val friendItem = presenter.users.find { it.userId == followEvent.userID }
                friendItem?.let {
                    it.isFollowing = followEvent.isFollow
                    showData(it)
                }
            }
        })
        // Registered with the base activity through addDisposable rather than kept in a field.
        addDisposable(subscribe)
    }

    private fun checkContactsPermission() {
        // When the permission is already granted, the list loads at once and no dialog is shown.
        if (mRxPermission.isGranted(Manifest.permission.READ_CONTACTS)) {
            presenter.refresh()
        } else {

            // The dialog cannot be cancelled, so the user must choose: the negative button shows
            // the empty state, and the uppercased OK button starts the system permission request.
            AlertDialog.Builder(this)
                    .setMessage(ResourceUtils.getString(R.string.signup_findyourfriends_permission))
                    .setNegativeButton(R.string.signup_accesscontacts_permission_button1, { _, _ ->
                        showEmpty()
                    })
                    .setPositiveButton(ResourceUtils.getString(R.string.user_text_ok).uppercase(), { dialog: DialogInterface, which: Int ->
                        requestContactsPermission()
                    })
                    .setCancelable(false)
                    .show()
        }
    }

    private fun requestContactsPermission() {
        // The request reports a single Boolean: true refreshes the list, and false shows the same
        // empty state as declining the dialog.
        mRxPermission.request(Manifest.permission.READ_CONTACTS).subscribe(Consumer<Boolean> { granted ->
            if (granted) {
                presenter.refresh()
            } else {
                showEmpty()
            }
        })
    }


    /**
     * Both texts are formatted with the phone-symbol string. The find-more text is filled in but
     * left invisible, and only the no-friend layout is shown.
     */
    override fun showEmpty() {
        mTvNoFriend.text = getString(R.string.tip_no_friend, getString(R.string.phone_symbol_new))
        mTvFindMore.text = getString(R.string.invite_more_friend, getString(R.string.phone_symbol_new))
        mTvFindMore.isInvisible = true
        mRlNoFriend.isVisible = true
    }

    /**
     * The adapter receives the whole list. When switchText is true the list also jumps back to the
     * top.
     */
    override fun showUsers(users: List<Any>, switchText: Boolean) {
        mAdapter.b(users)
        if (switchText) {
            mRvList.scrollToPosition(0)
        }
        // Visible-position tracking runs 100 ms after the post rather than at once, giving the
        // list time to lay out the new items.
        mRvList.postDelayed({
            mRvList.checkComponentVisiblePosition()
        }, 100)
    }

    override fun showData(data: Any) {
        mAdapter.a(data)
    }

    override fun onRefreshComplete() {
        // Every completed refresh immediately asks the presenter for the next page.
        presenter.loadMore()
    }

    override fun showError(phone: String) {
        // The message is the share description formatted with the user's name, then one space,
        // then the configured download URL, for example "<description> <url>".
        val text = String.format("%s %s", ResourceUtils.getString(R.string.share_invite_friend_description, UserManager.getUserName()), AppConfig.appConfigData.downloadUrl)
        // An SMS to the given number; without an SMS app nothing opens.
        runCatching { startActivity(Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:$phone")).putExtra("sms_body", text)) }
    }

}
