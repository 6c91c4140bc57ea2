/*
 * Shows one user's profile details inside a profile tab: bio, gender and birthday, id, hometown,
 * marital status, school, job, a horizontal album strip, and entries for gift rankings, tools and
 * a shop. newInstance stores a UserProfileBean in the arguments. onViewCreated first wires the
 * layout manager, click listeners and arrow icons in setupViews, then passes the bean to
 * setUserProfile. setUserProfile copies the user, shop and tools models into fields before
 * bindUserInfo fills the views and starts an album load, whose callback later replaces albumPhotos
 * and the adapter's photos. Bottom padding, a logging flag and the album entry depend on whether
 * the shown user id equals UserManager.currentUserId().
 */
package com.lorrenia.quasato.profile.profiletab.detail

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import butterknife.ButterKnife
import com.lorrenia.framework.App
import com.lorrenia.framework.fragment.BaseFragment
import com.lorrenia.framework.log.LogRecorder
import com.lorrenia.framework.log.source.LogSource
import com.lorrenia.framework.utils.ActivityHelper
import com.lorrenia.framework.utils.CollectionUtils
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.StringUtils
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.framework.view.CircleImageView
import com.lorrenia.quasato.R
import com.lorrenia.quasato.general.album.base.AlbumCache
import com.lorrenia.quasato.general.album.AlbumLoader
import com.lorrenia.quasato.general.bean.TabType
import com.lorrenia.quasato.general.bean.UserAlbum
import com.lorrenia.quasato.general.bean.UserProfileBean
import com.lorrenia.quasato.profile.editprofile.activity.EditProfileActivity
import com.lorrenia.quasato.profile.editprofile.model.GenderType
import com.lorrenia.quasato.profile.editprofile.model.MaritalStatusType
import com.lorrenia.quasato.profile.profiletab.album.AlbumSection
import com.lorrenia.quasato.profile.starlight.StarlightPresenter
import com.lorrenia.quasato.profile.starlight.activity.ProfileGiftRankActivity
import com.lorrenia.quasato.user.UserManager
import com.lorrenia.quasato.user.model.MyToolsModel
import com.lorrenia.quasato.user.model.ShopInfoModel
import com.lorrenia.quasato.user.model.UserModel
import com.lorrenia.quasato.util.BirthdayFormatter
import com.lorrenia.quasato.util.ProfileNavigator
import com.lorrenia.quasato.web.WebPage

/**
 * Acts as the click listener for every tappable row and as the log source, so its page and source
 * names feed each LogRecorder call made here.
 */
class ProfileTabDetailFragment : BaseFragment(), View.OnClickListener, LogSource {
    private var starlightManager: StarlightPresenter? = null

    private var userModel: UserModel? = null

    private var shopInfoModel: ShopInfoModel? = null

    private var myToolsModel: MyToolsModel? = null

    private var profileAdapter: AlbumSection? = null

    /**
     * Holds the photos from the latest album load and starts empty, so until the load returns the
     * album click opens the album only for the owner.
     */
    private var albumPhotos: ArrayList<UserAlbum.UserAlbumPhoto> = ArrayList()
    private val mRecyclerView: RecyclerView by bindView(R.id.rv_personal_album)
    private val mWhiteSpace: View by bindView(R.id.white_space)
    private val mPersonalTitle: AppCompatTextView by bindView(R.id.personal_info)
    private val mContributeTextView: AppCompatTextView by bindView(R.id.tv_contribute)
    private val mAlbumTop: AppCompatTextView by bindView(R.id.tv_album_top)
    private val mPersonalDesc: AppCompatTextView by bindView(R.id.personal_info_desc)
    private val mAlbumLayout: LinearLayout by bindView(R.id.rl_album)
    private val mReceiveStars: AppCompatTextView by bindView(R.id.tv_receive_stars)
    private val mContribute: RelativeLayout by bindView(R.id.rl_contribute)
    private val mTopFans: RelativeLayout by bindView(R.id.rl_top_fans)
    private val mPersonalLayout: RelativeLayout by bindView(R.id.rl_personal_info)

    private val mPersonalInfoArrow: AppCompatImageView by bindView(R.id.iv_personal_info_arrow)

    private val mTopFans1th: CircleImageView by bindView(R.id.iv_top_fans_first)
    private val mTopFans2th: CircleImageView by bindView(R.id.iv_top_fans_second)
    private val mTopFans3th: CircleImageView by bindView(R.id.iv_top_fans_third)

    private val myToolsView: AppCompatTextView by bindView(R.id.tv_mytools)
    private val mStores: AppCompatTextView by bindView(R.id.tv_stores)

