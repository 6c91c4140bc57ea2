/*
 * Runs a bgm search screen with an edit box, a button whose label switches between search and
 * cancel, a delete icon, and a result list whose adapter and presenter are built here. Text
 * changes, button clicks, keyboard search actions and icon clicks arrive as RxBinding streams,
 * which setupListeners registers with addDisposable from onViewCreated before the keyboard is
 * shown. A search resets the presenter when the text is non-empty, and it loads data only when the
 * presenter reports no data. The keyword and search time sit in the companion object, so every
 * instance shares them; they feed the analytics maps for list item events and are cleared when the
 * fragment is hidden. Choosing a song puts it in the host activity's result intent and finishes
 * that activity.
 */
package com.quasato.lorrenia.capturelib.pickbgm.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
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
import com.quasato.lorrenia.capturefacade.bean.CaptureAudioModel
import com.quasato.lorrenia.capturelib.R
import com.quasato.lorrenia.capturelib.pickbgm.adapter.SongAdapter
import com.quasato.lorrenia.capturelib.pickbgm.data.BgmSearchRepository
import com.quasato.lorrenia.capturelib.pickbgm.impl.BgmRetryPresenter
import com.lorrenia.framework.fragment.mvp.BasePresenter
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.framework.utils.CollectionUtils
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.StringUtils
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.framework.utils.keyboard.KeyboardUtils
import com.lorrenia.framework.utils.showToast
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import java.util.concurrent.TimeUnit

class SearchBgmFragment : BaseBgmFragment() {

    /**
     * This is kept so onDestroyView can detach it, and the null check in setupListeners stops a
     * second listener from being attached.
     */
    private var layoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null

    private val etSearchView: EditText by bindView(R.id.searchView)
    private val tvSearchAndCancel: TextView by bindView(R.id.tv_cancel)
    private val ivDelete: ImageView by bindView(R.id.delete_iv)

    /**
     * The click handler compares the button text to these labels by value to choose between
     * searching and closing.
     */
    private val searchText by lazy { ResourceUtils.getString(R.string.capture_bgm_search) }
    private val cancelText by lazy { ResourceUtils.getString(R.string.capture_bgm_cancel) }

    companion object {
        /**
         * Companion state is shared by all instances and outlives any one view. The text watcher
         * and performSearch write it, and onHiddenChanged clears it.
         */
        private var keyword: String? = null
        private var searchTime: Long = 0
        /**
         * This runs on every non-blank debounced text change, so the logged keyword follows the
         * typed text even before a search runs.
         */
        fun setKeyword(keyword: String?) {
            SearchBgmFragment.keyword = keyword
        }
    }

    override fun getPresenter(): BasePresenter<*> {
        return createPresenter()
    }

    override fun isLazyLoad(): Boolean {
        return false
    }

    override fun isPullRefreshEnabled(): Boolean {
        return false
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        listView.setEmptyBackground(ResourceUtils.getColor(R.color.white_fa))
        listView.setWarmingBackground(ResourceUtils.getColor(R.color.white_fa))
        setupListeners()
        showKeyboard()
    }


    /**
     * Only the change to hidden is handled, and it calls requestData(false) on the presenter.
     */
    override fun onVisibilityChanged(visible: Boolean) {
        if (!visible) {
            currentPresenter().requestData(false)
        }
    }

    override fun returnBgmResult(model: CaptureAudioModel) {
        (activity?.intent ?: Intent()).apply {
            putExtra("extra_bgm_result", model as Parcelable)
        }.also { activity?.setResult(Activity.RESULT_OK, it) }.also { activity?.finish() }
    }

