/*
 * Runs the song search screen: a search box whose debounced text flips one button between search
 * and cancel, and a result list from a presenter backed by SearchSongSource. A search starts from
 * the button, the keyboard's search action or the retry view, and stops playback first. The last
 * typed keyword lives in companion state shared by every instance, and hiding the fragment wipes
 * it along with the text and results. Picking a song hands it back to the calling activity as a
 * result and finishes it.
 */
package com.lorrenia.recorder.recorderlib.picksong.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewTreeObserver
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.jakewharton.rxbinding2.view.RxView
import com.jakewharton.rxbinding2.widget.RxTextView
import com.quavarex.lego.c_2
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.StringUtils
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.framework.utils.keyboard.KeyboardUtils
import com.lorrenia.recorder.recorderlib.R
import com.lorrenia.recorder.recorderlib.picksong.adapter.SongItemAdapter
import com.lorrenia.recorder.recorderlib.picksong.impl.PickSongSearchPresenter
import com.lorrenia.recorder.recorderlib.picksong.source.SearchSongSource
import com.lorrenia.recorderinterfacelib.RecorderRouter
import com.lorrenia.quasato.general.bean.Recordings
import com.lorrenia.quasato.general.bean.SMMediaBean
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit

/**
 * 搜索歌曲
 */
class SearchSongFragment : AbstractSongListFragment() {

    private val etSearchView: EditText by bindView(R.id.searchView)
    private val tvSearchAndCancel: TextView by bindView(R.id.tv_cancel)
    private val ivDelete: ImageView by bindView(R.id.delete_iv)
    /**
     * The two labels also act as a mode flag: on click the button's current text is compared
     * against them to decide between searching and leaving.
     */
    private val searchText: String by lazy {
        ResourceUtils.getString(R.string.recorderlib_sing_search)
    }
    private val cancelText: String by lazy {
        ResourceUtils.getString(R.string.cancle)
    }
    /**
     * Kept so onDestroyView can detach it, and so bindListeners does not attach a second one.
     */
    private var keyboardListener: ViewTreeObserver.OnGlobalLayoutListener? = null

    override fun createPresenter(): PickSongSearchPresenter {
        return PickSongSearchPresenter(SearchSongSource())
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        contentContainer.setEmptyBackground(ResourceUtils.getColor(R.color.white_fa))
        contentContainer.setWarmingBackground(ResourceUtils.getColor(R.color.white_fa))
        bindListeners()
        // Opens the keyboard at once so typing can start without tapping the box.
        showKeyboard()
    }

    /**
     * A refresh does nothing here because results are only fetched through startSearch.
     * isRefreshEnabled also returns false, so refresh is off anyway.
     */
    override fun loadData(refresh: Boolean) {
        if (!refresh)
            presenter.requestData(false)
    }

    override fun createAdapter(): c_2 {
        val adapter = c_2()
        adapter.a(true)
        adapter.c(true)
        adapter.a(SongItemAdapter(this, "song_search"))
        return adapter
    }

    override val layoutId: Int
        get() {
            return R.layout.recorderlib_fragment_song_search
        }

