/*
 * Hosts the topic picker screen: a search box over a content area that shows a recommendation
 * fragment and, while text is typed, a search result fragment on top of it. Typed text is
 * debounced and sent to the result fragment. Pressing the done action or selecting a topic goes
 * through submitTopic to the presenter, which records the search and calls back showResult.
 * showResult returns the chosen topic to the caller and closes the screen. The resumed flag stops
 * fragment transactions after the state has been saved.
 */
package com.lorrenia.quasato.contentclassify.topic.search.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import com.jakewharton.rxbinding2.widget.RxTextView
import com.jakewharton.rxbinding2.widget.TextViewEditorActionEvent
import com.jakewharton.rxbinding2.widget.TextViewTextChangeEvent
import com.lorrenia.framework.fragment.mvp.BaseMvpActivity
import com.lorrenia.framework.preferences.RemoteConfigManager
import com.lorrenia.framework.utils.DeviceUtils
import com.lorrenia.framework.utils.Logger
import com.lorrenia.framework.utils.ext.ActivityUtils
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.framework.utils.keyboard.KeyboardUtils
import com.lorrenia.quasato.R
import com.lorrenia.quasato.contentclassify.topic.search.TopicSearchContract
import com.lorrenia.quasato.contentclassify.topic.search.TopicSelectListener
import com.lorrenia.quasato.contentclassify.topic.search.presenter.HistorySavePresenter
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit

class TopicSearchActivity : BaseMvpActivity<TopicSearchContract.Presenter, TopicSearchContract.View2>(), View.OnClickListener, TopicSelectListener, TopicSearchContract.View2 {
    val etInput: EditText by bindView(R.id.et_input_activity_topic_search)
    val tvCancel: TextView by bindView(R.id.tv_cancel_activity_topic_search)
    private val flContent: FrameLayout by bindView(R.id.fl_content_activity_topic_search)
    lateinit var recommendTopicFragment: RecommendTopicFragment
    lateinit var searchTopicResultFragment: SearchTopicResultFragment

    /**
     * Cleared in onSaveInstanceState and set again in onResumeFragments. Fragment transactions are
     * committed only while it is true, because a commit after the state is saved throws
     * IllegalStateException.
     */
    private var resumed: Boolean = true

    override fun createPresenter(): TopicSearchContract.Presenter {
        return createTopicSearchPresenter()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The theme is set before setContentView so the inflated views use it.
        applyTheme()
        setContentView(R.layout.activity_topic_search)
        initFragments()
        bindSearchInputs()
    }

    private fun applyTheme() {
        val theme = intent.getStringExtra("theme_key")
        // Any value other than "dark", including a missing extra, picks the light theme.
        if (theme == "dark")
            setTheme(R.style.AppTheme_NoActionBar_SearchTopic_Dark)
        else
            setTheme(R.style.AppTheme_NoActionBar_SearchTopic_Light)
    }

    private fun bindSearchInputs() {
        addDisposable(RxTextView.editorActionEvents(etInput)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    val event = it as TextViewEditorActionEvent
                    // 6 is EditorInfo.IME_ACTION_DONE
                    if (event.actionId() == 6) {
                        // Done submits the raw text with id 0; submitTopic then trims it, or
                        // closes the screen if it is blank.
                        submitTopic(etInput.text.toString(), 0)
                    }
                })
        addDisposable(RxTextView.textChangeEvents(etInput)
                .skip(1)
                .debounce(RemoteConfigManager.config.getLong("search_instant_delay"), TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    val event = it as TextViewTextChangeEvent
                    val keyword = event.text().toString()
                    Logger.d("输入变化：$keyword")
                    // Clearing the box hides the results and uncovers the recommendations. Any
                    // other text, even spaces only, searches with the trimmed keyword.
                    if (keyword.isEmpty()) {
                        hideResultFragment()
                    } else {
                        showResults(keyword)
                    }
                })
        tvCancel.setOnClickListener(this)
    }

    private fun showResults(it: String) {
        if (resumed && ActivityUtils.isActivityActive(this)) {
            // The fragment is added on first use and only shown after that, so the same instance
            // is never added twice.
            if (searchTopicResultFragment.isAdded) {
                supportFragmentManager.beginTransaction()
                        .show(searchTopicResultFragment)
                        .commit()
            } else {
                supportFragmentManager.beginTransaction()
                        .add(R.id.fl_content_activity_topic_search, searchTopicResultFragment)
                        .commit()
            }
        }
        // This runs even when the transaction is skipped, so the fragment still gets the keyword
        // after the state is saved.
        searchTopicResultFragment.search(it.trim())
    }

    private fun hideResultFragment() {
        if (resumed && ActivityUtils.isActivityActive(this)) {
            searchTopicResultFragment.clearResults()
            supportFragmentManager.beginTransaction()
                    .hide(searchTopicResultFragment)
                    .commit()
        }
    }

    private fun initFragments() {
        recommendTopicFragment = RecommendTopicFragment.create()
        if (!recommendTopicFragment.isAdded) {
            supportFragmentManager.beginTransaction()
                    .add(R.id.fl_content_activity_topic_search, recommendTopicFragment)
                    .commit()
        }
        // Only created here; showResults adds it to the container the first time a keyword
        // arrives.
        searchTopicResultFragment = SearchTopicResultFragment.create()
    }

    override fun onTopicSelected(topic: String, id: Long) {
        submitTopic(topic, id)
    }

    /**
     * Blank input, including whitespace only, closes the screen; otherwise the trimmed text is
     * passed to the presenter.
     */
    private fun submitTopic(keyword: String, topicId: Long) {
        if (keyword.isBlank()) {
            finish()
        } else {
            (presenter as TopicSearchContract.Presenter).recordSearch(keyword.trim(), topicId)
        }
    }

    /**
     * Returns the topic under choose_topic and its id under choose_topic_id with RESULT_OK, then
     * closes. Typed submissions pass id 0.
     */
    override fun showResult(topic: String, topicId: Long) {
        val intent = Intent()
        intent.putExtra("choose_topic", topic)
        setResult(Activity.RESULT_OK, intent)
        intent.putExtra("choose_topic_id", topicId)
        finish()
    }

    companion object {
        fun start(ctx: Activity, requestCode: Int, theme: String) {
            val intent = Intent(ctx, TopicSearchActivity::class.java)
            intent.putExtra("theme_key", theme)
            ctx.startActivityForResult(intent, requestCode)
        }
    }

    /**
     * HistorySavePresenter is used, so recordSearch stores the topic before showResult is called
     * back.
     */
    fun createTopicSearchPresenter(): TopicSearchContract.Presenter {
        return HistorySavePresenter()
    }

    override fun onResumeFragments() {
        super.onResumeFragments()
        resumed = true
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        resumed = false
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // Only the first touch-down is checked. A tap outside the focused view hides the keyboard,
        // and the event is then dispatched as usual.
        if (ev.action == MotionEvent.ACTION_DOWN) {
            if (DeviceUtils.isTouchOutside(currentFocus, ev)) {
                KeyboardUtils.hideKeyboard(this)
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // Only the cancel text view is registered with this listener. It closes the screen
            // without setting a result, so the caller gets RESULT_CANCELED.
            R.id.tv_cancel_activity_topic_search -> finish()
            else -> {

            }
        }
    }
}