    private val mAlbumTitleView: AppCompatTextView by bindView(R.id.tv_album_title)

    private val mTopFansArrowView: AppCompatTextView by bindView(R.id.tv_top_fan_end)

    private val mCoutributeArrowView: AppCompatTextView by bindView(R.id.tv_contribute_end)

    private val mStoresTopDriver: View by bindView(R.id.stores_top_divider)

    private val mMytoolsBottomDivider: View by bindView(R.id.mytools_bottom_divider)

    private val mInfo: AppCompatTextView by bindView(R.id.tv_info)

    private val mSid: AppCompatTextView by bindView(R.id.tv_sid)

    private val mMaritalStatus: AppCompatTextView by bindView(R.id.tv_marital_status)

    private val mHometown: AppCompatTextView by bindView(R.id.tv_hometown)

    private val mSchool: AppCompatTextView by bindView(R.id.tv_school)

    private val mJobs: AppCompatTextView by bindView(R.id.tv_jobs)

    private val mInfoLayout: LinearLayout by bindView(R.id.fl_info_layout)

    private val mSidLayout: LinearLayout by bindView(R.id.fl_sid_layout)

    private val mMaritalStatusLayout: LinearLayout by bindView(R.id.fl_marital_status_layout)

    private val mHometownLayout: LinearLayout by bindView(R.id.fl_hometown_layout)

    private val mSchoolLayout: LinearLayout by bindView(R.id.fl_school_layout)

    private val mJobsLayout: LinearLayout by bindView(R.id.fl_jobs_layout)

    private val mBioLayout: LinearLayout by bindView(R.id.ll_bio)

    private val mContainer: LinearLayout by bindView(R.id.profile_tab_container)

    private val mBioDivider: View by bindView(R.id.bio_divider)


    companion object {

        /**
         * 创建实例
         *
         * @param source   从哪个界面进入的个人资料信息
         * @param page     页面名
         * @param userBean 用户个人信息
         * @return 用户个人信息Fragment
         */
        fun newInstance(source: String, page: String, userBean: UserProfileBean?): ProfileTabDetailFragment {
            // Packs the entry point, page name and profile into the arguments bundle, which
            // Android keeps across fragment recreation. A null userBean is stored as is, and the
            // fragment then shows only its layout defaults.
            val fragment = ProfileTabDetailFragment()
            val bundle = Bundle()
            bundle.putString("SOURCE", source)
            bundle.putString("PAGE", page)
            bundle.putParcelable("key_profile_user", userBean)
            fragment.arguments = bundle
            return fragment
        }
    }


    /**
     * Both names fall back to an empty string when unset, so the log calls here never receive null
     * for them.
     */
    override fun getCurrentPageName(): String = pageName ?: ""

    override fun getSourceName(): String = source ?: ""


