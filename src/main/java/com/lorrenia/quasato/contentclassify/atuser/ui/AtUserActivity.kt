/*
 * Screen for choosing a user to mention. It shows a recommendation list first and, as the user
 * types, overlays a search result fragment in the same container. A pick from either fragment
 * arrives in onAtUserSelected and goes to the AtUserHistoryPresenter created here, which calls
 * back showAtUser. That callback returns the user under "choose_at_user" with RESULT_OK and
 * finishes. The resumed flag is cleared after onSaveInstanceState and set again in
 * onResumeFragments, and it gates fragment transactions so commit is not run after state is saved.
 * The companion start methods launch this screen for a result, passing a theme key.
 */
package com.lorrenia.quasato.contentclassify.atuser.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.jakewharton.rxbinding2.widget.RxTextView
import com.lorrenia.baserecord.model.AtUserRecordModel
import com.lorrenia.framework.fragment.mvp.BaseMvpActivity
import com.lorrenia.framework.preferences.RemoteConfigManager
import com.lorrenia.framework.utils.DeviceUtils
import com.lorrenia.framework.utils.Logger
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ext.ActivityUtils
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.framework.utils.keyboard.KeyboardUtils
import com.lorrenia.quasato.R
import com.lorrenia.quasato.contentclassify.atuser.AtUserListener
import com.lorrenia.quasato.contentclassify.atuser.AtUserPresenter
import com.lorrenia.quasato.contentclassify.atuser.AtUserView
import com.lorrenia.quasato.contentclassify.atuser.history.AtUserHistoryPresenter
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit

class AtUserActivity : BaseMvpActivity<AtUserPresenter, AtUserView>(), View.OnClickListener, AtUserListener, AtUserView {

    /**
     * Assigned in setupFragments, which onCreate runs before any input listener can touch these
     * fields.
     */
    lateinit var recommendAtUserFragment: RecommendAtUserFragment

    lateinit var searchAtUserResultFragment: SearchAtUserResultFragment

    val etInput: EditText by bindView(R.id.et_input_activity_topic_search)
    val tvCancel: TextView by bindView(R.id.tv_cancel_activity_topic_search)
    private val flContent: FrameLayout by bindView(R.id.fl_content_activity_topic_search)

    // 界面是否在前台
    private var resumed = true

