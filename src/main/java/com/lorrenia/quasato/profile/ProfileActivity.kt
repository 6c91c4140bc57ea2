/*
 * Shows a user's profile. The activity reads the user id, card key and collab flag from its
 * Intent, builds a ProfileFragment, and places it in the layout when setContentView triggers
 * onContentChanged. The toolbar icons switch between dark and light sets in response to
 * ProfileToggleState events from RxBus. A signed-in user viewing someone else gets a menu dialog.
 * In that dialog, blocking passes through BlockDialogFragment and onBlock to the presenter,
 * unblocking calls the presenter directly, and reporting opens a URL built by AppConfig.
 */
package com.lorrenia.quasato.profile

import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.ImageButton
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import com.lorrenia.config.AppConfig
import com.lorrenia.framework.fragment.mvp.BaseMvpActivity
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.framework.log.model.LogRecordBean
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.UrlRouter
import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.framework.utils.ext.ActivityUtils
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.framework.utils.ext.showAllowingStateLoss
import com.lorrenia.framework.utils.showToast
import com.lorrenia.quasato.R
import com.lorrenia.quasato.QuasaToApplication
import com.lorrenia.quasato.general.utils.DialogUtils
import com.lorrenia.quasato.general.view.dialog.DialogItem
import com.lorrenia.quasato.general.view.dialog.DialogItemAdapter
import com.lorrenia.quasato.general.view.dialog.STBaseDialogView
import com.lorrenia.quasato.playmanager.PlayManagerActivity
import com.lorrenia.quasato.profile.badge.ProfileToggleState
import com.lorrenia.quasato.profile.bean.UserProfileFamilyBean
import com.lorrenia.quasato.profile.contract.ProfileSettingContract
import com.lorrenia.quasato.profile.presenter.BlockUserPresenter
import com.lorrenia.quasato.user.UserManager
import com.lorrenia.quasato.user.model.UserModel
import com.lorrenia.quasato.user.profile.BlockDialogFragment
import com.lorrenia.quasato.util.ProfileNavigator
import com.lorrenia.quasato.view.PlayStatusBar
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * 个人主页 Activity.
 */
class ProfileActivity : BaseMvpActivity<ProfileSettingContract.ProfileSettingPresenter, ProfileSettingContract.ProfileSettingView>(), View.OnClickListener, ProfileSettingContract.ProfileSettingView, ProfileFragment.ProfileLoadListener, BlockDialogFragment.OnBlockListener {
    /**
     * This is the is_collab Intent value that opens the fragment with its app bar expanded.
     */
    private val collabTag = "collab"
    private var userId: String? = null
    private var cardKey: String? = null
    private var isCollab: String? = null
    private var logBean: LogRecordBean? = null
    private lateinit var profileFragment: ProfileFragment
    private val ivSearch by bindView<ImageView>(R.id.iv_search)
    private val ivMenu by bindView<ImageView>(R.id.iv_menu)
    private val playStatusBar by bindView<PlayStatusBar>(R.id.play_status_bar)
    private var backwardButton: ImageButton? = null
    private var optionsDialog: AlertDialog? = null

    override fun createPresenter(): ProfileSettingContract.ProfileSettingPresenter {
        return BlockUserPresenter()
    }

