/*
 * Shows the user's own songs in a pull-to-refresh list, driven by a JukeboxMySongsPresenter that
 * getPresenter creates on first use. initViews sets the empty-state texts and builds the adapter,
 * and createAdapter only returns that adapter, so it is null until initViews has run. The
 * presenter reports back through showItems and showError. An empty or null result switches the
 * message, and a non-empty result goes to the adapter. The start-sing button is forwarded to a
 * parent fragment or activity that implements OnStartSingListener.
 */
package com.lorrenia.ktvlib.fragment

import android.content.Context
import android.view.View
import com.lorrenia.framework.fragment.BasePresenter
import com.lorrenia.ktvlib.R
import com.lorrenia.ktvlib.presenter.JukeboxMySongsPresenter
import com.lorrenia.quasato.adapter.MySongsRecyclerViewAdapter
import com.lorrenia.quasato.general.adapter.SongRecyclerAdapter
import com.lorrenia.quasato.general.bean.SongList
import com.lorrenia.quasato.general.collab.ListContract

class MySongsFragment : BasePullRecyclerViewFragment<SongList.Song>(), ListContract.ListView<SongList.Song> {

    private var presenter: ListContract.ListPresenter? = null
    private var adapter: MySongsRecyclerViewAdapter? = null

    interface OnStartSingListener {
        fun onStartSing()
    }

    private var listener: OnStartSingListener? = null

    /**
     * Both presenter accessors share the single lazily created instance.
     */
    override fun getBasePresenter(): BasePresenter {
        return getPresenter() as BasePresenter
    }

    override fun createAdapter(): SongRecyclerAdapter<SongList.Song>? {
        return adapter
    }

    /**
     * The first call creates the presenter, and later calls return that same object.
     */
    override fun getPresenter(): ListContract.ListPresenter {
        if (presenter == null) {
            presenter = JukeboxMySongsPresenter(this)
        }
        return presenter!!
    }

    override fun setPresenter(presenter: ListContract.ListPresenter) {
        // The presenter is created lazily in getPresenter()
    }

    /**
     * The parent fragment is checked before the activity, so it wins if both implement the
     * interface. When neither does, the listener is null and the start button does nothing.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        listener = if (parentFragment is OnStartSingListener)
            parentFragment as OnStartSingListener
        else if (activity is OnStartSingListener)
            activity as OnStartSingListener
        else
            null
    }

    override fun initViews() {
        tvMessage1.let {
            it.visibility = View.GONE
        }
        tvMessage2.let {
            it.setText(R.string.You_have_not_song)
        }
        tvRefresh.let {
            it.setText(R.string.common_reconnect)
        }
        // Clicks are dropped while the fragment has no activity.
        tvStartSing.setOnClickListener(View.OnClickListener { l -> if (activity!=null) listener?.onStartSing() })
        // createAdapter returns null until this line runs.
        adapter = MySongsRecyclerViewAdapter(activity, "mysongs", getSourceName())
        recyclerView.let {
            it.setPullRefreshEnabled(true)
        }
    }

    /**
     * The base handling runs first. Then a null or empty list only changes the message, while a
     * non-empty list replaces the adapter's data.
     */
    override fun showItems(list: MutableList<SongList.Song>?) {
        super.showItems(list)
        if (list == null || list.isEmpty()) {
            tvMessage2.let {
                it.setText(getString(R.string.You_have_never_song))
            }
        } else {
            createAdapter()?.setData(list)
        }
    }

    override fun showError(errMsg: String?) {
        super.showError(errMsg)
        tvMessage2.let {
            it.setText(getString(R.string.common_no_content_tips))
        }
    }

    /**
     * Pull-to-refresh is re-enabled only when the adapter is absent or has no items. The base
     * implementation is not called.
     */
    override fun hideLoading() {
        if (adapter != null && adapter!!.itemCount > 0) {
        } else {
            recyclerView.let {
                it.setPullRefreshEnabled(true)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * create() returns a new instance with no arguments set.
     */
    companion object Factory {
        fun create(): MySongsFragment {
            return MySongsFragment()
        }
    }
}