    override fun createPresenter(): AtUserPresenter = AtUserHistoryPresenter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setTheme has to come before setContentView so the inflated views pick up the chosen
        // theme.
        applyTheme()
        setContentView(R.layout.activity_topic_search)
        // Must precede bindSearchInput, since the text and editor listeners call into
        // searchAtUserResultFragment.
        setupFragments()
        bindSearchInput()
    }

    private fun bindSearchInput() {
        addDisposable(RxTextView.editorActionEvents(this.etInput)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { it ->
                    if (it.actionId() == EditorInfo.IME_ACTION_DONE) {
                        hideKeyboard()
                    }
                })
        // skip(1) drops the event RxTextView emits with the current text on subscription. debounce
        // waits for the remotely configured delay in milliseconds; with 300, typing "ab" quickly
        // yields one search for "ab" 300 ms after the last key. Empty text hides the results
        // instead of searching.
        addDisposable(RxTextView.textChangeEvents(this.etInput).skip(1).debounce(RemoteConfigManager.config.getLong("search_instant_delay"), TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe {
            val queryText = it.text().toString()
            Logger.debug("输入变化：$queryText")
            if (queryText.isEmpty()) {
                hideSearchResult()
            } else {
                showSearchResult(queryText)
            }
        })
        etInput.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.icon_searchbar_atuser, 0, 0, 0)
        etInput.hint = ResourceUtils.getString(R.string.search_at_hint_v2)
        etInput.setOnEditorActionListener { view, i, keyEvent ->
            if (i == EditorInfo.IME_ACTION_DONE) {
                hideKeyboard()
            }
            // An empty field returns false so the key is not consumed. Otherwise the search runs
            // in history mode, and true marks the action handled.
            if (i == EditorInfo.IME_ACTION_SEARCH) {
                if (etInput.text.isNullOrEmpty()) {
                    return@setOnEditorActionListener false
                }
                searchAtUserResultFragment.searchWithHistory(etInput.text.toString())
                KeyboardUtils.hideKeyboard(this)
                return@setOnEditorActionListener true
            }
            return@setOnEditorActionListener false
        }
        tvCancel.setOnClickListener(this)

    }

    /**
     * The first query adds the result fragment over the recommendations; later queries only show
     * it again. The search itself runs even when the transaction is skipped.
     */
    private fun showSearchResult(queryText: String) {
        if (resumed && ActivityUtils.isActivityActive(this)) {
            if (searchAtUserResultFragment.isAdded) {
                supportFragmentManager.beginTransaction().show(searchAtUserResultFragment).commit()
            } else {
                supportFragmentManager.beginTransaction().add(R.id.fl_content_activity_topic_search, searchAtUserResultFragment).commit()
            }
        }
        searchAtUserResultFragment.searchFromInput(queryText)
    }

    /**
     * When the activity is not resumed, both the reset and the hide are skipped, not only the
     * transaction.
     */
    private fun hideSearchResult() {
        if (resumed && ActivityUtils.isActivityActive(this)) {
            searchAtUserResultFragment.resetSearch()
            supportFragmentManager.beginTransaction().hide(searchAtUserResultFragment).commit()
        }
    }

    private fun saveAtUser(model: AtUserRecordModel) {
        presenter.selectAtUser(model)
    }

    override fun showAtUser(user: AtUserRecordModel) {
        val intent = Intent()
        intent.putExtra("choose_at_user", user)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    /**
     * After recreation the fragment manager already holds these fragments, so existing instances
     * are reused rather than added twice. The search fragment is created here but only added on
     * the first query.
     */
    private fun setupFragments() {
        this.recommendAtUserFragment = (supportFragmentManager.fragments.filterIsInstance<RecommendAtUserFragment>().firstOrNull() ?: RecommendAtUserFragment.create()).apply {
            if (!isAdded) {
                supportFragmentManager.beginTransaction().add(R.id.fl_content_activity_topic_search, this@apply).commit()
            }
        }
        this.searchAtUserResultFragment = supportFragmentManager.fragments.filterIsInstance<SearchAtUserResultFragment>().firstOrNull() ?: SearchAtUserResultFragment.newInstance()
    }


    /**
     * Any value other than "dark", including a missing extra, selects the light theme.
     */
    private fun applyTheme() {
        val currentPlayTheme = intent.getStringExtra("theme_key")
        if (currentPlayTheme == "dark") {
            setTheme(R.style.AppTheme_NoActionBar_SearchTopic_Dark)
        } else {
            setTheme(R.style.AppTheme_NoActionBar_SearchTopic_Light)
        }
    }

    override fun onClick(v: View?) {
        if (v?.id == R.id.tv_cancel_activity_topic_search) {
            finish()
        }
    }

    private fun hideKeyboard() {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
        imm?.hideSoftInputFromWindow(etInput.windowToken, 0)
    }

    override fun onAtUserSelected(user: AtUserRecordModel) {
        saveAtUser(user)
    }

    override fun onResumeFragments() {
        super.onResumeFragments()
        resumed = true
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        resumed = false
    }

    /**
     * Any touch that starts outside the focused view hides the keyboard, and the event is still
     * dispatched normally.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (ev.action == MotionEvent.ACTION_DOWN) {
            val view = currentFocus
            if (DeviceUtils.isTouchOutside(view, ev)) {
                KeyboardUtils.hideKeyboard(this)
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    companion object {
        fun start(ctx: Activity, reqCode: Int, theme: String) {
            val intent = Intent(ctx, AtUserActivity::class.java)
            intent.putExtra("theme_key", theme)
            ctx.startActivityForResult(intent, reqCode)
        }

        fun start(fragment: Fragment, reqCode: Int, theme: String) {
            val intent = Intent(fragment.activity, AtUserActivity::class.java)
            intent.putExtra("theme_key", theme)
            fragment.startActivityForResult(intent, reqCode)
        }
    }
}
