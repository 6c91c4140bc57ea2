/*
 * Drives a search box whose text feeds a presenter's suggestion requests, and swaps the history,
 * suggestion and result fragments in one container when the presenter calls back. Typed text is
 * debounced by a remotely configured delay, then compared with currentKeyword so the same text is
 * not fetched twice. The keyboard search key and history taps both end in performSearch, which
 * sets suppressSearch, writes the keyword into the box and asks the presenter for a result page.
 * The presenter answers through the SearchSuggestView methods, and those that change fragments
 * first check resumed. resumed is cleared in onSaveInstanceState and set again in
 * onResumeFragments, so those callbacks skip their transactions between the two.
 */
package com.lorrenia.quasato.profile.search

import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.ViewTreeObserver
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.collection.ArrayMap
import androidx.fragment.app.Fragment
import com.jakewharton.rxbinding2.view.RxView
import com.jakewharton.rxbinding2.widget.RxTextView
import com.jakewharton.rxbinding2.widget.TextViewEditorActionEvent
import com.jakewharton.rxbinding2.widget.TextViewTextChangeEvent
import com.lorrenia.framework.preferences.RemoteConfigManager
import com.lorrenia.framework.fragment.mvp.BaseMvpActivity
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.framework.log.config.LogConfig
import com.lorrenia.framework.utils.binding.bindView
import com.lorrenia.framework.utils.keyboard.KeyboardUtils
import com.lorrenia.quasato.R
import com.lorrenia.quasato.QuasaToApplication
import com.lorrenia.quasato.bean.local.SearchSuggestBean
import com.lorrenia.quasato.general.bean.SearchArtist
import com.lorrenia.quasato.general.bean.SearchSong
import com.lorrenia.quasato.general.bean.SearchUser
import com.lorrenia.quasato.profile.contract.SearchSuggestPresenter
import com.lorrenia.quasato.profile.contract.SearchSuggestView
import com.lorrenia.quasato.profile.presenter.SearchSuggestPresenterImpl
import com.lorrenia.quasato.search.OnSearchFragmentInteractionListener
import com.lorrenia.quasato.search.fragment.SearchSuggestFragment
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import java.util.HashMap
import java.util.concurrent.TimeUnit

/**
 * Profile search screen. History, suggestion and result fragments share
 * R.id.activity_fragment_content. It implements the search-fragment listener so the history
 * fragment can call performSearch.
 */
