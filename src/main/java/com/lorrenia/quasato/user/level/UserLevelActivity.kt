/*
 * Shows the user's level screen: a header fed with the user and experience numbers, a grid of
 * privilege tiles, an upgrade section, a level description and an entry to rewards. onCreate
 * inflates the layout, sets up the toolbar and reward click, asks the presenter for level info,
 * then wires retry and pull-to-refresh, which both call loadLevelInfo again. The presenter answers
 * through the View methods: setRefreshing toggles the spinner, setLoading shows or hides the
 * no-content view, showLevelInfo rebuilds the content, and showLevel and showRewardState set or
 * clear the avatar decoration.
 */
package com.lorrenia.quasato.user.level

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.flexbox.FlexboxLayout
import com.lorrenia.common.view.NoContentView
import com.lorrenia.common.view.QuasaToButton
import com.lorrenia.framework.fragment.mvp.BaseMvpActivity
import com.lorrenia.framework.route.AppRouter
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ScreenUtils
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.quasato.user.R
import com.lorrenia.quasato.user.level.reward.LevelRewardActivity

/**
 * @ClassName UserLevelActivity
 * @Description 用户等级 EXP Level特权
 */
class UserLevelActivity : BaseMvpActivity<LevelUpContract.Presenter, LevelUpContract.View>(), LevelUpContract.View {
    /**
     * Views come from bindView delegates; onCreate only touches them after setContentView.
     */
    private val mRefreshLayout: SwipeRefreshLayout by bindView(R.id.layout_refresh)
    private val mNoContentView: NoContentView by bindView(R.id.view_no_content)
    private val mUserLevelInfo: UserLevelInfoView by bindView(R.id.view_user_level_info)
    private val mTvUpgradeInfo: TextView by bindView(R.id.tv_upgrade_info_title)
    private val mImgUpgrade: ImageView by bindView(R.id.img_upgrade_icon)
    private val mTvUpgradeDesc: TextView by bindView(R.id.tv_upgrade_desc)
    private val mTvLevelInfo: TextView by bindView(R.id.tv_level_info_title)
    private val mLayoutLevelItem: FlexboxLayout by bindView(R.id.layout_level_item)
    private val mTvLevelInfoDesc: TextView by bindView(R.id.tv_level_info_desc)
    private val mRlReward: RelativeLayout by bindView(R.id.rl_my_reward)
    private val mToolbar: Toolbar by bindView(R.id.toolbar)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.user_activity_user_level)
        setupToolbar()
        loadData()
        setupListeners()
    }

    private fun setupToolbar() {
        setSupportActionBar(mToolbar)
        mRefreshLayout.setColorSchemeColors(ResourceUtils.getColor(R.color.common_base_color))
        mToolbar.setNavigationOnClickListener { finish() }

        mRlReward.setOnClickListener {
            LevelRewardActivity.start(this)
        }
    }

    private fun loadData() {
        // The spinner is turned on by hand because starting a load in code does not fire the
        // refresh listener.
        setRefreshing(true)
        (presenter as LevelUpContract.Presenter).loadLevelInfo()
    }

    private fun setupListeners() {
        mNoContentView.setListener(object : QuasaToButton.ClickListener {
            override fun onClick(view: View) {
                setRefreshing(true)
                (presenter as LevelUpContract.Presenter).loadLevelInfo()
            }
        })
        // A swipe already shows the spinner, so only the load is requested here.
        mRefreshLayout.setOnRefreshListener { (presenter as LevelUpContract.Presenter).loadLevelInfo() }
    }

    override fun createPresenter(): LevelUpContract.Presenter {
        return LevelUpPresenter()
    }

    /**
     * True shows the no-content view, which offers the retry button; false hides it.
     */
    override fun setLoading(visiable: Boolean) {
        if (visiable) {
            mNoContentView.show()
        } else {
            mNoContentView.hide()
        }
    }

    override fun setRefreshing(refreshing: Boolean) {
        mRefreshLayout.isRefreshing = refreshing
    }

    override fun showLevelInfo(levelInfo: UserLevelInfo) {
        // Level fields are read null-safely, so a missing level passes nulls to bindData.
        mUserLevelInfo.bindData(levelInfo.getUser(), levelInfo.getLevel()?.description, levelInfo.getLevel()?.exp, levelInfo.getLevel()?.nextExp)
        // Clears the tiles from an earlier load so a refresh does not add them twice.
        mLayoutLevelItem.removeAllViews()
        levelInfo.getIcons()?.forEach {
            // Inflated without a parent, so the root's XML layout params are dropped; params are
            // set below.
            val iconView = LayoutInflater.from(this).inflate(R.layout.user_item_privilege_info, null, false)
            val container = iconView.findViewById<LinearLayout>(R.id.container)
            val imgIcon = iconView.findViewById<ImageView>(R.id.img_icon)
            val tvTitle = iconView.findViewById<TextView>(R.id.tv_title)
            val tvDesc = iconView.findViewById<TextView>(R.id.tv_description)

            ImageLoader2.with(this)
                    .load(it.imageUrl)
                    .placeholder(R.drawable.icon_privilege)
                    .into(imgIcon)
            tvTitle.text = it.title
            tvDesc.text = it.description
            // Locked privileges get a dimmed icon at half alpha, secondary title colour and
            // smaller description text on a background.
            if (it.isUnlocked) {
                tvDesc.setBackgroundColor(ResourceUtils.getColor(R.color.transparent))
                tvDesc.textSize = 11f
                tvTitle.setTextColor(ResourceUtils.getColor(R.color.text_title_color_primary))
                imgIcon.alpha = 1.0f
            } else {
                tvDesc.setBackgroundResource(R.drawable.user_background_previlege_desc)
                tvDesc.textSize = 9f
                tvTitle.setTextColor(ResourceUtils.getColor(R.color.text_title_color_secondary))
                imgIcon.alpha = 0.5f
            }

            // Each tile captures its own link, so a tap opens that privilege's page.
            val url = it.link
            container.setOnClickListener {
                AppRouter.launchWeb(this, url)
            }

            // Each tile is a third of the screen width, e.g. 360 px on a 1080 px screen.
            val params = FlexboxLayout.LayoutParams(ScreenUtils.getScreenWidth() / 3, ViewGroup.LayoutParams.WRAP_CONTENT)
            iconView.setLayoutParams(params)
            mLayoutLevelItem.addView(iconView)
        }

        // When a section is null its views keep whatever they showed before.
        levelInfo.getUpgradeDescription()?.let {
            mTvUpgradeInfo.text = it.title
            ImageLoader2.with(this)
                    .load(it.image)
                    .into(mImgUpgrade)
            mTvUpgradeDesc.text = it.descriptions
        }

        levelInfo.getLevelDescription()?.let {
            mTvLevelInfo.text = it.title
            // Doubles every line break, so "A\nB" shows as "A\n\nB" with a blank line between
            // paragraphs.
            val description = it.descriptions?.replace("\n", "\n\n")
            mTvLevelInfoDesc.text = description
        }
    }

    override fun showLevel(level: Int) {
        // Passes the level to the header so it can set the matching avatar decoration.
        mUserLevelInfo.setAvatarDecoration(level)
    }

    override fun showRewardState() {
        // Removes any avatar decoration from the header.
        mUserLevelInfo.clearAvatarDecoration()
    }
}
