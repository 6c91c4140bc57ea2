/*
 * Shows a room's admin list, with the presenter loading the data and calling back into this
 * screen. onCreate hands the intent to the presenter and closes the screen if no room data was
 * loaded; otherwise it sets up the views, asks for a load and listens for a bus event. The
 * presenter answers through showRoomExtra (an empty state, or a member fragment holding the
 * admins), showRoomExtraPair (warning text) and onRoomExtraDone (the warning view). Fragments that
 * register through FragmentHost get back presses before the activity's default back handling runs.
 */
package com.lorrenia.voicex

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.lorrenia.common.view.ContentContainer
import com.lorrenia.common.view.TranslucentTopBar
import com.lorrenia.framework.fragment.BackHandlingFragment
import com.lorrenia.framework.fragment.FragmentHost
import com.lorrenia.framework.fragment.mvp.BaseMvpActivity
import com.lorrenia.framework.utils.binding.bindView
import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.ktvlib.R
import com.lorrenia.ktvlib.fragment.BuildMemberFragment
import com.lorrenia.quasato.ktv.bean.RoomExtraBean
import com.lorrenia.voicex.callback.RoomExtraContract
import com.lorrenia.voicex.event.UserInfoEvent
import com.lorrenia.voicex.presenter.BuildModifyPresenter
import java.lang.ref.WeakReference

class RoomInfoListActivity : BaseMvpActivity<RoomExtraContract.RoomExtraPresenter, RoomExtraContract.RoomExtraView>(),
    FragmentHost,
    RoomExtraContract.RoomExtraView {
    companion object {
        /**
         * Intent extra key read by showType; TYPE_ADMIN_LIST is the value used when the extra is
         * absent.
         */
        const val KEY_SHOW_TYPE = "key_show_type"
        const val TYPE_ADMIN_LIST = "type_admin_list"
    }

    private val contentContainer: ContentContainer by bindView(R.id.cc_container_common_fragment_list)
    private val refreshLayout: SwipeRefreshLayout by bindView(R.id.contentcontainer_content)
    private val contentLyt: FrameLayout by bindView(R.id.content_lyt)
    private val titleBar: TranslucentTopBar by bindView(R.id.title_bar)
    private val vTitle: TextView by bindView(R.id.title_tv)
    private val vBack: View by bindView(R.id.back_iv)
    private val vSearch: View by bindView(R.id.search_iv)
    /**
     * Weak references let registered fragments be garbage collected; cleared or detached entries
     * are pruned in onBackPressed.
     */
    private val fragments: MutableList<WeakReference<BackHandlingFragment>> = mutableListOf()
    /**
     * Read from the intent on first access and cached; a null intent or missing extra gives
     * TYPE_ADMIN_LIST.
     */
    private val showType: String by lazy {
        intent?.getStringExtra(KEY_SHOW_TYPE) ?: TYPE_ADMIN_LIST
    }

    override fun createPresenter(): BuildModifyPresenter {
        return BuildModifyPresenter()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_room_info_list)
        // The intent is handed over before isRoomExtraLoaded and any loadRoomExtra call.
        presenter.setIntent(intent)
        // finish() only schedules closing, so return here to skip initViews and subscribeEvents
        // when no room data was loaded.
        if (!presenter.isRoomExtraLoaded()) {
            finish()
            return
        }
        initViews()
        subscribeEvents()
    }

    private fun subscribeEvents() {
        // Any UserInfoEvent posted while this subscription lives closes the screen, whatever the
        // event holds.
        addDisposable(RxBus.getInstance().toObservable(UserInfoEvent::class.java)
            .subscribe {
                finish()
            })
    }

    private fun initViews() {
        // Swipe-to-refresh is switched off, so a reload only happens through the warning view's
        // retry click.
        refreshLayout.isEnabled = false
        contentContainer.setWarningClickListener {
            presenter.loadRoomExtra(true)
        }

        presenter.loadRoomExtra(true)
        vTitle.text = this.getString(R.string.party_room_info_admin)
        vBack.setOnClickListener { finish() }
        vSearch.visibility = View.GONE
    }

    override fun onRoomExtraDone() {
        contentContainer.showWarning()
    }

    override fun showRoomExtra(extraBean: RoomExtraBean) {
        val adminList = extraBean.room?.admins
        // A null room, a null admin list and an empty list all lead to the empty state.
        if (adminList.isNullOrEmpty()) {
            contentContainer.showEmpty()
        } else {
            contentContainer.showContent()
            val fragment =
                BuildMemberFragment.newInstance(this.getString(R.string.party_room_info_admin), extraBean, adminList, false)
            // Replacing under the fixed tag "admins" swaps out any earlier member fragment rather
            // than stacking another, and commitAllowingStateLoss lets this run even if the result
            // arrives after state was saved.
            supportFragmentManager.beginTransaction().replace(R.id.content_lyt, fragment, "admins")
                .commitAllowingStateLoss()
        }
    }

    override fun showRoomExtraPair(errorMsg: String, retryButtonMsg: String) {
        contentContainer.setWarningMessage(errorMsg)
        contentContainer.setWarningButtonText(retryButtonMsg)
    }

    override fun onBackPressed() {
        // Walks from the end so that removing entry i does not shift entries still to be visited;
        // with three entries it visits indexes 2, 1, 0.
        var i = fragments.size
        while (--i >= 0) {
            val fragmentWeakReference = fragments[i]
            val fragment = fragmentWeakReference.get()
            when {
                fragment != null && fragment.isAdded -> {
                    fragment.onBackPressed()
                }
                else -> {
                    fragments.remove(fragmentWeakReference)
                }
            }
        }
        // Runs after every live fragment has been notified, so a fragment's onBackPressed does not
        // stop the activity's own back handling.
        super.onBackPressed()
    }

    override fun registerFragment(fragment: BackHandlingFragment) {
        fragments.add(WeakReference(fragment))
    }

}
