/*
 * Shows a bottom sheet of content languages and lets the user pick one or several. The choice is
 * then either stored app-wide or its code is posted on RxBus. Construction inflates the views,
 * wires the adapter and shows the sheet with a spinner. loadLanguages later calls refresh, which
 * re-marks items whose two-letter prefix matches the previous choice. Taps reach selectLanguage
 * (one item, confirmed at once) or updateSelection (toggles, confirmed through the save button and
 * filterLanguages). mSelectedCodeList holds the current full codes for every path, and
 * confirmSelection decides whether saveSelection runs before dismissing.
 */
package com.lorrenia.quasato.general.contentlanguage

import android.content.Context
import android.content.DialogInterface
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.collection.arrayMapOf
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.lorrenia.common.view.NoContentView
import com.lorrenia.common.view.STLoadingView
import com.lorrenia.common.view.QuasaToButton
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.framework.preferences.AppPreferences
import com.lorrenia.framework.route.AppRouter
import com.lorrenia.framework.utils.ActivityHelper
import com.lorrenia.framework.utils.Logger2
import com.lorrenia.framework.utils.NetworkUtil
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.framework.utils.ext.isNullOrEmpty
import com.lorrenia.framework.utils.showToastResId
import com.lorrenia.quasato.general.R
import com.lorrenia.quasato.general.view.recyclerview.multitype.MultiTypeAdapter
import com.lorrenia.quasato.general.view.recyclerview.multitype.TypeRecyclerView
import com.lorrenia.quasato.user.animation.joinCodes
import com.lorrenia.quasato.user.animation.joinNames