    /**
     * Reports the PROFILE tab type whichever user is shown.
     */
    fun getTabType(): String? = TabType.PROFILE.name


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = inflater.inflate(R.layout.fragment_profile_tab_detail, container, false)


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ButterKnife.bind(this, view)
        // setupViews runs before the profile is bound, so the layout manager and click listeners
        // exist by the time bindUserInfo attaches the adapter and the album callback toggles
        // visibility.
        setupViews()
        val bean = userProfileBean
        setUserProfile(bean)
    }


    override fun onStart() {
        super.onStart()
    }

    /**
     * 初始化View
     */
    private fun setupViews() {
        // Returns without wiring anything when the fragment has no activity or that activity is
        // already destroyed.
        val activity = activity ?: return
        if (ActivityHelper.isActivityDestroyed(activity)) {
            return
        }
        val layoutManager = LinearLayoutManager(activity)
        // Horizontal orientation makes the album photos scroll as a single strip.
        layoutManager.orientation = LinearLayoutManager.HORIZONTAL
        mRecyclerView.layoutManager = layoutManager
        mAlbumLayout.setOnClickListener(this)

        mContribute.setOnClickListener(this)
        mTopFans.setOnClickListener(this)
        mPersonalLayout.setOnClickListener(this)
        mPersonalTitle.setOnClickListener(this)
        myToolsView.setOnClickListener(this)
        mStores.setOnClickListener(this)
        starlightManager = StarlightPresenter(App.INSTANCE)
        // In right-to-left layouts every arrow uses the mirrored icon. The text views put it in
        // the third slot of the relative compound drawables, which is the end side and follows
        // layout direction.
        if (ResourceUtils.isRtl()) {
            mPersonalInfoArrow.setBackgroundResource(R.drawable.ic_profile_right_arrow_left)
            mTopFansArrowView.setBackgroundResource(R.drawable.ic_profile_right_arrow_left)
            mCoutributeArrowView.setBackgroundResource(R.drawable.ic_profile_right_arrow_left)
            mAlbumTitleView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_profile_right_arrow_left, 0)
            myToolsView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_profile_right_arrow_left, 0)
            mStores.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_profile_right_arrow_left, 0)
        } else {
            mPersonalInfoArrow.setBackgroundResource(R.drawable.common_right_arrow_icon)
            mTopFansArrowView.setBackgroundResource(R.drawable.common_right_arrow_icon)
            mCoutributeArrowView.setBackgroundResource(R.drawable.common_right_arrow_icon)
            mAlbumTitleView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.common_right_arrow_icon, 0)
            myToolsView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.common_right_arrow_icon, 0)
            mStores.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.common_right_arrow_icon, 0)
        }
        // The self flag is 1 when the profile's user id equals the signed-in user's id, else 0.
        LogRecorder.getInstance().logShow(getCurrentPageName(), "profile", getSourceName(), CollectionUtils.toMap("self", if (userProfileBean?.user?.userID == UserManager.currentUserId()) 1 else 0))

    }

    /**
     * 显示用户个人信息
     */
    private fun bindUserInfo() {

        // Needs an attached fragment and a non-null user id; without either, no view is filled and
        // no album load starts.
        if (!isAdded) return
        val userModel = this.userModel ?: return
        val userId = userModel.userID ?: return
        // A fresh AlbumSection with an empty list is attached at once, so the strip is empty until
        // the album load delivers photos.
        profileAdapter = AlbumSection(userId)
        mRecyclerView.adapter = profileAdapter
        profileAdapter?.setPhotos(ArrayList())
        mPersonalDesc.text = getString(R.string.user_bio) + this.userModel?.signature

        // The gender and birthday text is built twice, once to test it and once to show it. A
        // blank result hides the whole row.
        if (!TextUtils.isEmpty(buildGenderBirthdayText())) {
            mInfo.text = buildGenderBirthdayText()
            mInfoLayout.visibility = View.VISIBLE
        } else {
            mInfoLayout.visibility = View.GONE
        }
        // userId is non-null past the guard above, so this branch hides the row only for an empty
        // id.
        if (!userModel.userID.isNullOrEmpty()) {
            mSidLayout.visibility = View.VISIBLE
            mSid.text = userModel.userID
        } else {
            mSidLayout.visibility = View.GONE
        }
        if (!TextUtils.isEmpty(this.userModel?.hometown)) {
            mHometown.text = this.userModel?.hometown
            mHometownLayout.visibility = View.VISIBLE
        } else {
            mHometownLayout.visibility = View.GONE
        }

        // The row shows only when the status maps to a non-empty string and the raw status is not
        // 8. Status 8 hides the row even when a string exists.
        val maritalStatus = MaritalStatusType.getMaritalStatusString(this.userModel?.maritalStatus)
        if (!TextUtils.isEmpty(maritalStatus)) {
            if (this.userModel?.maritalStatus != 8) {
                mMaritalStatusLayout.visibility = View.VISIBLE
                //这里只要是不隐藏的话应该都需要显示的
                maritalStatus.also { mMaritalStatus.text = it }
            } else {
                mMaritalStatusLayout.visibility = View.GONE
            }
        } else {
            mMaritalStatusLayout.visibility = View.GONE
        }

        val education = this.userModel?.education
        if (!CollectionUtils.isEmpty(education)) {
            val maxSize = education?.size ?: 0
            // Always picks the last entry. With three schools, maxSize is 3 and index is 2; with
            // one school, index is 0.
            val index = if (maxSize > 1) maxSize - 1 else 0
            this.mSchool.text = education?.get(index)?.school
            mSchoolLayout.visibility = View.VISIBLE
        } else {
            mSchoolLayout.visibility = View.GONE
        }

        val career = this.userModel?.career
        if (!CollectionUtils.isEmpty(career)) {
            val maxSize = career?.size ?: 0
            // Same last-entry rule as for school, applied to career positions.
            val index = if (maxSize > 1) maxSize - 1 else 0
            this.mJobs.text = career?.get(index)?.careerPosition
            mJobsLayout.visibility = View.VISIBLE
        } else {
            mJobsLayout.visibility = View.GONE
        }

        // Other users' profiles get 50dp of bottom padding on the container; the owner's profile
        // gets none.
        if (userId == UserManager.currentUserId()) {
            mContainer.setPadding(0, 0, 0, ResourceUtils.dp(0))
        } else {
            mContainer.setPadding(0, 0, 0, ResourceUtils.dp(50))
        }

        // The tools row keeps its label only when a tools URL exists, and clicking it opens that
        // URL. Otherwise the row is hidden.
        if (!TextUtils.isEmpty(myToolsModel?.myToolsUrl)) {
            myToolsView.text = myToolsModel?.myToolsName
        } else {
            myToolsView.visibility = View.GONE
        }

        // The bio divider and its 13dp top padding appear only if at least one of these five info
        // rows is visible. The id row is not part of this check.
        if (mInfoLayout.visibility == View.GONE && mMaritalStatusLayout.visibility == View.GONE && mHometownLayout.visibility == View.GONE && mSchoolLayout.visibility == View.GONE && mJobsLayout.visibility == View.GONE) {
            mBioDivider.visibility = View.GONE
            mBioLayout.setPadding(0, 0, 0, ResourceUtils.dp(10))
        } else {
            mBioDivider.visibility = View.VISIBLE
            mBioLayout.setPadding(0, ResourceUtils.dp(13), 0, ResourceUtils.dp(10))
        }
        // The callback may arrive after this method returns. It reads only the returned photos;
        // isSuccess, fromServer and total are ignored.
        AlbumLoader.loadAlbumById(userId, null, object : AlbumLoader.AlbumLoadCallback<Void> {
            override fun onAlbumLoadCallBack(isSuccess: Boolean, fromServer: Boolean, userAlbum: UserAlbum?, total: Int, payload: Void?) {
                // Drops a result that lands after the fragment was removed, before any view is
                // touched.
                if (!isAdded) return
                userAlbum?.photos?.also {
                    albumPhotos.clear()
                    // Replaces the list that the album click checks, so later clicks see the
                    // loaded photos.
                    albumPhotos = it as ArrayList<UserAlbum.UserAlbumPhoto>
                    // An empty list hides the strip and the spacer, and refreshAlbumEdit then
                    // decides by ownership whether the album entry stays. A non-empty list shows
                    // the strip, spacer and entry and hides mAlbumTop.
                    if (albumPhotos.size <= 0) {
                        mRecyclerView.visibility = View.GONE
                        mWhiteSpace.visibility = View.GONE
                        refreshAlbumEdit()
                    } else {
                        mRecyclerView.visibility = View.VISIBLE
                        mWhiteSpace.visibility = View.VISIBLE
                        mAlbumLayout.visibility = View.VISIBLE
                        mAlbumTop.visibility = View.GONE
                    }
                    profileAdapter?.setPhotos(it)
                    profileAdapter?.notifyDataSetChanged()
                } ?: refreshAlbumEdit()
            }

        })
        // Hides both dividers around the tools and store rows when neither row is visible. This
        // runs right after the album load starts, not inside its callback.
        if (myToolsView.visibility != View.VISIBLE && mStores.visibility != View.VISIBLE) {
            mStoresTopDriver.visibility = View.GONE
            mMytoolsBottomDivider.visibility = View.GONE
        } else {
            mStoresTopDriver.visibility = View.VISIBLE
            mMytoolsBottomDivider.visibility = View.VISIBLE
        }

    }

    /**
     * 性别和生日
     */
    private fun buildGenderBirthdayText(): String {
        // Joins gender and birthday with a semicolon and drops a trailing one. Example: gender
        // label G with no birthday gives "G; ", trimmed to "G;" and returned as "G". With birthday
        // B the result "G; B" has no trailing semicolon and is returned untrimmed.
        var basicInfoString = ""
        //性别为0或3时不显示gender
        if (this.userModel == null || this.userModel?.gender != 0) {
            // Gender 0 or 3 adds nothing. With a null userModel both tests pass, and GenderType is
            // asked about a null gender.
            if (this.userModel == null || this.userModel?.gender != 3) {
                val genderString = GenderType.getGenderTypeString(this.userModel?.gender)
                basicInfoString += "$genderString; "
            }
        }
        if (!StringUtils.isEmpty(this.userModel?.birthday)) {
            //不能以0开头
            if (!this.userModel?.birthday?.startsWith("0")!!) {
                // Only birthdays not starting with "0" reach BirthdayFormatter; others add nothing
                // to the text.
                val birthday = BirthdayFormatter.format(this.userModel?.birthday)
                basicInfoString += "$birthday"
            }
        }
        val trimmedString = basicInfoString.trim()
        //去掉结尾的";"
        if (trimmedString.endsWith(";")) {
            basicInfoString = trimmedString
                    .substring(0, trimmedString.length - 1)
        }
        return basicInfoString
    }

    /**
     * A null bean leaves every view in its layout state. Otherwise the three models are stored
     * before bindUserInfo reads them.
     */
    private fun setUserProfile(userBean: UserProfileBean?) {
        if (userBean == null) {
            return
        }
        this.userModel = userBean.user
        this.shopInfoModel = userBean.mShopInfoModel
        this.myToolsModel = userBean.myToolsModel
        bindUserInfo()
    }


    /**
     * Has an empty body, so scroll changes reported here have no effect on this fragment.
     */
    fun onScrolledOutTop(isScrolledOutTop: Boolean) {}

    /**
     * 本人时显示相册入口, 否则隐藏
     */
    private fun refreshAlbumEdit() {
        // An owner with no photos still sees mAlbumTop and the album entry, so the album can be
        // opened. For other users with an empty album, both are hidden.
        if (this.userModel?.userID == UserManager.currentUserId()) {
            mAlbumTop.visibility = View.VISIBLE
            mAlbumLayout.visibility = View.VISIBLE
        } else {
            mAlbumTop.visibility = View.GONE
            mAlbumLayout.visibility = View.GONE
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            // Logs an info string built as the info label, "_", the gender-birthday text, "_", the
            // marital label followed by the raw status number, and "_". It then opens the edit
            // screen with the shown userModel.
            R.id.rl_personal_info, R.id.personal_info -> {
                //点击个人信息
                val basicInfoString = StringBuilder()
                        .append(getString(R.string.info))
                        .append("_")
                        .append(this.buildGenderBirthdayText())
                        .append("_")
                        .append(getString(R.string.personal_marital_status))
                        .append(userModel?.maritalStatus)
                        .append("_")
                        .toString()
                val hometownString = StringBuilder()
                        .append(getString(R.string.user_info_hometown))
                        .append(userModel?.hometown)
                        .append("_")
                        .toString()
                val schoolString = StringBuilder()
                        .append(getString(R.string.user_text_education))
                        .append(mSchool.text)
                        .append("_")
                        .toString()
                val jobsString = StringBuilder()
                        .append(getString(R.string.user_text_career))
                        .append(mJobs.text)
                        .toString()
                LogRecorder.getInstance().logEvent(getCurrentPageName(), "personal_info", getSourceName(),
                        CollectionUtils.toMap("user_id", userModel?.userID, "info", basicInfoString))


                EditProfileActivity.start(activity, userModel)
            }
            R.id.rl_contribute -> {
                //总贡献榜单
                val userId = this.userModel?.userID
                // Opens the gift ranking with the send type and the user's wealth formatted as a
                // count. A null wealth passes null as that argument.
                val role = StarlightPresenter.sendRankType
                val title = getString(R.string.personal_contribute_new)
                ProfileGiftRankActivity.start(activity, userId, role, title, userModel?.wealth?.let { StringUtils.formatCount(it) })
            }
            R.id.rl_top_fans -> {
                //贡献榜单
                val userId = this.userModel?.userID
                // Opens the same ranking screen with the receive type and the formatted starlight
                // count instead.
                val role = StarlightPresenter.receiveRankType
                val title = getString(R.string.personal_top_fans_new)
                ProfileGiftRankActivity.start(activity, userId, role, title, userModel?.starlight?.let { StringUtils.formatCount(it) })
            }
            R.id.rl_album -> {
                //点击相册
                if (albumPhotos.size > 0 || userModel?.userID == UserManager.currentUserId()) {
                    LogRecorder.getInstance().logEvent(getCurrentPageName(), "album", getSourceName(), null)
                    val targetAlbum = AlbumCache.getInstance()
                    ProfileNavigator.openAlbum(activity, userModel?.userID, targetAlbum)
                }
            }
            R.id.tv_mytools -> {
                // Passes the stored URL as is; with no tools model the URL passed is null, and the
                // store row below follows the same rule.
                WebPage.start(activity, this.myToolsModel?.myToolsUrl)
            }
            R.id.tv_stores -> {
                WebPage.start(activity, this.shopInfoModel?.shopUrl)
            }
        }
    }

    
    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Reads the UserProfileBean stored under "key_profile_user". A missing bean, or a null bean
     * passed to newInstance, gives null, which setUserProfile skips.
     */
    private val userProfileBean by lazy { arguments?.getParcelable<UserProfileBean>("key_profile_user") }
}
