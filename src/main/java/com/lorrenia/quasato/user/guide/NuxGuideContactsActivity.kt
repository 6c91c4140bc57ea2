/*
 * Runs the contacts-permission step of the guide. On creation it builds the list and checks
 * READ_CONTACTS. If access is granted, it asks the presenter for data. If access is refused or
 * skipped, `showEmpty` moves on to `NuxGuideFriendsActivity` and finishes this screen. The
 * presenter sends data back through `showList` and `showResult`, which fill the adapter. The
 * adapter's phone and user selections go back to the presenter. Each permission outcome is logged
 * with whether the user was asked and whether it succeeded.
 */
package com.lorrenia.quasato.user.guide

import android.Manifest.permission.READ_CONTACTS
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.quavarex.lego.util.StickyHeaderRecyclerViewContainer
import com.quavarex.lego.util.b_2
import com.quavarex.swipeback.SwipeBackManager
import com.tbruyelle.rxpermissions2.RxPermissions
import com.lorrenia.common.sticky.StickyHeaderBuilder
import com.lorrenia.common.view.recyclerview.trace.TraceScrollListener
import com.lorrenia.common.view.recyclerview.trace.checkComponentVisiblePosition
import com.lorrenia.framework.fragment.mvp.BaseMvpActivity
import com.lorrenia.framework.fragment.mvp.BasePresenter
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.framework.utils.CollectionUtils
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.quasato.user.R
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

/**
 * 通讯录授权的Activity
 */
class NuxGuideContactsActivity : BaseMvpActivity<NuxLanguageContract.Presenter, NuxLanguageContract.View>(), NuxLanguageContract.View {

    /**
     * This is created on first use, which happens in `checkContactsPermission` once `onCreate` has
     * run.
     */
    private val mRxPermission by lazy { RxPermissions(this) }

    /**
     * The subscription is kept so `onDestroy` can dispose a permission request that is still
     * pending.
     */
    private var mPermissionDisposable: Disposable? = null

    private val mAdapter by lazy { NuxGuideAdapter() }

    private val mRvList: RecyclerView by bindView(R.id.rv)

    private val mStickyContainer: StickyHeaderRecyclerViewContainer by bindView(R.id.sticky_container)

    private val mToolbar: Toolbar by bindView(R.id.toolbar)

    private val mBtnNext: TextView by bindView(R.id.btn_next)

    /**
     * The layout must be set before `setupViews`, because the `bindView` fields resolve against
     * it. The permission check runs last, so the adapter and its listener are ready for any data
     * the presenter returns.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.user_activity_nux_guide_contacts)
        setupViews()
        checkContactsPermission()
    }

    fun createContactsPresenter(): NuxLanguageContract.Presenter = ContactsGuidePresenter()

    override fun createPresenter(): NuxLanguageContract.Presenter {
        return createContactsPresenter()
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        SwipeBackManager.getInstance().attach(this, false)
    }

    override fun onDestroy() {
        // This disposes before `super.onDestroy()`, so a late permission result does not reach a
        // destroyed activity.
        mPermissionDisposable?.dispose()
        super.onDestroy()
    }

    override fun getCurrentPageName(): String? {
        return "nux_guide_contacts"
    }

    override fun onBackPressed() {
        // back navigation is disabled on this guide step
    }

    private fun setupViews() {
        setSupportActionBar(mToolbar)
        mToolbar.title = getString(R.string.signup_accesscontacts_list_title)
        // Clearing the navigation icon removes the toolbar's up arrow. This matches the disabled
        // back button.
        mToolbar.navigationIcon = null

        mStickyContainer.a(StickyHeaderBuilder().build())

        mRvList.setAdapter(mAdapter)
        mRvList.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        mRvList.itemAnimator = b_2()
        mRvList.addOnScrollListener(TraceScrollListener())

        // Row selections are not handled here. They are forwarded to the presenter built by
        // `createContactsPresenter`.
        mAdapter.listener = object : NuxGuideAdapter.Listener {
            override fun onPhoneSelected(phone: String) {
                (presenter as NuxLanguageContract.Presenter).handlePhone(phone)
            }

            override fun onUserSelected(userID: String) {
                (presenter as NuxLanguageContract.Presenter).handleUser(userID)
            }
        }
        // "Next" skips the step by the same path as a refused permission.
        mBtnNext.setOnClickListener {
            showEmpty()
        }
    }

    private fun checkContactsPermission() {
        // If access is already granted, no dialog is shown, and the log records ask=false with
        // success.
        if (mRxPermission.isGranted(READ_CONTACTS)) {
            (presenter as NuxLanguageContract.Presenter).requestLanguages()
            EventLogger.getInstance().log(getCurrentPageName(), "show", "permission", getSourceName(), CollectionUtils.toMap("ask", false, "result", "success"))
        } else {
            // This explanation dialog cannot be cancelled, so the user must pick one of the two
            // buttons before anything else happens.
            AlertDialog.Builder(this)
                .setMessage(ResourceUtils.getString(R.string.signup_findyourfriends_permission))
                .setNegativeButton(R.string.signup_accesscontacts_permission_button1, { _, _ ->
                    showEmpty()
                    // Declining here skips the system prompt and goes straight to the friends
                    // step, logged as asked and failed.
                    EventLogger.getInstance().log(getCurrentPageName(), "show", "permission", getSourceName(), CollectionUtils.toMap("ask", true, "result", "failed"))
                })
                .setPositiveButton(ResourceUtils.getString(R.string.user_text_ok).uppercase(), { dialogInterface, i ->
                    requestContactsPermission()
                }).setCancelable(false).show()
        }
    }

    private fun requestContactsPermission() {
        // The system prompt emits one Boolean result. Only then is either the data load or the
        // skip chosen.
        mPermissionDisposable = mRxPermission.request(READ_CONTACTS)
            .subscribe(Consumer<Boolean> { granted ->
                if (granted) {
                    (presenter as NuxLanguageContract.Presenter).requestLanguages()
                    EventLogger.getInstance().log(getCurrentPageName(), "show", "permission", getSourceName(), CollectionUtils.toMap("ask", true, "result", "success"))
                } else {
                    // A refusal leads to the same friends step as the dialog's negative button.
                    showEmpty()
                    EventLogger.getInstance().log(getCurrentPageName(), "show", "permission", getSourceName(), CollectionUtils.toMap("ask", true, "result", "failed"))
                }
            })
    }

    /**
     * Calling `finish()` after starting the friends screen removes this step from the back stack.
     */
    override fun showEmpty() {
        startActivity(Intent(this, NuxGuideFriendsActivity::class.java))
        finish()
    }

    override fun showList(models: MutableList<Any>, refresh: Boolean) {
        mAdapter.b(models)
        if (refresh) {
            // The list jumps to the top only on a refresh. Other updates keep the current scroll
            // position.
            mRvList.scrollToPosition(0)
        }
        // The visibility check is posted 100 ms later on the list's message queue instead of
        // running straight after the adapter update.
        mRvList.postDelayed({ checkComponentVisiblePosition(mRvList) }, 100)
    }

    override fun showResult(models: Any) {
        mAdapter.a(models)
    }

    /**
     * The presenter's hide-loading callback is used here as the signal to call `loadData`.
     */
    override fun hideLoading() {
        (presenter as NuxLanguageContract.Presenter).loadData()
    }

}