class ContentLanguageDialog(context: Context, mLanguageList: MutableList<LanguageItem>) :
    BottomSheetDialog(context), LanguageContract.Presenter, DialogInterface.OnShowListener {

    /**
     * Empty: the dialog keeps its own LanguageUpdatePresenter in mPresenter and ignores any view
     * handed in.
     */
    override fun setPresenter(presenter: LanguageContract.View?) {
    }

    /**
     * Holds the very list passed to the constructor, not a copy, so refresh replacing its contents
     * also changes the caller's list.
     */
    private var languages = mLanguageList
    /**
     * Full codes of the current choice, in tap order or, after applyLastSelection, in list order;
     * never holds duplicates.
     */
    private val mSelectedCodeList = arrayListOf<String>()
    private val mPresenter: LanguageUpdatePresenter by lazy { LanguageUpdatePresenter(this) }

    /**
     * Created by setupViews during init, so it is already set when the secondary constructor
     * applies the selection limit.
     */
    private var selectAdapter: LanguageAdapter? = null
    // 1 saves the app's content languages, 2 only posts the picked code
    private var languageMode: Int = 1
    private var saveButton: TextView
    private var noContentView: NoContentView
    private var loadingView: STLoadingView
    private var recyclerView: TypeRecyclerView
    private var adapter: MultiTypeAdapter? = null

    /**
     * Two-letter prefixes of the codes chosen before the sheet opened; stays empty with the
     * primary constructor, which disables the unchanged-choice check in confirmSelection.
     */
    private var mLastSelectedCodeList: ArrayList<String> = arrayListOf()

    /**
     * Runs after init, so the sheet is already shown and applyLastSelection has already run with
     * an empty previous list; the stored prefixes only take effect on the next refresh.
     */
    constructor (context: Context, mLanguageList: MutableList<LanguageItem>, language_mode: Int, languageCodeList: ArrayList<String>) : this(context, mLanguageList) {
        languageMode = language_mode
        mLastSelectedCodeList = toLanguageCodes(languageCodeList)
        selectAdapter?.setSelectedLimit(languageMode)
        if(AppPreferences.isSupportMultiple && languageMode == 1){
            saveButton.visibility = View.VISIBLE
        }else saveButton.visibility = View.GONE
    }

    /**
     * The views must be found before setupViews, which uses loadingView and recyclerView and may
     * show the dialog.
     */
    init {
        val root = LayoutInflater.from(context).inflate(R.layout.content_language_bottom, null)
        setContentView(root)
        setOnShowListener(this)
        saveButton = root.findViewById(R.id.save_button)
        noContentView = root.findViewById(R.id.no_content_view)
        loadingView = root.findViewById(R.id.loading_view)
        recyclerView = root.findViewById(R.id.rcy_content_language_list)
        noContentView.hideLogo()
        noContentView.setListener(object : QuasaToButton.ClickListener {
            override fun onClick(view: View) {
                // Retry on the empty view: with no network it only toasts and leaves the empty
                // view up.
                if (!NetworkUtil.isNetworkAvailable(context)) {
                    showToastResId(R.string.no_network_toast)
                    return
                } else {
                    noContentView.setVisibility(View.GONE)
                    loadingView.visibility = View.VISIBLE
                    // Uses the default type, so a retry always goes to the KTV endpoint, whatever
                    // type first opened the sheet.
                    loadLanguages(this@ContentLanguageDialog)  }

            }

        })
        saveButton.setOnClickListener {
            filterLanguages()
        }
        setupViews()
    }

    private fun confirmSelection(){
        if(!NetworkUtil.isNetworkAvailable(context)){
            showToastResId(R.string.no_network_toast)
            return
        }
        // Saves unless this is mode 1 and the choice is unchanged. Example: previous ["en","hi"]
        // and selected codes whose first two letters give ["en","hi"] skip saving, while
        // ["hi","en"] compares unequal and saves. An empty current or previous list always saves.
        if(languageMode != 1 || mSelectedCodeList.isEmpty() || mLastSelectedCodeList.isEmpty() || toLanguageCodes(mSelectedCodeList) != mLastSelectedCodeList) {
            val map = mutableMapOf<String, Any>()
            map["type"] = if(AppPreferences.isSupportMultiple)"multiple" else "single"
            map["language"] = joinCodes(mSelectedCodeList)
            EventLogger.getInstance().logEvent("changelanguage", "save", null, map)
            saveSelection()
        }
        // Dismisses whether or not anything was saved.
        dismiss()
    }

    private fun setupViews() {
        // Runs before the adapter exists; with the primary constructor mLastSelectedCodeList is
        // still empty here, so nothing changes.
        applyLastSelection()
        recyclerView.setLayoutManager(LinearLayoutManager(context))
        adapter = MultiTypeAdapter(languages)
        selectAdapter =
                LanguageAdapter(object : LanguageAdapter.OnLanguageSelectListener {
                    override fun onLanguageChecked(select: Boolean, lanageCodes: String?) {
                        updateSelection(select, lanageCodes)
                    }

                    override fun onPositionClick(position: Int) {
                        selectLanguage(position)
                    }
                })
        adapter?.register(
                LanguageItem::class.java, selectAdapter!!)
        recyclerView.setAdapter(adapter)
        recyclerView.disableLoadMore()
        recyclerView.hideEmpty()
        loadingView.visibility = View.VISIBLE
        // Shows the sheet at once with the spinner visible; refresh hides the spinner when data or
        // an error arrives.
        if(ActivityHelper.isContextAlive(context)) {
            show()
        }
    }

    /**
     * Single-choice path: makes position the only selected item, replaces the shared list with its
     * code and confirms at once. An out-of-range position returns after the list was cleared,
     * without redrawing or confirming. An empty language list still confirms, with an empty
     * selection.
     */
    private fun selectLanguage(position: Int) {
        val selectLanguages = arrayListOf<LanguageItem>()
        mSelectedCodeList.clear()
        if(!languages.isNullOrEmpty()){
            if(position < 0 || position >= languages.size)return
            for (index in languages.indices) {
                languages[index].selected = index == position
            }
            selectLanguages.add(languages[position])
            languages[position].code?.apply {
                mSelectedCodeList.add(this)
            }
            mPresenter.updateLanguages(selectLanguages.mapNotNull { it.code })
        }
        adapter?.notifyDataSetChanged()
        confirmSelection()
    }


    /**
     * Save-button path: does nothing while nothing is ticked. Otherwise it passes the ticked codes
     * in list order, not tick order, to the presenter and confirms.
     */
    private fun filterLanguages() {
        var selectLanguages = arrayListOf<LanguageItem>()
        if(!mSelectedCodeList.isNullOrEmpty()) {
            languages.forEach {
                if (mSelectedCodeList.contains(it.code)) {
                    selectLanguages.add(it)
                }
            }
            mPresenter.updateLanguages(selectLanguages.mapNotNull { it.code })
            adapter?.notifyDataSetChanged()
            confirmSelection()
        }
    }

    /**
     * Toggles one code without making duplicates and pushes the list back to the adapter. When the
     * selection becomes empty, the save button is dimmed to half opacity and made unclickable.
     */
    private fun updateSelection(select: Boolean, lanageCodes: String?) {
        lanageCodes?:return
        if (select && !mSelectedCodeList.contains(lanageCodes)) {
            mSelectedCodeList.add(lanageCodes)
        } else if (!select && mSelectedCodeList.contains(lanageCodes)) {
            mSelectedCodeList.remove(lanageCodes)
        }
        selectAdapter?.setSelectedCodes(mSelectedCodeList)

        if (mSelectedCodeList.isEmpty()) {
            saveButton.isClickable = false
            saveButton.alpha = 0.5f
        } else {
            saveButton.isClickable = true
            saveButton.setTextColor(ResourceUtils.getColor(R.color.common_base_color))
            saveButton.alpha = 1f
        }
    }

    /**
     * Keeps the first two characters of each code, in order; each code needs at least two
     * characters for substring.
     */
    private fun toLanguageCodes(codes: ArrayList<String>): ArrayList<String> {
        val lanageCodes = arrayListOf<String>()
        if(!codes.isNullOrEmpty()){
            codes.forEach {
                lanageCodes.add(it.substring(0, 2))
            }
        }
        return lanageCodes
    }
    /**
     * Re-marks items from the previous choice by two-letter prefix, so a stored "en" selects every
     * item whose code starts with "en". The shared list is rebuilt from their full codes in list
     * order. If either list is empty, nothing happens and flags are left as they were.
     */
    private fun applyLastSelection(){
        if(!languages.isNullOrEmpty() && !mLastSelectedCodeList.isNullOrEmpty()) {
            val selectLanguages = arrayListOf<LanguageItem>()
            mSelectedCodeList.clear()
            languages.forEach {
                var shortAbbr = it.code?.substring(0, 2) ?: ""
                it.selected = mLastSelectedCodeList.contains(shortAbbr)
                if (it.selected) {
                    selectLanguages.add(it)
                    it.code?.apply {
                        mSelectedCodeList.add(this)
                    }
                }
            }
            mPresenter.updateLanguages(selectLanguages.mapNotNull { it.code })
        }
    }

    /**
     * Mode 2 posts only the first selected code, and nothing if none is selected. Mode 1 stores
     * the joined codes and the names derived from the presenter, posts LanguagePlaceholder and
     * opens the main screen. Other modes do nothing.
     */
    private fun saveSelection(){
        if(languageMode == 2){
            if(!mSelectedCodeList.isNullOrEmpty()){
                val languagecode = mSelectedCodeList[0]
                RxBus.getInstance().post(ContentLanguageChangeForKTVEvent(languagecode))
            }
        }else if(languageMode == 1){
            val languagecode: String = joinCodes(mSelectedCodeList)
            // Keeps, in list order, the languages whose full code was chosen.
            mPresenter.selectedLanguages = ArrayList(languages.filter { mSelectedCodeList.contains(it.code) })
            val showNames = mPresenter.selectedCodes
            AppPreferences.settingContentLanguageShowName = joinNames(showNames)
            AppPreferences.contentLanguageCode = languagecode
            RxBus.getInstance().post(LanguagePlaceholder())
            AppRouter.jumpToNewMain(context)
        }

    }

    /**
     * Called from loadLanguages on the main thread. A null or empty list keeps the current items,
     * so an error shows the empty view only when nothing was loaded before.
     */
    fun refresh(languageList: List<LanguageItem>?) {
        loadingView.visibility = View.GONE
        if(!languageList.isNullOrEmpty()) {
            languages.clear()
            languages.addAll(languageList!!)
            applyLastSelection()
        }
        selectAdapter?.setSelectedCodes(mSelectedCodeList)
        saveButton.visibility = if (AppPreferences.isSupportMultiple && languageMode == 1) View.VISIBLE else View.GONE
        adapter?.notifyDataSetChanged()
        if(languages.isNullOrEmpty()) {
            noContentView.visibility = View.VISIBLE
        }
        // Re-shows the sheet if it is not showing, and only logs if showing fails.
        if (!this@ContentLanguageDialog.isShowing && ActivityHelper.isContextAlive(context)) {
            try {
                show()
            } catch (e: Exception) {
                Logger2.logError(e.message ?: "window show exception")
            }
        }
    }

    /**
     * Logs a display event each time the sheet appears, tagged single or multiple from the stored
     * preference.
     */
    override fun onShow(dialog: DialogInterface?) {
        val map = arrayMapOf<String, Any>()
        map["type"] = if(AppPreferences.isSupportMultiple)"multiple" else "single"
        EventLogger.getInstance().logShow("changelanguage", null, null, map)
    }

    companion object

}
