/*
 * Shows a family announcement page whose data is loaded by FamilyAnnouncementPresenter and pushed
 * back through the AnnouncementView callbacks. onCreate hands the host activity's intent to the
 * presenter and logs a show event, and onViewCreated wires the refresh, retry, edit and scroll
 * listeners. A load starts on first visibility, on pull-to-refresh or on a warning click, and the
 * presenter then calls the show, loading, refresh and error methods. The edit button opens
 * EdittextActivity for a result, and the returned text is displayed locally through
 * showAnnouncement.
 */
package com.lorrenia.quasato.familylib.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.lorrenia.common.view.ContentContainer
import com.lorrenia.framework.fragment.mvp.MvpPageFragment
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.quasato.familylib.EdittextActivity
import com.lorrenia.quasato.familylib.R
import com.lorrenia.quasato.familylib.base.AnnouncementView
import com.lorrenia.quasato.familylib.bean.FamilyTitleAnnouncementBean
import com.lorrenia.quasato.familylib.presenter.FamilyAnnouncementPresenter

class FamilyAnnouncementFragment : MvpPageFragment<FamilyAnnouncementPresenter, AnnouncementView>(), AnnouncementView {
    private val contentContainer: ContentContainer by bindView(R.id.cc_container_common_fragment_list)
    private val familyAnnouncement: TextView by bindView(R.id.family_annoucement)
    private val scrollView: NestedScrollView by bindView(R.id.scroll_View)
    private val swipeRefresh: SwipeRefreshLayout by bindView(R.id.swipe_refresh_layout)
    private val btnLayout: LinearLayout by bindView(R.id.btn_layout)
    private val editButton: Button by bindView(R.id.btn_edit)
    private val bottomSpace: View by bindView(R.id.bottom_space)
    /**
     * Written only in onActivityResult; holds the last text returned by the editor.
     */
    private var announcementText: String? = null

    /**
     * Tags the editor launch so onActivityResult can ignore results from other requests; the
     * parameter there shadows this name, hence this.requestCode.
     */
    private val requestCode = 0x1001