class ProfileSearchActivity : BaseMvpActivity<SearchSuggestPresenter, SearchSuggestView>(),
    SearchSuggestView, OnSearchFragmentInteractionListener {
    private val searchView: EditText by bindView(R.id.searchView)
    private val deleteIv: ImageView by bindView(R.id.delete_iv)
    private val searchViewContainer: LinearLayout by bindView(R.id.searchview_container)
    /**
     * Set in setupFragments, either to an instance the fragment manager already holds or to a new
     * one.
     */
    private var suggestFragment: SearchSuggestFragment? = null
    private var historyFragment: ProfileSearchHistoryFragment? = null

    /**
     * Passed as the source of the search_btn log event in the private performSearch.
     */
    private var sourceName: String? = null
    private var sourcePlayList: String? = null
    /**
     * Required: onCreate finishes the screen when this extra is null or empty. It is passed on to
     * each result fragment.
     */
    private var userId: String? = null
    /**
     * Last keyword that was requested or shown. Null means the next non-empty text is always
     * fetched.
     */
    private var currentKeyword: String? = null
    /**
     * Set by performSearch just before its own setText, so the text change that call causes does not
     * start a suggest request. The handler clears it after skipping one event.
     */
    private var suppressSearch: Boolean = false
    /**
     * Gate for fragment transactions in the presenter callbacks. It is true from onCreate, false
     * after state is saved, and true again once fragments resume.
     */
    private var resumed: Boolean = false

    /**
     * Kept so onDestroy can detach the same listener. It stays null when onCreate returns early.
     */
    private var layoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null
    /**
     * Set when showSuggestError adds a result fragment, and cleared when hideEmpty removes it.
     */
    private var resultShowing = false
    private var resultPending = false

    override fun createPresenter(): SearchSuggestPresenter = SearchSuggestPresenterImpl()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        resumed = true
        sourceName = intent.getStringExtra("source")
        sourcePlayList = intent.getStringExtra("source_play_list")
        userId = intent.getStringExtra("userId")
        // Returns before setContentView, so no views, fragments or subscriptions are created for a
        // screen that is closing.
        if (TextUtils.isEmpty(userId)) {
            finish()
            return
        }
        setContentView(R.layout.activity_profile_search)
        setupFragments()
        bindSearchEvents()
        // Only hiding the keyboard does anything: it hides the cursor until the next tap, edit or
        // clear.
        layoutListener = KeyboardUtils.attachKeyboardListener(this, object : KeyboardUtils.KeyboardHeightListener {
            override fun onKeyboardShown(keyboardHeight: Int) {
            }

            override fun onKeyboardHidden(keyboardHeight: Int) {
                searchView.isCursorVisible = false
            }
        })
        // Runs after the subscriptions exist, so the screen starts without suggestions.
        presenter.clearSuggest()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Set after super has saved state. Callbacks arriving from now on skip their fragment
        // transactions until onResumeFragments.
        resumed = false
    }

    override fun onResumeFragments() {
        super.onResumeFragments()
        resumed = true
    }

    override fun onDestroy() {
        // The null check covers an onCreate that finished early without attaching a listener.
        layoutListener?.let { KeyboardUtils.detachKeyboardListener(this, it) }
        layoutListener = null
        super.onDestroy()
    }

    override fun onBackPressed() {
        // Back works in two steps. With text present it clears the box and reopens the keyboard.
        // The cleared text also flows through the debounced handler, which resets currentKeyword
        // and clears suggestions. With an empty box it hides the keyboard and leaves.
        if (searchView.text.isNotEmpty()) {
            searchView.setText("")
            searchView.isCursorVisible = true
            KeyboardUtils.showKeyboard(searchView)
        } else {
            KeyboardUtils.hideKeyboard(this)
            super.onBackPressed()
        }
    }

    override fun onResume() {
        super.onResume()
        // Focus is requested only on Android 9 (API 28) and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            searchView.requestFocus()
        }
    }

    private fun setupFragments() {
        // After recreation the fragment manager restores existing fragments, so they are reused
        // here instead of being added a second time.
        val fragment = supportFragmentManager.fragments.filterIsInstance<SearchSuggestFragment>().firstOrNull()
            ?: SearchSuggestFragment.newInstance(2)
        suggestFragment = fragment
        val ph = supportFragmentManager.beginTransaction()
        val profileSearchHistoryFragment = supportFragmentManager.fragments.filterIsInstance<ProfileSearchHistoryFragment>().firstOrNull()
            ?: ProfileSearchHistoryFragment()
        historyFragment = profileSearchHistoryFragment
        // Both adds share one transaction, history first and then suggestions. An instance that is
        // already added is skipped.
        if (!profileSearchHistoryFragment.isAdded) {
            ph.add(R.id.activity_fragment_content, profileSearchHistoryFragment)
        }
        if (!fragment.isAdded) {
            ph.add(R.id.activity_fragment_content, fragment)
        }
        ph.commit()
    }

    private fun bindSearchEvents() {
        addDisposable(RxTextView.editorActionEvents(searchView).observeOn(AndroidSchedulers.mainThread()).subscribe(object : Consumer<TextViewEditorActionEvent> {
            override fun accept(textViewEditorActionEvent: TextViewEditorActionEvent) {
                val searchInput = textViewEditorActionEvent.view().text.toString()
                // Empty input does nothing. Any editor action on non-empty text hides the cursor
                // and the keyboard, but only IME_ACTION_SEARCH starts a search.
                if (searchInput.isNotEmpty()) {
                    searchView.isCursorVisible = false
                    KeyboardUtils.hideKeyboard(this@ProfileSearchActivity)
                    if (textViewEditorActionEvent.actionId() == EditorInfo.IME_ACTION_SEARCH) {
                        performSearch(searchInput)
                    }
                }
            }
        }))
        // Delay in milliseconds for debouncing suggestion requests.
        val delay = RemoteConfigManager.config.getLong("search_instant_delay")
        // skip(1) drops the event for the current text that textChangeEvents emits on subscribe.
        // Debounce then passes only the last text of a burst: with a 300 ms delay, typing "a",
        // "b", "c" within 300 ms delivers only "abc".
        addDisposable(RxTextView.textChangeEvents(searchView).skip(1L).debounce(delay, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(object : Consumer<TextViewTextChangeEvent> {
            override fun accept(textViewTextChangeEvent: TextViewTextChangeEvent) {
                if (suppressSearch) {
                    suppressSearch = false
                    return
                }
                val changeText = textViewTextChangeEvent.text().toString()
                // Empty text resets currentKeyword so retyping a word fetches again. Text equal to
                // currentKeyword is not refetched; for example, after performSearch("abc"), a later
                // "abc" event is skipped.
                if (changeText.isEmpty()) {
                    currentKeyword = null
                    presenter.clearSuggest()
                } else if (currentKeyword == null || !TextUtils.equals(currentKeyword, changeText)) {
                    currentKeyword = changeText
                    presenter.searchSuggest(changeText)
                }
            }
        }))
        // A second, undebounced stream, so the clear icon appears or disappears on every change,
        // including the initial one.
        addDisposable(RxTextView.textChangeEvents(searchView).observeOn(AndroidSchedulers.mainThread()).subscribe(object : Consumer<TextViewTextChangeEvent> {
            override fun accept(textViewTextChangeEvent: TextViewTextChangeEvent) {
                if (textViewTextChangeEvent.text().toString().isEmpty()) {
                    searchView.isCursorVisible = true
                    deleteIv.visibility = View.GONE
                } else {
                    searchView.isCursorVisible = true
                    deleteIv.visibility = View.VISIBLE
                }
            }
        }))
        // Clearing the text goes through both text streams, which hide this icon and reset
        // suggestions.
        addDisposable(RxView.clicks(deleteIv).observeOn(AndroidSchedulers.mainThread()).subscribe(object : Consumer<Any> {
            override fun accept(aVoid: Any) {
                searchView.setText("")
                searchView.isCursorVisible = true
                KeyboardUtils.showKeyboard(searchView)
            }
        }))
        addDisposable(RxView.clicks(searchView).observeOn(AndroidSchedulers.mainThread()).subscribe(object : Consumer<Any> {
            override fun accept(aVoid: Any) {
                searchView.isCursorVisible = true
            }
        }))
        // The toolbar arrow follows the same two-step clear-then-leave rule as the system back
        // button.
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            onBackPressed()
        }
    }

    /**
     * Shows the history fragment. hideProgress below hides it, and each change makes that fragment
     * reload its history.
     */
    override fun showProgress() {
        val fragment = historyFragment ?: return
        if (resumed && !isActivityDestroyed()) {
            supportFragmentManager.beginTransaction().show(fragment).commit()
        }
    }

    override fun hideProgress() {
        val fragment = historyFragment ?: return
        if (resumed && !isActivityDestroyed()) {
            supportFragmentManager.beginTransaction().hide(fragment).commit()
        }
    }

    /**
     * Shows the suggestion fragment and hands it the data and key. Each call logs a show event,
     * and an empty list also logs a failure with the key to both loggers.
     */
    override fun showSuggest(data: List<SearchSuggestBean>, key: String) {
        if (!resumed || isActivityDestroyed()) return
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        suggestFragment?.let {
            fragmentTransaction.show(it)
            fragmentTransaction.commit()
            it.setSuggestions(data, key)
        }
        com.lorrenia.quasato.analytics.EventLogger.getInstance(this).logEvent("search", "show_search_suggest")
        if (data.isEmpty()) {
            com.lorrenia.quasato.analytics.EventLogger.getInstance(this).logEvent("search", "search_suggest_fail", key)
            val params = HashMap<String, Any>()
            params["keyword"] = key
            EventLogger.getInstance().logEvent("search", "search_suggest_fail", null, params)
        }
    }

    /**
     * Hides the suggestion fragment, leaving the history and any result fragment as they are.
     */
    override fun showEmpty() {
        if (!resumed || isActivityDestroyed()) return
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        suggestFragment?.let {
            fragmentTransaction.hide(it)
            fragmentTransaction.commit()
        }
    }

    override fun showSuggestError(key: String, type: Int) {
        if (!resumed || isActivityDestroyed()) return
        // Recording the key stops the debounced handler from fetching suggestions for that same
        // text again.
        currentKeyword = key
        resultShowing = true
        // A new result fragment is built on each call. The tag lets hideEmpty find it later.
        val searchFragment: Fragment = SearchFragment.newInstance(key, userId, type)
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        if (!searchFragment.isAdded) {
            fragmentTransaction.add(R.id.activity_fragment_content, searchFragment, "SearchResultFragment")
            fragmentTransaction.commit()
        }
    }

    override fun hideEmpty() {
        if (!resumed || isActivityDestroyed()) return
        // Removes only the fragment found under the result tag, and only if it is still added.
        // Then it resets both result flags.
        supportFragmentManager.findFragmentByTag("SearchResultFragment")?.let {
            if (it.isAdded) {
                supportFragmentManager.beginTransaction().remove(it).commit()
            }
        }
        resultShowing = false
        resultPending = false
    }

    // ========== OnSearchFragmentInteractionListener 实现 ==========

    override fun onArtistClicked(artist: SearchArtist?) {
    }

    /**
     * These listener callbacks have empty bodies, so artist, song, user, history-removal, keyword
     * and dismiss events have no effect on this screen.
     */
    override fun onArtistAction(artist: SearchArtist?) {
    }

    override fun onSongClicked(song: SearchSong?) {
    }

    override fun onSongSing(song: SearchSong?) {
    }

    override fun onUserClicked(user: SearchUser?) {
    }

    override fun onHistoryRemoved(keyword: String?) {
    }

    override fun onKeywordClicked(keyword: String?) {
    }

    override fun onSearchDismissed() {
    }

    override fun performSearch(key: String?, logType: Int) {
        key?.let {
            // Only non-null keys are added to history.
            historyFragment?.searchHistoryItem(it)
        }
        LogConfig.lastUploadTime = System.currentTimeMillis()
        searchView.isCursorVisible = false
        Log.i("ProfileSearchActivity", "goSearch: $key source: $logType")
        // Set before setText, so the debounced event this write produces is the one that gets
        // dropped.
        suppressSearch = true
        // Set to the searched key, so a later debounced event carrying the same text sends no new
        // suggestion request.
        currentKeyword = key
        // A null key clears the box, and the cursor goes to the end of the text.
        searchView.setText(key ?: "")
        searchView.setSelection(key?.length ?: 0)
        // logType comes from the caller: history taps pass 3 and the keyboard search passes 7.
        presenter.searchSuggestPage(key ?: "", logType)
        hideKeyboard()
    }

    /**
     * Hides the keyboard through InputMethodManager using the search box's window token.
     */
    private fun hideKeyboard() {
        (getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager)
            .hideSoftInputFromWindow(searchView.windowToken, 0)
    }

    /**
     * Handles the keyboard search action: it logs search_btn with the source and keyword, then
     * delegates with logType 7.
     */
    private fun performSearch(key: String) {
        val params = ArrayMap<String, Any>()
        params["keyword"] = key
        EventLogger.getInstance().logEvent("search", "search_btn", sourceName, params)
        performSearch(key, 7)
        hideKeyboard()
        com.lorrenia.quasato.analytics.EventLogger.getInstance(QuasaToApplication.getAppContext()).logEvent("search", "click_search_key")
    }
}
