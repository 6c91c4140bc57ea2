/*
 * Shows a non-cancelable dialog listing a family's privileges, its description text, a jump button
 * and the family creator's avatar, name and slogan. newInstance puts the two beans into the
 * arguments bundle, onCreate reads them back, and onCreateView looks up the views and styles the
 * dialog window. onViewCreated then calls setupContent, which fills those views from the two
 * beans. The jump button asks for login before opening the privilege deeplink, and both buttons
 * log a click and dismiss the dialog.
 */
package com.lorrenia.quasato.familylib.ui

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import com.quavarex.lego.c_2
import com.lorrenia.common.view.avatar.BadgeAvatarView
import com.lorrenia.common.view.decoration.SpaceItemDecoration2
import com.lorrenia.framework.fragment.BaseActivity
import com.lorrenia.framework.fragment.mvp.MvpFragment
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.framework.log.source.LogSource
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.UrlRouter
import com.lorrenia.quasato.familylib.R
import com.lorrenia.quasato.familylib.adapter2.GuideAdapter
import com.lorrenia.quasato.familylib.base.PrivilegeGuidePresenter
import com.lorrenia.quasato.familylib.base.PrivilegeGuideView
import com.lorrenia.quasato.familylib.bean.FamilyHomeBean
import com.lorrenia.quasato.familylib.bean.FamilyPrivilegeBean
import com.lorrenia.quasato.familylib.view.FamilyLightView
import com.lorrenia.quasato.user.UserLoginConfig
import com.lorrenia.quasato.user.UserPreferences
import com.lorrenia.quasato.user.model.BaseUserModel
import com.lorrenia.quasato.user.tourist.LoginStatusHelper

/**
 * 显示家族特权列表及家族创建者信息的弹窗
 */
class FamilyPrivilegeGuideFragment : MvpFragment<PrivilegeGuidePresenter, PrivilegeGuideView>(), LogSource, GuideAdapter.GuideListener, PrivilegeGuideView {
    companion object Factory {
        /**
         * 创建一个显示[privilegeData]家族特权列表的界面
         */
        fun newInstance(privilegeData: FamilyPrivilegeBean?, homeData: FamilyHomeBean?): FamilyPrivilegeGuideFragment {
            val fragment = FamilyPrivilegeGuideFragment()
            val bundle = Bundle()
            bundle.putParcelable("key_privilege_data", privilegeData)
            bundle.putParcelable("key_family_home_bean", homeData)
            fragment.arguments = bundle
            return fragment
        }
    }

    private var privilegeList: RecyclerView? = null
    private var adapter: c_2? = null
    private var jumpButton: TextView? = null
    private var descriptionView: TextView? = null
    private var closeView: View? = null
    private var lightView: FamilyLightView? = null
    private var creatorAvatar: BadgeAvatarView? = null
    private var creatorName: TextView? = null

    private var privilegeData: FamilyPrivilegeBean? = null
    private var homeData: FamilyHomeBean? = null

    override fun getPageName(): String {
        // Falls back to this class's name when the host is not a BaseActivity, so click events
        // still carry a page name.
        return ((activity as? BaseActivity)?.getPageName() ?: javaClass.name)
    }

    override fun getSourceName(): String {
        // Falls back to an empty source when the host is not a BaseActivity.
        return ((activity as? BaseActivity)?.getSourceName() ?: "")
    }

    override fun createPresenter(): PrivilegeGuidePresenter =
            PrivilegeGuidePresenter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Reads both beans from the arguments bundle; if a key is absent or null, the matching
        // field stays null and setupContent skips what depends on it.
        privilegeData = arguments?.getParcelable("key_privilege_data")
        homeData = arguments?.getParcelable("key_family_home_bean")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_family_member_guide, container, false)
        // Records the current time as the guide's show time each time the view is created, before
        // any content is bound.
        UserPreferences.UserSettings.setPrivilegeGuideShowTime(System.currentTimeMillis())
        privilegeList = view.findViewById(R.id.rcy_privilege)
        jumpButton = view.findViewById(R.id.tv_skip)
        descriptionView = view.findViewById(R.id.tv_desc)
        closeView = view.findViewById(R.id.iv_close)
        lightView = view.findViewById(R.id.family_tail_light)
        creatorAvatar = view.findViewById(R.id.family_creator_avatar)
        creatorName = view.findViewById(R.id.family_creator_name)
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // With cancel and outside-touch cancel turned off, the close view and the jump button are
        // the ways this class dismisses the dialog.
        dialog?.setCancelable(false)
        dialog?.setCanceledOnTouchOutside(false)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupContent()
    }

    override fun onStart() {
        super.onStart()
        // Fixes the window at 280dp wide with content height; it is set after super.onStart(), on
        // each start.
        dialog?.window?.setLayout(ResourceUtils.dp(280), ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    private fun setupContent() {
        adapter = c_2().also {
            it.a(GuideAdapter(this))
        }
        privilegeList?.adapter = adapter
        // 特权图标以弹性布局排列
        privilegeList?.layoutManager = FlexboxLayoutManager(context).apply {
            justifyContent = JustifyContent.CENTER
        }
        privilegeList?.addItemDecoration(SpaceItemDecoration2(ResourceUtils.dp(15)))
        // Each privilege becomes one GuideAdapter.Model, and the fragment's own hashCode() is
        // passed as the first value of every one. If privileges is null, nothing is handed to the
        // adapter; an empty list is still passed on.
        privilegeData?.privileges?.map {
            GuideAdapter.Model(
                    hashCode(),
                    it.privilegeIcon,
                    it.privilegeName,
                    null
            )
        }?.let {
            adapter?.b(it)
        }
        jumpButton?.text = privilegeData?.privilegeInfo?.jumpButtonText
        // The click logs the event and dismisses at once, right after subscribing, without waiting
        // for the login result.
        jumpButton?.setOnClickListener { view ->
            val ctx = context
            LoginStatusHelper(ctx)
                    .requireLogin(false, UserLoginConfig.defaultTip)
                    .subscribe {
                        // The deeplink opens only when the login check emits true, using the
                        // context captured at click time and the bean returned by disposeAll().
                        if (it) {
                            UrlRouter.openUrl(ctx, disposeAll()?.privilegeInfo?.jumpButtonDeeplink)
                        }
                    }
            EventLogger.getInstance().click(getPageName(), "privilege", getSourceName(), null)
            dismiss()
        }
        descriptionView?.text = privilegeData?.privilegeInfo?.description
        closeView?.setOnClickListener {
            EventLogger.getInstance().click(getPageName(), "close", getSourceName(), null)
            dismiss()
        }
        // Name, avatar and slogan are all set only when the family and its creator are both
        // present, so the slogan stays unset when there is no creator.
        homeData?.family?.creator?.let { user ->
            creatorName?.text = user.stageName
            creatorAvatar?.loadAvatar(user.avatar, BaseUserModel.CREATOR.getVerifiedType(user),
                    BaseUserModel.CREATOR.getPendantUrl(user), BaseUserModel.CREATOR.getPendantType(user))
            lightView?.setFamilySlogan(homeData?.family)
        }
    }

    override fun addDisposable(item: GuideAdapter.Model) {

    }

    /**
     * Returns the privilege bean read in onCreate; the jump button's login callback reads the
     * deeplink through it.
     */
    fun disposeAll(): FamilyPrivilegeBean? {
        return privilegeData
    }
}
