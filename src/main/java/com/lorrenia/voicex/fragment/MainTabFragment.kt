/*
 * Hosts a three-tab bar (0 room, 1 message, 2 me) and swaps the matching child fragments in and
 * out of one container as tabs are picked. onViewCreated builds the tabs, subscribes to bus
 * events, then selects the start tab from the launching intent. Each selection goes through the
 * tab listener into switchTab, which creates the tab's fragment on first use, shows it, hides the
 * others, then refreshes unread counts and the level float button. Bus events update the message
 * badge, the me-tab dot and the level float. selectedTab is the shared state: the listener and
 * handleIntent write it, and refreshLevelFloat reads it.
 */
package com.lorrenia.voicex.fragment

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import com.airbnb.lottie.LottieAnimationView
import com.google.android.material.tabs.TabLayout
import com.lorrenia.common.event.HideLevelEnterEvent
import com.lorrenia.framework.fragment.BaseFragment2
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.framework.utils.DeepLinks
import com.lorrenia.framework.utils.UrlRouter
import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.framework.utils.rx.RxCache
import com.lorrenia.framework.utils.DeviceUtils
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.framework.utils.date.DateUtils2
import com.lorrenia.live.LiveGiftHelper
import com.lorrenia.quasato.R
import com.lorrenia.quasato.event.FinishActivityEvent
import com.lorrenia.quasato.general.event.IntentRequest
import com.lorrenia.quasato.growth.purse.RewardTaskManager
import com.lorrenia.quasato.message.UnReadNumManager
import com.lorrenia.quasato.message.bean.UnReadNumEvent
import com.lorrenia.quasato.message.fragment.NotificationFragment
import com.lorrenia.quasato.message.tracker.MessageTracker
import com.lorrenia.quasato.shortbadger.BadgeHelper
import com.lorrenia.quasato.user.UserManager
import com.lorrenia.quasato.user.UserPreferences
import com.lorrenia.voicex.activity.VoiceXSplashActivity
import com.lorrenia.voicex.event.FlagEvent
import com.lorrenia.voicex.tab.TabFragmentManager
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.Locale

class MainTabFragment : BaseFragment2() {

    private val mainTabs: TabLayout by bindView(R.id.main_tabs)
    private val mainLevelFloatEnter: LottieAnimationView by bindView(R.id.level_float_enter)
    private val container: ViewGroup by bindView(R.id.fl_container)

    /**
     * Created on first access; getTabFragment asks it for a tab's existing fragment before
     * creating one.
     */
    private val mainPageAdapter: TabFragmentManager by lazy {
        TabFragmentManager()
    }

    /**
     * Looked up on the first badge update and reused after that.
     */
    private var messageNumView: TextView? = null

    /**
     * Index of the current tab, 0 to 2; refreshLevelFloat shows the level button only while it is
     * 0.
     */
    private var selectedTab = 0

