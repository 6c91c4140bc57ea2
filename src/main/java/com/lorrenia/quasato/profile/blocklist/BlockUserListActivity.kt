/*
 * Shows the blocked users as a RecyclerView whose data comes from a BlockedUserContract presenter.
 * onCreate asks for the first page, and scrolling down to the last row asks for the next. The
 * presenter answers through showBlockedUsers, the toast methods and the loading methods.
 * Unblocking takes two steps: onUnblockClick passes the row to presenter.selectUser, and the
 * dialog from showUnblockConfirm calls presenter.unblockUser only on its positive button.
 * loadingMore keeps load-more requests from repeating while one is pending.
 */
package com.lorrenia.quasato.profile.blocklist

import android.app.AlertDialog
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lorrenia.framework.fragment.mvp.BaseMvpActivity
import com.lorrenia.quasato.R
import com.lorrenia.framework.log.model.LogRecordBean
import com.lorrenia.quasato.util.ProfileNavigator

/**
 * The users the current user has blocked: a tap opens a profile, "unblock" asks first and then
 * unblocks; the list loads more at its end.
 */
class BlockUserListActivity : BaseMvpActivity<BlockedUserContract.Presenter, BlockedUserContract.View>(),
    BlockedUserContract.View, BlockedUserDelegate.Listener {

    private lateinit var listView: RecyclerView
    private lateinit var progressBar: ProgressBar
    private lateinit var emptyView: TextView
    private lateinit var adapter: BlockedUserAdapter
    /**
     * Set when a load-more request goes out. Only hideLoading and finishLoading clear it, and
     * until then no further load-more request is sent.
     */
    private var loadingMore = false

    override fun createPresenter(): BlockedUserContract.Presenter = BlockedUserPresenter()

    override fun getPageName(): String = "block_list"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_block_user_list)
        findViewById<View>(R.id.iv_back_block_user_list).setOnClickListener { finish() }
        listView = findViewById(R.id.rv_block_user_list)
        progressBar = findViewById(R.id.pb_block_user_list)
        emptyView = findViewById(R.id.tv_empty_block_user_list)
        // The activity is the rows' listener, so taps come back as onItemClick and onUnblockClick.
        adapter = BlockedUserAdapter(this)
        val layoutManager = LinearLayoutManager(this)
        listView.layoutManager = layoutManager
        listView.adapter = adapter
        listView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Fires only on a downward scroll with the last row in view. With 20 rows, showing
                // index 19 sends one request, and later scroll events are ignored until
                // loadingMore is cleared.
                if (!loadingMore && dy > 0 && layoutManager.findLastVisibleItemPosition() >= adapter.itemCount - 1) {
                    loadingMore = true
                    presenter.loadMoreBlockList()
                }
            }
        })
        presenter.loadBlockList()
    }

    override fun onItemClick(model: BlockedUserDelegate.Model) {
        // Opens the tapped user's profile with a log record built from this page's name and source
        // name.
        ProfileNavigator.openProfile(this, model.id, LogRecordBean(getPageName(), getSourceName(), 0))
    }

    override fun onUnblockClick(model: BlockedUserDelegate.Model) {
        presenter.selectUser(model)
    }

    override fun showToast(resId: Int?) {
        // A null resource id shows nothing.
        resId?.let { Toast.makeText(this, it, Toast.LENGTH_SHORT).show() }
    }

    override fun showErrorMessage(message: String?) {
        // Null or empty messages show no toast.
        if (!message.isNullOrEmpty()) Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }

    override fun showBlockedUsers(list: List<Any>) {
        adapter.b(list)
        // The empty label shows only when the list has no elements. Otherwise it is hidden and
        // takes no space.
        emptyView.visibility = if (list.isEmpty()) View.VISIBLE else View.GONE
    }

    override fun showUnblockConfirm(name: String?) {
        // A null name is put into the message as an empty string. Cancel just closes the dialog.
        AlertDialog.Builder(this)
            .setMessage(getString(R.string.player_unblock_confirm, name ?: ""))
            .setPositiveButton(R.string.player_unblock) { _, _ -> presenter.unblockUser() }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }

    override fun hideLoading() {
        progressBar.visibility = View.GONE
        loadingMore = false
    }

    /**
     * Does not touch loadingMore. That flag is set by the scroll listener and cleared by the two
     * methods that hide the bar.
     */
    override fun showLoading() {
        progressBar.visibility = View.VISIBLE
    }

    override fun finishLoading() {
        progressBar.visibility = View.GONE
        loadingMore = false
    }
}
