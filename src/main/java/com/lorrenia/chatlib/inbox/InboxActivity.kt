/*
 * Hosts the inbox screen. It sets up the toolbar with create and mark-all-read buttons and puts an
 * InboxFragment in the content container. It keeps that fragment in presenter and calls it for
 * refreshes, loading toggles and marking read. The fragment reports list states back through the
 * view callbacks, which switch the progress dialog and the container between content, error and
 * warning. While loading or the warning shows, the create and menu buttons are hidden;
 * onLoadingEnd or showEmpty brings them back.
 */
package com.lorrenia.chatlib.inbox

import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.Toolbar
import com.lorrenia.chatlib.ChatAnalytics
import com.lorrenia.chatlib.R
import com.lorrenia.chatlib.base.BaseChatActivity
import com.lorrenia.chatlib.create.CreateConversationActivity
import com.lorrenia.common.view.ContentContainer
import com.lorrenia.common.view.ListPopupMenu
import com.lorrenia.common.view.STProgress
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.quasato.chatinterfacelib.ChatInboxView

class InboxActivity : BaseChatActivity(), InboxContract.InboxView, ChatInboxView {

    companion object

    private val mToolbar: Toolbar by bindView(R.id.toolbar)
    private val mContentContainer: ContentContainer by bindView(R.id.content_container)
    private val mInboxCreate: AppCompatImageButton by bindView(R.id.img_create)
    private val mInboxMenu: AppCompatImageButton by bindView(R.id.inbox_menu)
    /**
     * Created on first use. showLoading shows it and showList dismisses it.
     */
    private val mProgressBar by lazy {
        STProgress(this)
    }

    /**
     * Holds the InboxFragment, not an MVP presenter. It is null until onCreate attaches the
     * fragment.
     */
    private var presenter: InboxFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.chatlib_activity_inbox)
        initViews()
        // Reuses a fragment the FragmentManager restored after recreation, so no second one is
        // added. setHost runs on both paths so the fragment points at this activity instance.
        presenter = (supportFragmentManager.findFragmentById(R.id.contentcontainer_content) as? InboxFragment)
            ?.apply { setHost(this@InboxActivity) }
            ?: InboxFragment().apply {
            setHost(this@InboxActivity)
            supportFragmentManager.beginTransaction().add(R.id.contentcontainer_content, this).commit()
        }
    }

    override fun createPresenter(): InboxContract.InboxPresenter = InboxContract.InboxPresenter()

    private fun initViews() {
        setSupportActionBar(mToolbar)
        mToolbar.setTitle(R.string.chatlib_privatemessage_chatlist_title)
        mToolbar.setNavigationOnClickListener { finish() }
        mInboxCreate.setOnClickListener { CreateConversationActivity.start(this) }
        mInboxMenu.setOnClickListener {
            ListPopupMenu(this).let {
                it.addItem(ListPopupMenu.ItemAdapter(getString(R.string.chatlib_privatemessage_chatlist_read)))
                it.setOnItemClickListener { _, _, position, _ ->
                    it.dismiss()
                    // The menu has a single item, so only position 0 marks all read.
                    if (position == 0) presenter?.onStopCapture()
                }
                it.show(mInboxMenu)
            }
        }
        mContentContainer.setEmptyViewMsg(ResourceUtils.getString(R.string.chatlib_privatemessage_chatlist_empty))
    }

    override fun onStart() {
        super.onStart()
        ChatAnalytics.logInboxShow(getPageName())
    }

    override fun onRefreshData() {
        // Refreshes first, then calls setLoadingEnabled(false). The retry click in hideLoadMore
        // makes the same two calls in the opposite order.
        presenter?.onRefreshData()
        presenter?.setLoadingEnabled(false)
    }

    override fun onLoadingStart() {
        super.onLoadingStart()
        mInboxMenu.visibility = View.GONE
        mInboxCreate.visibility = View.GONE
    }

    override fun onLoadingEnd() {
        super.onLoadingEnd()
        mInboxMenu.visibility = View.VISIBLE
        mInboxCreate.visibility = View.VISIBLE
    }

    override fun showLoading() {
        mProgressBar.show()
    }

    override fun showList() {
        mProgressBar.dismiss()
    }

    /**
     * Shows the container's content state and brings back the buttons that loading or the warning
     * hid.
     */
    override fun showEmpty() {
        mContentContainer.showContent()
        mInboxMenu.visibility = View.VISIBLE
        mInboxCreate.visibility = View.VISIBLE
    }

    override fun showRetry() {
        mContentContainer.showError()
    }

    override fun hideLoadMore() {
        mContentContainer.setWarningButtonText(ResourceUtils.getString(R.string.chatlib_retry))
        mContentContainer.setWarningMessage(ResourceUtils.getString(R.string.chatlib_chatbox_retry_msg))
        // The retry button shows the container's loading state, reloads through the fragment and
        // logs the click under this page's name.
        mContentContainer.setWarningClickListener {
            mContentContainer.showLoading()
            presenter?.setLoadingEnabled(false)
            presenter?.onRefreshData()
            ChatAnalytics.logRetryClick(getPageName())
        }
        // The buttons stay hidden while the warning is up, until onLoadingEnd or showEmpty shows
        // them again.
        mInboxMenu.visibility = View.GONE
        mInboxCreate.visibility = View.GONE
        mContentContainer.showWarning()
    }

    override fun onDestroy() {
        // Dismissed before super.onDestroy so the dialog is not left showing over a window that is
        // being destroyed.
        mProgressBar.dismiss()
        super.onDestroy()
    }

    override fun getPageName(): String {
        // Page name passed to the inbox-show and retry analytics events.
        return "chat_list_inbox"
    }

}
