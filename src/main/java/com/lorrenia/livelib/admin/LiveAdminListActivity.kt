/*
 * onCreate builds a LiveAdminPresenter with this activity as its view and the "room_id" extra,
 * then starts it. onDestroy stops it. The View2 methods below are what the presenter is given to
 * call. showList rebuilds the rows from scratch, hideLoading serves as the empty state and clears
 * the rows, and showError and showMessage show their text as a toast.
 */
package com.lorrenia.livelib.admin

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.lorrenia.framework.fragment.BaseActivity
import com.lorrenia.framework.utils.ToastUtils
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.livelib.R
import com.lorrenia.livelib.contract.LiveFeedContract
import com.lorrenia.livelib.presenter.LiveAdminPresenter
import com.lorrenia.quasato.online.smgateway.bean.UserInfo

/** The admins of a live room (the "room_id" extra): each one's picture and name, and the host's button that removes the admin. */
class LiveAdminListActivity : BaseActivity(), LiveFeedContract.View2<UserInfo> {

    private val adminList: LinearLayout by bindView(R.id.ll_live_admins)
    private val emptyTip: TextView by bindView(R.id.tv_live_admin_empty)
    private lateinit var presenter: LiveAdminPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.live_activity_admin_list)
        findViewById<View>(R.id.imb_backward).setOnClickListener { finish() }
        // The room id is 0 when the extra is missing.
        presenter = LiveAdminPresenter(this, intent.getLongExtra("room_id", 0L))
        presenter.start()
    }

    override fun onDestroy() {
        // Stopping here pairs with the start in onCreate, before the activity's own teardown.
        presenter.stop()
        super.onDestroy()
    }

    override fun showList(list: List<UserInfo>) {
        emptyTip.visibility = View.GONE
        // Old rows are cleared first, so a repeated call replaces the list instead of appending to
        // it. An empty list leaves no rows and the empty tip hidden.
        adminList.removeAllViews()
        val inflater = LayoutInflater.from(this)
        list.forEach { admin ->
            val row = inflater.inflate(R.layout.live_item_admin, adminList, false)
            ImageLoader2.with(this).load(admin.profile_image).into(row.findViewById<ImageView>(R.id.iv_admin_avatar))
            row.findViewById<TextView>(R.id.tv_admin_name).text = admin.nickName
            // The button only asks the presenter to remove this admin by uid. The rows shown
            // change only when the presenter calls back.
            row.findViewById<View>(R.id.tv_admin_remove).setOnClickListener { presenter.removeAdmin(admin.uid) }
            adminList.addView(row)
        }
    }

    override fun showLoading() {
        emptyTip.visibility = View.GONE
    }

    /** The room has no admin. */
    override fun hideLoading() {
        adminList.removeAllViews()
        emptyTip.visibility = View.VISIBLE
    }

    override fun showError(responseCode: Int, message: String?) {
        ToastUtils.showToast(message)
    }

    override fun showMessage(message: String?) {
        ToastUtils.showToast(message)
    }

    /**
     * The presenter made in onCreate is the one used, and the one passed here is ignored.
     */
    override fun setPresenter(presenter: LiveFeedContract.Presenter?) {}
}