    private fun bindListeners() {
        // The null check stops a second listener being attached while one is still held.
        if (activity != null && keyboardListener == null) {
            keyboardListener = KeyboardUtils.attachKeyboardListener(requireActivity(), object : KeyboardUtils.KeyboardHeightListener {
                override fun onKeyboardHidden(height: Int) {
                    // Whenever the keyboard goes away the cursor is hidden too, matching the
                    // search paths that do the same.
                    etSearchView.setCursorVisible(false)
                }

                override fun onKeyboardShown(height: Int) {
                }

            })
        }
        // Waits 200 ms after the last keystroke before updating, so fast typing yields one update.
        // Blank-only text, such as three spaces, counts as empty: the button reads cancel and the
        // clear icon hides.
        addDisposable(RxTextView.textChangeEvents(etSearchView).debounce(200, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe {
            val text = it.text().toString();
            val replaceBlank = StringUtils.replaceBlank(text)
            if (replaceBlank.isEmpty()) {
                tvSearchAndCancel.text = cancelText
                ivDelete.visibility = View.GONE
            } else {
                tvSearchAndCancel.text = searchText
                // The raw text, spaces included, goes into the shared keyword. An emptied box does
                // not clear it, so the retry view can still repeat the last search.
                searchKeyword = text
                ivDelete.visibility = View.VISIBLE
            }
        })
        addDisposable(RxView.clicks(tvSearchAndCancel).observeOn(AndroidSchedulers.mainThread()).subscribe {
            val searchOrCancel = tvSearchAndCancel.text
            // The label only changes after the debounce, so the action follows the text as it
            // stood at least 200 ms earlier.
            if (searchOrCancel == searchText) {
                etSearchView.setCursorVisible(false)
                KeyboardUtils.hideKeyboard(activity)
                // Reads the box itself rather than the cached keyword, so exactly what is shown is
                // searched.
                val searchKey = etSearchView.text.toString()
                startSearch(searchKey)
            } else if (searchOrCancel == cancelText) {
                KeyboardUtils.hideKeyboard(activity)
                activity?.finish()
            }
        })
        addDisposable(RxTextView.editorActionEvents(etSearchView).observeOn(AndroidSchedulers.mainThread()).subscribe {
            val text = it.view().text.toString();
            // Unlike the button, this path checks the text itself. Only the keyboard's search
            // action with non-blank text starts a search, and other actions are ignored.
            if (it.actionId() == EditorInfo.IME_ACTION_SEARCH && !TextUtils.isEmpty(StringUtils.replaceBlank(text))) {
                etSearchView.setCursorVisible(false)
                KeyboardUtils.hideKeyboard(activity)
                startSearch(text)
            }
        })
        // Tapping the box brings back the cursor hidden by a search or by the keyboard closing.
        addDisposable(RxView.clicks(etSearchView).observeOn(AndroidSchedulers.mainThread()).subscribe {
            etSearchView.setCursorVisible(true)
            KeyboardUtils.showKeyboard(etSearchView)
        })
        addDisposable(RxView.clicks(ivDelete).observeOn(AndroidSchedulers.mainThread()).subscribe {
            // Clearing the text runs through the debounced watcher, which then sets the button
            // back to cancel and hides this icon.
            etSearchView.setText("")
            showKeyboard()
        })

        // A retry after an error repeats the search with the cached keyword.
        contentContainer.setWarningClickListener {
            startSearch(searchKeyword)
        }
    }

    private fun startSearch(keyword: String?) {
        // A null or empty keyword skips the request but still reaches the empty check below.
        if (!keyword.isNullOrEmpty()){
            presenter.stopPlayback()
            (presenter as? PickSongSearchPresenter)?.search(keyword)
        }
        // isDataEmpty is read straight after search is called, so it reflects whatever the
        // presenter holds at that moment. With no data the time is recorded and the empty view is
        // shown.
        if (presenter.isDataEmpty){
            lastSearchTime = System.currentTimeMillis()
            showEmpty()
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Hiding undoes everything a search left behind: cursor, keyboard, box text, shared
        // keyword, recorded time and then the list.
        if (hidden) {
            etSearchView.setCursorVisible(false)
            KeyboardUtils.hideKeyboard(activity)
            etSearchView.setText("")
            cachedSearchText = null
            lastSearchTime = 0
            resetSearch()
        } else {
            showKeyboard()
        }
    }

    private fun resetSearch() {
        clearResults()
        (presenter as? PickSongSearchPresenter)?.registerPlayerListener()
    }

    private fun clearResults() {
        // Emptying the adapter and showing content replaces any empty or warning view with a blank
        // list.
        adapter.dataList.clear()
        adapter.notifyDataSetChanged()
        contentContainer.showContent()
    }

    private fun showKeyboard() {
        etSearchView.setCursorVisible(true)
        KeyboardUtils.showKeyboard(etSearchView)
    }

    override fun onItemBound(model: SongItemAdapter.SongModel?) {
    }

    override fun onActionClick(model: SongItemAdapter.SongModel?) {
        val recordings = Recordings()
        val mediaBean = SMMediaBean()
        // Only the song comes from the model; recording, invite and user come from a new
        // Recordings, and a null model leaves the song null.
        recordings.song = model?.song
        val smMediaBean = mediaBean
            .setMediaType("audio")
            .setSong(recordings.song)
            .setRecording(recordings.recording)
            .setUserInvite(recordings.user_invite)
            .setUser(recordings.user)
        smMediaBean.index = -1
        val context: Context? = context
        context?.let {
            // The song is returned only when the router's check passes; otherwise the screen stays
            // open.
            if (RecorderRouter.checkSing(it, mediaBean, true)) {
                // Reuses the activity's own intent as the result when there is one, else a new
                // one, and carries the song under "record_song_extras".
                val intent: Intent = if (activity == null || activity?.intent == null) {
                    Intent()
                } else {
                    requireActivity().intent
                }
                intent.putExtra("record_song_extras", recordings.song)
                activity?.setResult(Activity.RESULT_OK, intent)
                activity?.finish()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        keyboardListener?.let {
            // The field is cleared only while the activity is attached; if it is gone, the field
            // keeps its listener.
            if (activity != null) {
                KeyboardUtils.detachKeyboardListener(requireActivity(), it)
                keyboardListener = null
            }
        }
    }

    /**
     * Refresh and load-more are both off, so results come only from explicit searches.
     */
    override val isRefreshEnabled: Boolean
        get() {
            return false
        }

    override val isLoadMoreEnabled: Boolean
        get() {
            return false
        }

    companion object {
        /**
         * Companion fields last as long as the process, so the keyword carries over between
         * instances of this fragment until a hide clears it.
         */
        private var lastSearchTime: Long = 0
        private var cachedSearchText: String? = null
        /**
         * A public pass-through to cachedSearchText, letting other code read and set the cached
         * keyword.
         */
        var searchKeyword: String?
            get() = cachedSearchText
            set(value) {
                cachedSearchText = value
            }
    }
}