    private var pendingTab = 0

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.main_tab_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupTabs(view)
        bindEvents()
        // The me-tab flag takes priority over a tabIndex extra; with neither, the start tab stays
        // 0.
        if (activity?.intent?.getBooleanExtra("jump_to_main_me_tab", false) == true) {
            selectedTab = 2
        } else {
            val tabIndex: String? = activity?.intent?.getStringExtra("tabIndex")
            if (!TextUtils.isEmpty(tabIndex)) {
                selectedTab = tabIndex?.toInt() ?: 0
            }
        }
        // The first added tab is already selected, so selecting tab 0 here arrives as a reselect,
        // which also runs switchTab.
        mainTabs.getTabAt(selectedTab)?.select()
        RewardTaskManager.checkRegisterSelfReward()
        LiveGiftHelper.init()
    }

    private fun setupTabs(view: View) {
        // Clears old tabs so the loop always yields exactly three, in the index order other
        // methods hard-code.
        mainTabs.removeAllTabs()
        //设置平分模式
        mainTabs.tabMode = TabLayout.MODE_FIXED
        for (i in 0 until 3) {
            val tab = mainTabs.newTab()
            when (i) {
                0 -> {
                    tab.setCustomView(R.layout.custom_tab_main_room)
                    val roomTabLayout = tab.customView
                    val roomTabTv = roomTabLayout?.findViewById<TextView>(R.id.tab_name)
                    val tabAnimationView =
                        roomTabLayout?.findViewById<LottieAnimationView>(R.id.tab_animation_view)
                    // Only the room tab gets its label set here; the other two keep the text from
                    // their layouts.
                    roomTabTv?.text = getString(R.string.tab_name_room)
                    tabAnimationView?.setImageResource(R.drawable.main_tab_room_btn)
                    roomTabTv?.setTextColor(resources.getColorStateList(com.lorrenia.live.R.color.common_main_tab_low_text_selector))
                }
                1 -> {
                    tab.setCustomView(R.layout.custom_tab_main_message)
                    val messageTabLayout = tab.customView
                    val messageTabTv =
                        messageTabLayout?.findViewById<TextView>(R.id.tab_name)
                    val tabAnimationView =
                        messageTabLayout?.findViewById<LottieAnimationView>(R.id.tab_animation_view)
                    tabAnimationView?.setImageResource(R.drawable.main_tab_message_btn)
                    messageTabTv?.setTextColor(resources.getColorStateList(com.lorrenia.live.R.color.common_main_tab_low_text_selector))
                }
                2 -> {
                    tab.setCustomView(R.layout.custom_tab_main_me)
                    val meTabLayout = tab.customView
                    val meTabTv = meTabLayout?.findViewById<TextView>(R.id.tab_name)
                    val tabAnimationView =
                        meTabLayout?.findViewById<LottieAnimationView>(R.id.tab_animation_view)
                    tabAnimationView?.setImageResource(R.drawable.main_tab_me_btn)
                    meTabTv?.setTextColor(resources.getColorStateList(com.lorrenia.live.R.color.common_main_tab_low_text_selector))
                }
            }
            mainTabs.addTab(tab)
            // Walks up from the custom view to the TabLayout and turns off clipping at each level,
            // so tab content such as the animation or badge can draw outside its parents' bounds.
            var parent = tab.customView?.parent as? ViewGroup
            while (parent != null && parent != mainTabs) {
                parent.clipToPadding = false
                parent.clipChildren = false
                parent = parent.parent as? ViewGroup
            }
        }
        // Registered after the tabs are added, so adding them does not switch fragments.
        mainTabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            // Reselecting re-runs switchTab for the current tab without logging exposure.
            override fun onTabReselected(tab: TabLayout.Tab) {
                pendingTab = selectedTab
                selectTab(mainTabs, selectedTab, false)
            }

            override fun onTabSelected(tab: TabLayout.Tab) {
                pendingTab = selectedTab
                selectedTab = tab.position
                selectTab(mainTabs, selectedTab, false)
                logTabExposure(tab.position)
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {}
        })
        //等级按钮
        mainLevelFloatEnter.setOnClickListener {
            UrlRouter.openUrl(context, DeepLinks.myLevelUrl)
            EventLogger.get().logEvent("main_page", "level_enter", source, null)
        }
        // selectedTab is still 0 at this point, so the button starts out shown unless it was
        // dismissed today.
        refreshLevelFloat()
    }

    /**
     * After a dismissal, the button stays hidden for the rest of that day. For example, if it is
     * dismissed at 10:00, it stays hidden until the date changes. Otherwise it is shown and
     * animated only on tab 0, and an impression is logged each time this runs with tab 0 selected.
     */
    private fun refreshLevelFloat() {
        val lastHideMainLevelEnterTime = UserPreferences.lastHideMainLevelEnterTime
        if (DateUtils2.isToday(lastHideMainLevelEnterTime)) {
            mainLevelFloatEnter.visibility = View.INVISIBLE
            mainLevelFloatEnter.pauseAnimation()
        } else {
            if (selectedTab == 0) {
                mainLevelFloatEnter.playAnimation()
                mainLevelFloatEnter.visibility = View.VISIBLE
                EventLogger.get().logImpression("main_page", "level_enter", source, null)
            } else {
                mainLevelFloatEnter.visibility = View.INVISIBLE
                mainLevelFloatEnter.pauseAnimation()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Restarts the animation only when the button is visible; onStop pauses it again.
        if (mainLevelFloatEnter.visibility == View.VISIBLE && !mainLevelFloatEnter.isAnimating){
            mainLevelFloatEnter.playAnimation()
        }
    }

    override fun onStop() {
        super.onStop()
        if (mainLevelFloatEnter.visibility == View.VISIBLE && mainLevelFloatEnter.isAnimating){
            mainLevelFloatEnter.pauseAnimation()
        }
    }

    /**
     * Tab 0 always logs result 1, and tabs 1 and 2 log the login state. Any other position logs a
     * null tab name with an empty map.
     */
    private fun logTabExposure(position: Int) {
        var tabName: String? = null
        val param = HashMap<String, Any>()
        when (position) {
            0 -> {
                tabName = "moment"
                param["result"] = 1
            }
            1 -> {
                tabName = "message"
                param["result"] = if (UserManager.isLogin()) 1 else 0
            }
            2 -> {
                tabName = "me"
                param["result"] = if (UserManager.isLogin()) 1 else 0
            }
        }
        EventLogger.get().logEvent("main_page", tabName, source, param)
    }

    /**
     * Posted to a view to fade it in or out. Fade-in starts from alpha 0 only if the view was not
     * visible. Fade-out runs only from VISIBLE and sets GONE after the animation ends. If the view
     * is already in the requested state, nothing animates.
     */
    private class TabAnimator(private val visible: Boolean, private val target: View) : Runnable {
        override fun run() {
            if (visible) {
                if (target.visibility != View.VISIBLE) {
                    target.alpha = 0f
                    target.animate()
                        .alpha(1f)
                        .setListener(object : AnimatorListenerAdapter() {
                            override fun onAnimationEnd(animation: Animator) {
                                super.onAnimationEnd(animation)
                                // Posting alpha 1 again after the end makes sure the view is left
                                // fully opaque.
                                target.post { target.alpha = 1f }
                            }
                        })
                        .start()
                }
                // Set at once so the fade-in can be seen; the view would stay hidden until the end
                // otherwise.
                target.visibility = View.VISIBLE
            } else {
                if (target.visibility == View.VISIBLE) {
                    target.alpha = 1f
                    target.animate()
                        .alpha(0f)
                        .setListener(object : AnimatorListenerAdapter() {
                            override fun onAnimationEnd(animation: Animator) {
                                super.onAnimationEnd(animation)
                                // GONE is applied only after the fade, so the view stays visible
                                // while it fades out.
                                this@TabAnimator.target.post { target.visibility = View.GONE }
                            }
                        })
                        .start()
                }
            }
        }
    }

    /**
     * Ignores layout and selected and only delegates to switchTab.
     */
    private fun selectTab(layout: TabLayout, position: Int, selected: Boolean) {
        switchTab(position)
    }

    private fun bindEvents() {
        //立即finish
        addDisposable(RxBus.getDefault().toObservable(FinishActivityEvent::class.java)
            .compose(RxCache.passThroughTransformer())
            .subscribe {
                // Finishes the hosting activity as soon as the event arrives.
                activity?.finish()
            })
        addDisposable(
            RxBus.getDefault().toObservable(
                UnReadNumEvent::class.java
            )
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { (unreadMessageCount, _, numEnable) ->
                    if (!isAdded) {
                        return@subscribe
                    }
                    // Zero or negative counts both become 0, which hides the badge and removes the
                    // launcher count.
                    if (unreadMessageCount > 0) {
                        showMessageBadge(unreadMessageCount)
                    } else {
                        showMessageBadge(0)
                    }
                }
        )

        addDisposable(
            RxBus.getDefault().toObservable(
                FlagEvent::class.java
            )
                .compose(
                    RxCache.passThroughTransformer()
                )
                .subscribe {
                    // The event's flag shows or hides the me-tab dot.
                    updateMeDot(it.flag)
                }
        )

        addDisposable(RxBus.getDefault().toObservable(HideLevelEnterEvent::class.java)
            .compose(RxCache.passThroughTransformer())
            .subscribe {
                // Stores now as the dismissal time, so refreshLevelFloat keeps the button hidden
                // until the next day.
                if (it.hide) {
                    UserPreferences
                        .lastHideMainLevelEnterTime = System.currentTimeMillis()
                    mainLevelFloatEnter.visibility = View.INVISIBLE
                } else {
                    // A non-hide event re-applies the normal rule, which shows the button again
                    // only if it was not dismissed today and tab 0 is selected.
                    refreshLevelFloat()
                }
            })
    }

    /**
     * Uses one transaction for the whole switch. A fragment created in this call is only added to
     * the pending transaction, so the loop below does not see it; it still appears because a newly
     * added fragment is not hidden.
     */
    private fun switchTab(position: Int) {
        val ft = childFragmentManager.beginTransaction()
        val fragment = getTabFragment(ft, position)
        for (innerFragment in childFragmentManager.fragments) {
            if (innerFragment === fragment) {
                ft.show(innerFragment)
                innerFragment.setUserVisibleHint(true)
            } else {
                ft.hide(innerFragment)
                innerFragment.setUserVisibleHint(false)
            }
        }
        // commit is asynchronous, so the fragment list reflects this switch only after it runs.
        ft.commit()
        DeviceUtils.updateConfiguration(context?.applicationContext)
        // On the message tab, the current total is reported before a fresh fetch; other tabs only
        // call refreshUnreadIfStale.
        if (fragment is NotificationFragment) {
            MessageTracker.reportUnreadNum(
                source,
                UnReadNumManager.getInstance()
                    .getTotalUnread()
            )
            UnReadNumManager.getInstance()
                .fetchUnreadNum()
        } else {
            UnReadNumManager.getInstance()
                .refreshUnreadIfStale()
        }
        // Opening the me tab clears its dot.
        if (fragment is MeTabFragment) {
            val meTabDot =
                mainTabs.getTabAt(2)?.customView
                    ?.findViewById<View>(R.id.dot)
            setViewVisible(meTabDot, false)
        }
        refreshLevelFloat()
        // Tells listeners which tab is now shown; the null intent sets it apart from the request
        // posted by handleIntent.
        RxBus.getDefault().post(IntentRequest(null, position))
    }

    /** Null for a tab whose part is not there (the rooms tab without the KTV plug-in): it stays empty. */
    private fun getTabFragment(fragmentTransaction: FragmentTransaction, position: Int): Fragment? {
        // Position 2 gives the tag "tab:2".
        val tag = String.format(Locale.getDefault(), "tab:%1\$d", position)
        var fragment = mainPageAdapter.getFragment(position)
        // A fragment is created and added under the tag only when the adapter has none; a null
        // result adds nothing.
        if (fragment == null) {
            fragment = mainPageAdapter.createFragment(position, source)
            fragment?.let {
                fragmentTransaction.add(
                    R.id.main_container,
                    it, tag
                )
            }
        }
        return fragment
    }

    /**
     * Null views are ignored; the animator is posted to the view's queue rather than run at once.
     */
    private fun setViewVisible(v: View?, visible: Boolean) {
        if (v != null) {
            v.post(TabAnimator(visible, v))
        }
    }

    private fun showMessageBadge(num: Int) {
        // Built only to supply the component name for the launcher badge.
        val splashIntent = Intent(context, VoiceXSplashActivity::class.java)
        // Returns early when the message tab does not exist.
        val messageTab = mainTabs.getTabAt(1) ?: return
        if (messageNumView == null) {
            messageNumView = messageTab.customView
                ?.findViewById<View>(R.id.message_new_num_tv) as? TextView
        }
        // 42 shows "42"; 150 shows "99+", while the launcher badge still gets the full 150.
        if (num > 0) {
            if (num > 99) {
                messageNumView?.text = "99+"
            } else {
                messageNumView?.text = num.toString()
            }
            setViewVisible(messageNumView, true)
            BadgeHelper.applyCount(context, splashIntent.component, num)
        } else {
            BadgeHelper.removeCount(context, splashIntent.component)
            setViewVisible(messageNumView, false)
        }
    }

    /**
     * Tab 2's custom view holds the dot.
     */
    private fun updateMeDot(show: Boolean) {
        val meTabDot =
            mainTabs.getTabAt(2)?.customView
                ?.findViewById<View>(R.id.dot)
        setViewVisible(meTabDot, show)
    }

    /**
     * Ignores a null intent or a detached fragment.
     */
    fun handleIntent(intent: Intent?) {
        if (intent == null) {
            return
        }
        if (!isAdded) {
            return
        }
        val tabIndex = intent.getStringExtra("tabIndex")
        if (!TextUtils.isEmpty(tabIndex)) {
            // A tabIndex of "1" selects the message tab. The select call fires the listener, or
            // the reselect path if that tab is already current, and that runs switchTab.
            selectedTab = tabIndex!!.toInt()
            mainTabs.getTabAt(selectedTab)?.select()
            // Carries the intent itself, so the target tab can read its extras.
            RxBus.getDefault().post(IntentRequest(intent, selectedTab))
        }
    }
}
