/*
 * Hosts the location picking screen. It starts locating as soon as it is created and runs a
 * keyword search from the keyboard's search action. Results appear in a list backed by the
 * combined location adapter, whose row clicks go straight to the presenter. The presenter drives
 * the screen through the contract callbacks for loading, retry and settings prompts and finishing.
 * Location permission is checked before each locate request, and a denial without rationale opens
 * system settings. The chosen location goes back to the caller under the "selected_location"
 * extra.
 */
package com.lorrenia.quasato.publish.edit.location

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jakewharton.rxbinding2.widget.RxTextView
import com.quavarex.lego.util.b_2
import com.tbruyelle.rxpermissions2.RxPermissions
import com.lorrenia.common.location.LocationInfo
import com.lorrenia.common.utils.LocationPermissionUtils
import com.lorrenia.common.view.STLoadingView
import com.lorrenia.framework.fragment.mvp.BaseMvpActivity
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.binding.bindView
import com.lorrenia.framework.utils.keyboard.KeyboardUtils
import com.lorrenia.framework.utils.rx.RxCache
import com.lorrenia.quasato.R
import io.reactivex.android.schedulers.AndroidSchedulers

class UpdateRecordLocationActivity : BaseMvpActivity<LocationContract.LocationPresenter, LocationContract.LocationView>(),
    LocationContract.LocationView {
    private val mCancel by bindView<TextView>(R.id.cancel_action)
    private val mIvLocate by bindView<ImageView>(R.id.iv_locate)
    val mEtSearch by bindView<EditText>(R.id.et_search)
    val mRecyclerView by bindView<RecyclerView>(R.id.recycler_view)
    private val mNoContentView by bindView<RelativeLayout>(R.id.no_content_view)
    private val mTvNoContentText by bindView<TextView>(R.id.tv_no_content)
    private val mTvNoContentButton by bindView<TextView>(R.id.tv_button)
    private val mLoadView by bindView<STLoadingView>(R.id.lyt_loading)

    /**
     * Lazy, so presenter is first read when bindViews runs, after super.onCreate has finished.
     */
    private val mAdapter by lazy { UpdateRecordLocationAdapter(presenter) }
    /**
     * Built on first use, which is the locate() call at the end of onCreate.
     */
    private val mRxPermission by lazy { RxPermissions(this) }

    companion object {
        /**
         * The extra is added only for a non-null location, using the same key that
         * finishWithResult writes, so the caller reads input and result the same way.
         */
        fun start(activity: Activity, requestCode: Int, location: LocationInfo?) {
            val i = Intent(activity, UpdateRecordLocationActivity::class.java)
            location?.let { i.putExtra("selected_location", it) }
            activity.startActivityForResult(i, requestCode)
        }
    }

    override fun createPresenter(): LocationContract.LocationPresenter {
        return LocationSelectPresenter()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The theme is set before setContentView so the inflated layout picks up its attributes.
        setTheme(R.style.WhiteLocationTheme)
        setContentView(R.layout.activity_update_record_location)
        // Handed over before the list is wired and before locate() below sends the first request.
        presenter.setIntent(intent)
        bindViews()
        observeSearchText()
        // Locating starts right away, so the screen opens on location results rather than an empty
        // list.
        locate()
    }

    private fun bindViews() {
        mCancel.setOnClickListener {
            onBackPressed()
        }
        mIvLocate.setOnClickListener { locate() }
        // Each locate clears the search field.
        mRecyclerView.layoutManager = LinearLayoutManager(this)
        mRecyclerView.itemAnimator = b_2()
        mRecyclerView.adapter = mAdapter
        mCancel.setTextColor(ResourceUtils.getColor(R.color.ads_4c))
    }

    /**
     * Editor action events of the search field go through here, and only the search action
     * triggers a query.
     */
    private fun observeSearchText() {
        // Editor action events of the search field; only the search action starts a query
        addDisposable(RxTextView.editorActionEvents(mEtSearch)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { event ->
                if (event.actionId() == EditorInfo.IME_ACTION_SEARCH) {
                    KeyboardUtils.hideKeyboard(this@UpdateRecordLocationActivity)
                    searchText(event.view())
                }
            })
    }

    private fun searchText(view: TextView) {
        // A null or empty keyword starts no search, but text of only spaces is non-empty and is
        // still sent to the presenter.
        val keyword = view.text?.toString()
        if (keyword?.isNotEmpty() == true) {
            presenter.search(keyword)
        }
    }

    private fun locate() {
        mEtSearch.setText("")
        if (mRxPermission.isGranted(Manifest.permission.ACCESS_FINE_LOCATION)) {
            presenter.locate()
        } else {
            // The single requested permission produces one result, which decides between locating,
            // opening settings, or doing nothing.
            mRxPermission.requestEach(Manifest.permission.ACCESS_FINE_LOCATION)
                .compose(RxCache.passThroughTransformer())
                .subscribe {
                    if (it.granted) {
                        presenter.locate()
                    } else if (!it.shouldShowRequestPermissionRationale) {
                        LocationPermissionUtils.goToSettings(this, 0)
                    }
                }
        }
    }

    override fun showLocations(models: List<Any>) {
        mAdapter.b(models)
    }

    override fun notifyAdapterChanged() {
        mAdapter.notifyDataSetChanged()
    }

    override fun showLoading(show: Boolean) {
        if (show) {
            // INVISIBLE keeps the list's space in the layout while the loading view covers it.
            mRecyclerView.visibility = View.INVISIBLE
            mLoadView.visibility = View.VISIBLE
        } else {
            mRecyclerView.visibility = View.VISIBLE
            mLoadView.visibility = View.GONE
        }
    }

    override fun showErrorRetry() {
        mNoContentView.visibility = View.VISIBLE
        mTvNoContentText.text = ResourceUtils.getString(R.string.recording_edit_location_retry_content)
        mTvNoContentButton.text = ResourceUtils.getString(R.string.retry)
        // Retry repeats the keyword search from the current field text; after a locate has cleared
        // the field, searchText does nothing.
        mTvNoContentButton.setOnClickListener { searchText(mEtSearch) }
    }

    override fun showPermissionRetry() {
        mNoContentView.visibility = View.VISIBLE
        mTvNoContentText.text = ResourceUtils.getString(R.string.recording_edit_location_retry_content)
        mTvNoContentButton.text = ResourceUtils.getString(R.string.retry)
        // Calls presenter.locate() directly, skipping the permission request in locate() and
        // leaving the search field as it is.
        mTvNoContentButton.setOnClickListener { presenter.locate() }
    }

    override fun showSettingsPrompt() {
        mNoContentView.visibility = View.VISIBLE
        mTvNoContentText.text = ResourceUtils.getString(R.string.recording_edit_location_setting_content)
        mTvNoContentButton.text = ResourceUtils.getString(R.string.recording_edit_location_setting_button_content)
        mTvNoContentButton.setOnClickListener { LocationPermissionUtils.goToSettings(this) }
    }

    override fun hideRetry() {
        // Only the no-content view is hidden; the list and loading states are left to showLoading.
        mNoContentView.visibility = View.GONE
    }

    override fun finishWithResult() {
        val intent = Intent()
        val location = presenter.getSelectedLocation()
        if (location != null) {
            intent.putExtra("selected_location", location)
        }
        // RESULT_OK is set even without a chosen location; in that case the intent simply carries
        // no extra.
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // Checked only on ACTION_DOWN so a gesture hides the keyboard at most once. The event is
        // still dispatched unchanged, so the touched view reacts normally.
        if (ev.action == MotionEvent.ACTION_DOWN) {
            if (shouldHideKeyboard(currentFocus, ev)) {
                KeyboardUtils.hideKeyboard(this)
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    /**
     * True when the touch falls outside the focused text field, so that the keyboard is hidden.
     */
    private fun shouldHideKeyboard(focused: View?, ev: MotionEvent): Boolean {
        if (focused !is EditText) return false
        val location = IntArray(2)
        focused.getLocationOnScreen(location)
        // Edges count as inside. For a field at screen x 100 with width 200, rawX from 100 to 300
        // keeps the keyboard open and 301 hides it.
        return ev.rawX < location[0] || ev.rawX > location[0] + focused.width ||
            ev.rawY < location[1] || ev.rawY > location[1] + focused.height
    }

    override fun getContext(): Context = this
}