    /**
     * Returns "other" when no logBean extra was passed. onCreate reads logBean before its first
     * use of pageName, so the extra applies there.
     */
    override fun getPageName(): String {
        return logBean?.page ?: "other"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        QuasaToApplication.getAppComponent().injectProfileActivity(this)

        userId = intent.getStringExtra("userId")
        cardKey = intent.getStringExtra("cardKey")
        isCollab = intent.getStringExtra("is_collab")

        // Leaving before setContentView means onContentChanged never runs while the lateinit
        // profileFragment is unset.
        if (userId.isNullOrEmpty()) {
            finish()
            return
        }

        logBean = intent.getParcelableExtra("logBean")
        profileFragment = ProfileFragment.newInstance(userId!!, pageName, source, cardKey)
        profileFragment.setLoadListener(this)
        EventLogger.getInstance().logEvent(source, null, pageName, null)

        // On API 19 the status bar is made translucent. From API 21 the content is instead laid
        // out behind a transparent status bar.
        if (Build.VERSION.SDK_INT == 19) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        }
        if (Build.VERSION.SDK_INT >= 21) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            val decorView = window.decorView
            val option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            decorView.systemUiVisibility = option
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.statusBarColor = Color.TRANSPARENT;
        }
        // setContentView calls onContentChanged, which uses profileFragment, so the fragment must
        // be built above this line.
        setContentView(R.layout.activity_profile)

        // Only events with clickable false change the icons, and visible true selects the dark
        // set.
        addDisposable(RxBus.getInstance().toObservable(ProfileToggleState::class.java).observeOn(AndroidSchedulers.mainThread()).subscribe {
            if (!it.clickable) {
                updateToolbarIcons(it.visible)
            }
        })
        // backwardButton was already found by onContentChanged during setContentView, so the
        // initial light icon set reaches it too.
        updateToolbarIcons(false)
    }

    /**
     * isDark true selects the black drawables and the dark wave colour, and false selects the
     * white ones. backwardButton is nullable because it is assigned in onContentChanged rather
     * than bound.
     */
    private fun updateToolbarIcons(isDark: Boolean) {
        if (isDark) {
            backwardButton?.setImageDrawable(ResourceUtils.getDrawable(R.drawable.common_icon_navigation_back_selector))
            ivMenu.setImageDrawable(ResourceUtils.getDrawable(R.drawable.icon_more_black_selector))
            playStatusBar.setWaveColor(ResourceUtils.getColor(R.color.common_play_status_bar_dark))
            ivSearch.setImageDrawable(ResourceUtils.getDrawable(R.drawable.icon_profile_search_black_selector))
        } else {
            backwardButton?.setImageDrawable(ResourceUtils.getDrawable(R.drawable.common_icon_navigation_back_white_selector))
            ivMenu.setImageDrawable(ResourceUtils.getDrawable(R.drawable.icon_more_white_selector))
            playStatusBar.setWaveColor(ResourceUtils.getColor(R.color.common_play_status_bar_light))
            ivSearch.setImageDrawable(ResourceUtils.getDrawable(R.drawable.icon_profile_search_white_selector))
        }
    }

    override fun onContentChanged() {
        super.onContentChanged()
        val supportFragmentManger = supportFragmentManager
        val fragmentTransaction = supportFragmentManger.beginTransaction()
        // replace removes any fragment already in stb_profile before adding this one.
        fragmentTransaction.replace(R.id.stb_profile, profileFragment)
        fragmentTransaction.commit()
        if (collabTag == isCollab) {
            profileFragment.setExpandAppBar(true)
        }
        backwardButton = findViewById<View>(R.id.imb_backward) as ImageButton
        backwardButton?.setOnClickListener(this)
        // The menu appears only when a signed-in user views someone else's profile. With no
        // current user, or with the same id, it is hidden.
        val userID = UserManager.getCurrentUserId()
        if (userID != null && userID != userId) {
            ivMenu.visibility = View.VISIBLE
            ivMenu.setOnClickListener {
                // A tap does nothing until the fragment has a loaded user.
                profileFragment.user?.let { user -> showOptionsDialog(user) }
            }
        } else {
            ivMenu.visibility = View.GONE
        }
    }

    /**
     * Keeps the cached user's blocked flag in step with the presenter, so the next options dialog
     * shows the matching block or unblock label.
     */
    override fun showSwitchState(on: Boolean) {
        profileFragment.user?.isBlocked = on
    }

    /**
     * A positive value is treated as a string resource id and shown as a toast. Null, zero and
     * negative values show nothing.
     */
    override fun showSettingValue(on: Int?) {
        on?.let {
            if (it > 0) {
                showErrorMessage(ResourceUtils.getString(it))
            }
        }
    }

    override fun showErrorMessage(message: String?) {
        message?.let {
            showToast(message)
        }
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.imb_backward -> finish()
            R.id.iv_search -> ProfileNavigator.openSearch(this, userId)
            R.id.play_status_bar -> PlayManagerActivity.launch(this)
        }
    }

    /**
     * Sets the listener on every BlockDialogFragment attached, including one restored by the
     * fragment manager, so its confirmation reaches onBlock.
     */
    override fun onAttachFragment(fragment: Fragment) {
        super.onAttachFragment(fragment)
        (fragment as? BlockDialogFragment)?.listener = this
    }

    /**
     * This is the confirmation from BlockDialogFragment. A null id is ignored. Otherwise the
     * presenter sets blocked to true.
     */
    override fun onBlock(id: String?) {
        id?.let {
            presenter.updateSetting(it, true)
        }
    }

    /**
     * Search is hidden once loading reports back, whatever the result, including a null user.
     */
    override fun onProfileLoaded(user: UserProfileFamilyBean?) {
        ivSearch.visibility = View.GONE
    }

    override fun getSource(): String {
        return "profile"
    }

    /**
     * Each DialogItem carries an action code: 1 is block or unblock, 2 is report, 3 is cancel. The
     * click handler reads the code from the item at the tapped position.
     */
    private fun showOptionsDialog(user: UserModel) {
        val dialogItems = ArrayList<DialogItem>()
        dialogItems.add(DialogItem(getString(if (user.isBlocked) R.string.unblock_user else R.string.block_user), 0, 1))
        dialogItems.add(DialogItem(getString(R.string.text_Report), 0, 2))
        dialogItems.add(DialogItem(getString(R.string.Cancel), 0, 3))
        optionsDialog = DialogUtils.showDialog(this, STBaseDialogView.Builder(this)
                .setCancelable(false)
                .setAdapter(DialogItemAdapter(dialogItems, this))
                .setOnItemClickListener { _, _, position, _ ->
                    when (dialogItems[position].action) {
                        1 -> {
                            // While the presenter is processing, a block or unblock tap is
                            // dropped, but the dialog still closes.
                            if (!presenter.isProcessing) {
                                if (user.isBlocked) {
                                    presenter.updateSetting(user.userID, false)
                                } else {
                                    // Blocking first shows a confirmation fragment, whereas
                                    // unblocking calls the presenter directly.
                                    showUserProfileFragment(user)
                                }
                            }
                        }
                        2 -> {
                            // The id comes from the fragment's current user, not the user passed
                            // in. The report is skipped when that id is null or the presenter is
                            // busy.
                            val userID = profileFragment.user?.userID
                            if (userID != null) {
                                if (!presenter.isProcessing) {
                                    UrlRouter.openUrlForResult(this@ProfileActivity, AppConfig.buildReportUserUrl(userID))
                                }
                            }
                        }
                    }
                    // Every choice closes the dialog, and action 3 has no other handling.
                    optionsDialog?.dismiss()
                }
                .build(), true)
        // The dialog is shown only while the activity is still active.
        if (optionsDialog != null && ActivityUtils.isActivityActive(this)) {
            optionsDialog!!.show()
        }
    }

    private fun showUserProfileFragment(user: UserModel) {
        val fragment = BlockDialogFragment()
        fragment.setUser(user)
        fragment.showAllowingStateLoss(supportFragmentManager, fragment.tag)
    }

    companion object

}