    override fun createPresenter(): FamilyAnnouncementPresenter = newPresenter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        presenter.readIntentExtras(activity?.intent)
        // A missing or empty "sub_page" extra logs the "family_info" label, and any other value
        // logs "title".
        val tag = activity?.intent?.getStringExtra("sub_page")
        if (tag.isNullOrEmpty()) {
            EventLogger.getInstance().logEvent("title_rules", "title_show", "family_info", null)
        } else {
            EventLogger.getInstance().logEvent("title_rules", "title_show", "title", null)
        }
    }

    fun newPresenter(): FamilyAnnouncementPresenter {
        return FamilyAnnouncementPresenter()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_family_announcement, container, false)
    }




    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupListeners()
    }

    override fun onVisibilityChanged(isVisibleToUser: Boolean) {
        super.onVisibilityChanged(isVisibleToUser)
        // Loads only while the inherited isLoaded flag is false, so later reloads come from the
        // swipe or warning-click paths.
        if (isVisibleToUser && !isLoaded) {
            presenter.loadAnnouncement()
        }
    }



    private fun setupListeners() {
        swipeRefresh.setColorSchemeResources(R.color.control_tray_control)
        swipeRefresh.setOnRefreshListener {
            presenter.loadAnnouncement()
        }
        contentContainer.setWarningClickListener(View.OnClickListener {
            // Turning off swipe stops a pull gesture from starting a second load during the retry;
            // hideRefreshing turns it back on.
            swipeRefresh.isEnabled = false
            presenter.loadAnnouncement()
        })

        // Text direction follows the app's RTL setting rather than the announcement's own script.
        if (ResourceUtils.isRtl()){
            familyAnnouncement.textDirection = View.TEXT_DIRECTION_RTL
        } else {
            familyAnnouncement.textDirection = View.TEXT_DIRECTION_LTR
        }
        editButton.setOnClickListener {
            openAnnouncementEditor()
        }
        // The check runs once at setup, against whatever text the view holds at that moment.
        if (!familyAnnouncement.text.isNullOrEmpty()) {
            // Keep pull-to-refresh from taking over while the announcement is being scrolled
            scrollView.setOnTouchListener(object : View.OnTouchListener {
                override fun onTouch(v: View, event: MotionEvent): Boolean {
                    when (event.action) {
                        MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> {
                            swipeRefresh.isEnabled = false
                        }
                        MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                            swipeRefresh.isEnabled = true
                        }
                    }
                    // Returning false leaves the event unconsumed, so the scroll view still
                    // scrolls; the listener only toggles swipe around the gesture.
                    return false
                }
            })
        }
    }

    override fun showAnnouncement(content: String?) {
        // Null and "" both take the empty branch, which puts the page-background colour behind the
        // button bar instead of white.
        if (content.isNullOrEmpty()) {
            contentContainer.showEmpty()
            btnLayout.setBackgroundColor(ResourceUtils.getColor(R.color.common_page_bg_f7))
            contentContainer.setEmptyViewMsg(ResourceUtils.getString(R.string.familylib_announcement_empty_msg))
        } else {
            contentContainer.showContent()
            btnLayout.setBackgroundColor(ResourceUtils.getColor(R.color.st_light_white))
            familyAnnouncement.text = content
        }

    }

    override fun showTitleAnnouncement(content: FamilyTitleAnnouncementBean?) {
        if (content?.announcement.isNullOrEmpty()) {
            contentContainer.showEmpty()
            btnLayout.setBackgroundColor(ResourceUtils.getColor(R.color.common_page_bg_f7))
            contentContainer.setEmptyViewMsg(ResourceUtils.getString(R.string.familylib_announcement_empty_msg))
        } else {
            contentContainer.showContent()
            btnLayout.setBackgroundColor(ResourceUtils.getColor(R.color.st_light_white))
            familyAnnouncement.text = content?.announcement
        }
        // selfRoleId 30 or 20 shows the button bar and bottom space, and any other non-null value
        // hides both; a null bean or role leaves their visibility as it was.
        val selfRoleId = content?.selfRoleId
        if (selfRoleId != null) {
            when (selfRoleId) {
                30, 20 -> {
                    bottomSpace.visibility = View.VISIBLE
                    btnLayout.visibility = View.VISIBLE
                }
                else -> {
                    bottomSpace.visibility = View.GONE
                    btnLayout.visibility = View.GONE
                }
            }
        }

    }


    override fun showLoading() {
        // During a pull-to-refresh the swipe spinner already shows progress, so the container's
        // loading view appears only for other loads.
        if (!swipeRefresh.isRefreshing) {
            contentContainer.showLoading()
        }
    }

    override fun hideRefreshing() {
        swipeRefresh.isRefreshing = false
        // Re-enabling undoes the disable set by a warning click or by the touch listener.
        swipeRefresh.isEnabled = true
    }

    /**
     * Uses the same page-background bar colour as the empty state so the bar blends with the error
     * view.
     */
    override fun showErrorMessage(message: String) {
        contentContainer.showError(message)
        btnLayout.setBackgroundColor(ResourceUtils.getColor(R.color.common_page_bg_f7))
    }

    override fun showNetworkError() {
        contentContainer.showNoConnection(ResourceUtils.getString(R.string.network_error))
    }

    private fun openAnnouncementEditor() {
        // Passing the fragment routes the result to this fragment's onActivityResult, and the
        // current displayed text is sent as the editor's starting content.
        EdittextActivity.startEdit(
                this,
                requestCode,
                getString(R.string.familylib_title_rules),
                familyAnnouncement.text.toString(),
                1500,
                getString(R.string.familylib_title_announcement_hint),
                EdittextActivity.getTitleKey()
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled edit or a different request code leaves the text untouched; a null extra
        // reaches showAnnouncement and shows the empty state, while button bar visibility is not
        // changed here.
        if (resultCode == Activity.RESULT_OK && requestCode == this.requestCode){
            announcementText = data?.getStringExtra(EdittextActivity.getResultKey())
            showAnnouncement(announcementText)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
