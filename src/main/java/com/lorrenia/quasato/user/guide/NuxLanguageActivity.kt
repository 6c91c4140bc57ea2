/*
 * Runs the onboarding screen where the user picks content languages. The presenter supplies the
 * list and any default choices through showLanguages, and taps arrive through onLanguageToggled or
 * onSingleLanguageSelected, which edit selectedLanguages and slide the button container in or out.
 * The save button logs the choice, hands the list to the presenter and stores a joined display
 * name. When setSaveEnabled is called, the codes go to preferences and the screen routes by the
 * next_step extra, then finishes.
 */
package com.lorrenia.quasato.user.guide

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.quavarex.swipeback.SwipeBackManager
import com.lorrenia.framework.fragment.mvp.BaseMvpActivity
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.framework.preferences.AppPreferences
import com.lorrenia.framework.route.AppRouter
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.framework.utils.ext.isNullOrEmpty
import com.lorrenia.quasato.user.R
import com.lorrenia.quasato.user.adapter.LanguageBinder
import com.lorrenia.quasato.user.animation.SlideAnimUtils
import com.lorrenia.quasato.user.animation.joinCodes
import com.lorrenia.quasato.user.animation.joinNames
import com.lorrenia.quasato.user.model.NuxStep

class NuxLanguageActivity : BaseMvpActivity<ContentLanguageGuideContract.ContentLanguageGuidePresenter, ContentLanguageGuideContract.ContentLanguageGuideView>(), LanguageBinder.LanguageListener, ContentLanguageGuideContract.ContentLanguageGuideView {

    companion object

    public override fun createPresenter() = ContentLanguageGuidePresenterImpl()

    private val rccRecycler: RecyclerView by bindView(R.id.rcc_recycler)
    private val title: TextView by bindView(R.id.title)
    private val buttonContainer: FrameLayout by bindView(R.id.button_container)

    /**
     * Set in onCreate to save_button, or to save_button_low below Lollipop, in which case
     * save_button is hidden.
     */
    private lateinit var saveButton: View

    /**
     * Comes from the next_step intent extra and picks the destination in setSaveEnabled.
     */
    private var nextStep: String? = null

    private var languageBinder: LanguageBinder? = null
    private val adapter = com.quavarex.lego.c_2()

    // 选中的语言
    private val selectedLanguages = ArrayList<String>()

    public override fun getPageName() = "nux_language"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.user_activity_nux_language)

        saveButton = findViewById(R.id.save_button)
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            saveButton.visibility = View.GONE
            saveButton = findViewById(R.id.save_button_low)
            saveButton.visibility = View.VISIBLE
        }

        languageBinder = LanguageBinder(this)
        adapter.a(languageBinder)
        nextStep = intent?.getStringExtra("next_step")
        // The button's handler is shared by both Build branches above, since it is attached after
        // saveButton has been chosen.
        saveButton.setOnClickListener {
            // Nothing is logged or saved while no language is chosen.
            if (selectedLanguages.isEmpty()) {
                return@setOnClickListener
            }
            // log start
            val paramValue = LinkedHashMap<String, Any?>()
            if (AppPreferences.instance.isSupportMultiple == true) {
                paramValue["type"] = "multiple"
            } else {
                paramValue["type"] = "single"
            }
            paramValue["language"] = joinCodes(selectedLanguages)
            EventLogger.getInstance().logClick("nux_language_activity", "nux_language_apply", null, paramValue)
            // log end
            presenter.saveSelection(selectedLanguages)
            // The display name is built from what the presenter's filterSelected returns for the
            // chosen codes, not from the raw code list.
            val showName = joinNames(presenter.filterSelected(selectedLanguages))
            AppPreferences.instance.settingContentLanguageShowName = showName
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Window.statusBarColor exists only from Lollipop on, hence the version check.
            window.statusBarColor = ResourceUtils.getColor(R.color.common_page_bg_f7)
        }
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        SwipeBackManager.getInstance().attach(this, false)
    }

    override fun onContentChanged() {
        // onContentChanged runs when setContentView installs the layout, so the recycler gets its
        // adapter inside onCreate before the button setup that follows.
        rccRecycler.adapter = adapter
    }

    // Back navigation is disabled on this onboarding step
    override fun onBackPressed() {

    }

    /**
     * Default codes are appended to whatever is already selected, pushed to the binder, and the
     * button container slides in; with no defaults the container is left as it is. The list data
     * reaches the adapter last.
     */
    override fun showLanguages(data: List<*>, defaultSelectedList: ArrayList<String>) {
        if (!defaultSelectedList.isNullOrEmpty()) {
            selectedLanguages.addAll(defaultSelectedList)
            languageBinder?.setSelectedCodes(selectedLanguages)
            SlideAnimUtils.slideInAndShow(buttonContainer)
        }
        adapter.b(data)
    }

    /**
     * Stores the current codes, then routes by nextStep: AGE_VERIFICATION opens the age step, PYML
     * opens NuxGuideFriendsActivity, and any other or null value opens the main screen. The
     * activity finishes in every case.
     */
    public override fun setSaveEnabled(isEnabled: Boolean) {
        saveLanguages(selectedLanguages)
        if (nextStep == NuxStep.SupportSteps.AGE_VERIFICATION) {
            AppRouter.jumpToAge(this, true, 3)
        } else if (nextStep == NuxStep.SupportSteps.PYML) {
            startActivity(Intent(this, NuxGuideFriendsActivity::class.java))
        } else {
            AppRouter.jumpToMain(this)
        }
        finish()
    }

    /**
     * Acts only when the code passes the isNullOrEmpty check. It logs the same click event as the
     * save button, then appends the code without a duplicate check and passes the whole list to
     * the presenter.
     */
    override fun onSingleLanguageSelected(code: String?) {
        if (!code.isNullOrEmpty()) {
            // log start
            val paramValue = LinkedHashMap<String, Any?>()
            if (AppPreferences.instance.isSupportMultiple == true) {
                paramValue["type"] = "multiple"
            } else {
                paramValue["type"] = "single"
            }
            paramValue["language"] = code
            EventLogger.getInstance().logClick("nux_language_activity", "nux_language_apply", null, paramValue)
            // log end
            selectedLanguages.add(code!!)
            presenter.saveSelection(selectedLanguages)
        }
    }

    /**
     * This path never adds a duplicate code and only removes a code that is present. The binder is
     * refreshed even when the code is rejected.
     */
    override fun onLanguageToggled(toggleOn: Boolean, code: String?, name: String?) {
        if (!code.isNullOrEmpty()) {
            if (toggleOn) {
                if (!selectedLanguages.contains(code!!)) {
                    selectedLanguages.add(code)
                }
            } else {
                if (selectedLanguages.contains(code!!)) {
                    selectedLanguages.remove(code)
                }
            }
        }

        // update
        languageBinder?.setSelectedCodes(selectedLanguages)
        // The container slides out when the list empties and slides in only when the list reaches
        // exactly one code and the container is not visible. For example, toggling a first
        // language on gives size 1 and shows it; a second gives size 2 and leaves it alone.
        if (selectedLanguages.isEmpty()) {
            SlideAnimUtils.slideOutAndHide(buttonContainer)
        } else if (!selectedLanguages.isEmpty() && selectedLanguages.size == 1 && buttonContainer.visibility != View.VISIBLE) {
            SlideAnimUtils.slideInAndShow(buttonContainer)
        }
    }

    /**
     * Stores the codes in contentLanguageCode as the single string that joinCodes builds.
     */
    private fun saveLanguages(languages: ArrayList<String>) {
        AppPreferences.instance.contentLanguageCode = joinCodes(languages)
    }
}