    override fun createLegoConfig(): c_2 {
        return c_2().apply {
            a(true)
            c(true)
            a(SongAdapter(this@SearchBgmFragment, "bgm_search"))
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.capturelib_fragment_bgm_search
    }

    /**
     * Wires one keyboard listener and five RxBinding streams. The label set by the text stream
     * decides what the button click stream does.
     */
    private fun setupListeners() {

        activity?.let {
            if (layoutListener == null) {
                layoutListener = KeyboardUtils.attachKeyboardListener(it, object : KeyboardUtils.KeyboardHeightListener {
                    override fun onKeyboardHidden(keyboardHeight: Int) {
                        etSearchView.isCursorVisible = false
                    }

                    override fun onKeyboardShown(keyboardHeight: Int) {
                    }

                })
            }
        }

        //搜索或取消
        addDisposable(RxTextView.textChangeEvents(etSearchView)
                .debounce(200, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer { event ->
                    val currentText = event.text().toString()
                    // Debounce emits off the main thread by default, which is why observeOn comes
                    // before the view updates. The cleaned text only decides the label and icon,
                    // while the untouched text is what gets stored as the keyword.
                    val replaceBlank = StringUtils.replaceBlank(currentText)
                    if (replaceBlank.isEmpty()) { //空字串，隐藏叉叉
                        tvSearchAndCancel.text = cancelText
                        ivDelete.visibility = View.GONE
                    } else { //显示叉叉
                        tvSearchAndCancel.text = searchText
                        setKeyword(currentText)
                        ivDelete.visibility = View.VISIBLE
                        // This is logged on every debounced non-blank change, not only when a
                        // search actually runs.
                        EventLogger.getInstance().logClick("search", "search_input", "choose_sounds", CollectionUtils.createMap("keyword", currentText, "tab", "recording"))
                    }
                }))

        //点击搜索或取消
        addDisposable(RxView.clicks(tvSearchAndCancel)
                .observeOn(AndroidSchedulers.mainThread()).subscribe(Consumer<Any> {
                    // The action is chosen by the label rather than the edit text, so it can lag
                    // the typing by up to the 200 ms debounce.
                    val currentText = tvSearchAndCancel.text
                    when (currentText) {
                        searchText -> {
                            etSearchView.isCursorVisible = false
                            KeyboardUtils.hideKeyboard(activity)
                            // The raw text is passed on, and performSearch skips its reset and
                            // report when the text is empty.
                            val keywords = etSearchView.text.toString()
                            performSearch(keywords)
                        }
                        cancelText -> {
                            KeyboardUtils.hideKeyboard(activity)
                            activity?.finish()
                        }
                    }
                }))

        //点击键盘上的搜索
        addDisposable(RxTextView.editorActionEvents(etSearchView).observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer { event ->
                    val editText = event.view()
                    val currentText = editText.text.toString()
                    // Other editor actions are ignored. A blank query only shows a toast, and a
                    // non-blank one is searched with its original spacing kept.
                    if (event.actionId() == EditorInfo.IME_ACTION_SEARCH) {
                        val newTxt = StringUtils.replaceBlank(currentText)
                        if (TextUtils.isEmpty(newTxt)) {
                            showToast(ResourceUtils.getString(R.string.capture_bgm_input_text_empty))
                        } else {
                            etSearchView.isCursorVisible = false
                            KeyboardUtils.hideKeyboard(activity)
                            performSearch(currentText)
                        }
                    }
                }))
        //点击编辑
        addDisposable(RxView.clicks(etSearchView).observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<Any> { _ ->
                    etSearchView.isCursorVisible = true
                    KeyboardUtils.showKeyboard(etSearchView)
                }))
        //点击删除
        addDisposable(RxView.clicks(ivDelete).observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer {
                    // Clearing the text fires the text-change stream, which after the debounce
                    // sets the cancel label and hides this icon.
                    etSearchView.setText("")
                    showKeyboard()
                }))
    }

    /**
     * Non-empty keywords reset the presenter and are reported first. Data loads only when the
     * presenter then reports itself empty, so an empty keyword with results already shown does
     * nothing. searchTime is stamped just before the load and becomes part of search_key in later
     * logs.
     */
    private fun performSearch(keywords: String) {
        if (keywords.isNotEmpty()) {
            currentPresenter().reset()
            (currentPresenter() as? BgmRetryPresenter)?.reportEvent(keywords)
        }
        if (currentPresenter().isDataEmpty) {
            searchTime = System.currentTimeMillis()
            loadData()
        }
    }

    /**
     * Hiding clears the shared keyword and time so the next search's logs don't reuse them.
     * Clearing the text also lets the text stream reset the label and the delete icon.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (hidden) {
            etSearchView.isCursorVisible = false
            KeyboardUtils.hideKeyboard(activity)
            etSearchView.setText("")
            keyword = null
            searchTime = 0
            resetSearch()
        } else {
            showKeyboard()
        }
    }

    /**
     * This empties the list, and it re-registers the player listener only when the presenter is a
     * BgmRetryPresenter.
     */
    private fun resetSearch() {
        clearResults()
        (currentPresenter() as? BgmRetryPresenter)?.registerPlayerListener()
    }

    /**
     * Clears the adapter's list in place, notifies the adapter, then switches the list view to its
     * content state.
     */
    private fun clearResults() {
        adapter.dataList.clear()
        adapter.notifyDataSetChanged()
        listView.showContent()
    }

    private fun showKeyboard() {
        etSearchView.isCursorVisible = true
        KeyboardUtils.showKeyboard(etSearchView)
    }

    /**
     * Every call builds a new presenter with a new repository, and getPresenter goes through here.
     */
    fun createPresenter(): BgmRetryPresenter {
        return BgmRetryPresenter(BgmSearchRepository())
    }

    /**
     * Detaching and nulling the listener lets a later onViewCreated attach a fresh one through the
     * null check.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        if (layoutListener != null && activity != null) {
            KeyboardUtils.detachKeyboardListener(activity!!, layoutListener)
            layoutListener = null
        }
    }

    override fun onItemClicked(model: SongAdapter.SongModel?) {
        // A model that is already in dataList returns early, which skips both the show log and the
        // base handling.
        if (dataList.contains(model)) {
            return
        }
        EventLogger.getInstance().logShow("search_result_video", "recording", "choose_sounds", buildLogParams(model))
        super.onItemClicked(model)
    }

    override fun onItemButtonClicked(model: SongAdapter.SongModel?) {
        EventLogger.getInstance().logClick("search_result_video", "button", "choose_sounds", buildLogParams(model))
    }

    override fun onItemPlayToggled(model: SongAdapter.SongModel?) {
        // The action reads play when model.playing is true and pause otherwise. If the map is
        // null, apply is skipped, but the event is still logged with null params.
        buildLogParams(model)?.apply {
            put("action", if (model?.playing == true) "play" else "pause")
        }.also {
            EventLogger.getInstance().logClick("search_result_video", "recording", "choose_sounds", it)
        }
    }

    override fun onItemSwitchStart(model: SongAdapter.SongModel?, loadingTime: Long) {
        buildLogParams(model)?.apply {
            put("loading_time", loadingTime)
            put("data_source", "choose_sounds")
        }.also {
            EventLogger.getInstance().logPlayEvent("search_result_video", "switch/start", "choose_sounds", it)
        }
    }

    /**
     * search_key joins keyword and searchTime with an underscore. For example, keyword rain with
     * searchTime 12345 gives rain_12345, the same keyword before any search gives rain_0, and a
     * null keyword renders as null_0.
     */
    private fun buildLogParams(model: SongAdapter.SongModel?): MutableMap<String, Any?>? {
        return CollectionUtils.createMap(
                "keyword", keyword,
                "search_key", "$keyword" + "_" + "$searchTime",
                "tab", "recording",
                "recording_id", model?.id,
                "song_id", model?.song?.id,
                "user_id", model?.userId,
                "index", model?.adapterPosition
        )
    }

}
