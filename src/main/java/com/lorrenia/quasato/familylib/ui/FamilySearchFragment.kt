/*
 * Shows a search page for families. The keyboard's search action sends the typed keyword to the
 * presenter, and the results fill a list drawn by SearchResultBinder rows. Tapping a row opens
 * that family's home page, and a row's join button asks the presenter to apply; presenter messages
 * appear as toasts. The text field, clear icon and back arrow manage the keyboard, the cursor and
 * the icon's visibility through Rx subscriptions registered with addDisposable. Refresh, paging
 * and auto-loading are all off, so the list changes only after a search or a join.
 */
package com.lorrenia.quasato.familylib.ui

import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import com.jakewharton.rxbinding2.view.RxView
import com.jakewharton.rxbinding2.widget.RxTextView
import com.quavarex.lego.LegoAdapter
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.framework.utils.keyboard.KeyboardUtils
import com.lorrenia.framework.utils.showToast
import com.lorrenia.quasato.familylib.FamilyHomeActivity
import com.lorrenia.quasato.familylib.R
import com.lorrenia.quasato.familylib.adapter2.SearchResultBinder
import com.lorrenia.quasato.familyinterface.bean.FamilyInfoBean
import com.lorrenia.quasato.familylib.base.BaseFamilySearchPresenter
import com.lorrenia.quasato.familylib.base.FamilySearchView
import com.lorrenia.quasato.familylib.presenter.FamilySearchPresenter
import com.lorrenia.quasato.general.list.BaseListFragment
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * Acts as its own row listener and as the view the presenter reports to.
 */
class FamilySearchFragment : BaseListFragment<FamilyInfoBean, FamilySearchView, BaseFamilySearchPresenter>(), SearchResultBinder.SearchResultListener, FamilySearchView {

    private val ivBack: ImageView by bindView(R.id.iv_back)
    private val etSearch: EditText by bindView(R.id.et_search)
    private val ivDelete: ImageView by bindView(R.id.iv_delete)

    override fun createPresenter(): BaseFamilySearchPresenter = FamilySearchPresenter()

    /**
     * Not diffed: the presenter marks a row applied in place, which a diff of the same rows would not
     * see, so each change redraws the list.
     */
    override fun createAdapter(): LegoAdapter = LegoAdapter().apply {
        register(SearchResultBinder(this@FamilySearchFragment))
    }

    override val isRefreshEnabled: Boolean
        get() = false

    override val isLoadMoreEnabled: Boolean
        get() = false

    /** Nothing loads when the page shows: a search starts on the keyboard's search action. */
    override fun isAutoLoadEnabled() = false

    override val layoutId: Int
        get() = R.layout.fragment_family_search

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs after the base setup, so the bound views exist when the listeners attach.
        bindEvents()
        ivBack.setOnClickListener {
            // Hides the keyboard first, using the field's window token, so it does not stay open
            // after leaving.
            KeyboardUtils.hideKeyboardFromWindow(etSearch.windowToken)
            activity?.onBackPressed()
        }
        contentContainer.setEmptyViewMsg(ResourceUtils.getString(R.string.family_square_search_empty_str))
    }

    override fun onResume() {
        super.onResume()
        // Focus is requested on resume only from API 28 up; older versions leave focus as it is.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            etSearch.requestFocus()
        }
    }

    override fun showMessage(message: String) {
        showToast(message)
    }

    override fun onItemClick(id: String?) {
        // With no context, for example once detached, the tap is dropped; a null id is passed on
        // unchanged.
        context?.run {
            FamilyHomeActivity.launch(this, id)
        }
    }

    override fun onJoinClick(keyword: String?) {
        presenter.applyJoin(keyword)
    }

    private fun bindEvents() {
        // Every editor action hides the cursor and keyboard, but only IME_ACTION_SEARCH starts a
        // search, so a Done action searches nothing; an empty keyword is still sent.
        addDisposable(RxTextView.editorActionEvents(etSearch).observeOn(AndroidSchedulers.mainThread()).subscribe { event ->
            etSearch.isCursorVisible = false
            KeyboardUtils.hideKeyboardFromWindow(etSearch.windowToken)
            val v = event.view()
            val keyword = v.text.toString()
            if (event.actionId() == EditorInfo.IME_ACTION_SEARCH) {
                presenter.search(keyword)
            }
        })
        // The cursor is shown either way; only the clear icon depends on the text, so "ab" shows
        // it and "" hides it.
        addDisposable(RxTextView.afterTextChangeEvents(etSearch).observeOn(AndroidSchedulers.mainThread()).subscribe { event ->
            if (event.editable().toString().isEmpty()) {
                etSearch.isCursorVisible = true
                ivDelete.visibility = View.GONE
            } else {
                etSearch.isCursorVisible = true
                ivDelete.visibility = View.VISIBLE
            }
        })
        addDisposable(RxView.clicks(ivDelete).observeOn(AndroidSchedulers.mainThread()).subscribe {
            // Clearing the text fires the after-text-change handler above, which hides the clear
            // icon.
            etSearch.setText("")
            etSearch.isCursorVisible = true
            KeyboardUtils.showKeyboard(etSearch)
        })
        addDisposable(RxView.clicks(etSearch).observeOn(AndroidSchedulers.mainThread()).subscribe {
            // Restores the cursor that the editor-action handler hid.
            etSearch.isCursorVisible = true
        })
    }
}
