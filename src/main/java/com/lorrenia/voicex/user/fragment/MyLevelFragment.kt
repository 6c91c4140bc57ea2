/*
 * Shows the user's level screen: a collapsing header with avatar, current level and an experience
 * bar, above a RecyclerView of task and reward rows. The fragment sets up its views in initViews,
 * then asks UserLevelPresenter to load. The presenter calls back showLevelData with the header
 * data and the row list, starts and stops the refresh spinner through showError and showTasks, and
 * switches to the warning panel through showLoading. The first view creation, pull-to-refresh and
 * the warning panel's click all run the same loadLevelData call.
 */
package com.lorrenia.voicex.user.fragment

import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.appbar.AppBarLayout
import com.quavarex.lego.c_2
import com.lorrenia.common.view.ContentContainer
import com.lorrenia.common.view.avatar.AvatarView
import com.lorrenia.framework.utils.ActivityHelper
import com.lorrenia.framework.utils.DensityUtils
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ScreenUtils
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.framework.utils.ext.findActivity
import com.lorrenia.framework.utils.ext.setSelfRotate
import com.lorrenia.quasato.user.R
import com.lorrenia.quasato.user.UserManager
import com.lorrenia.quasato.user.level.UserExperienceBar
import com.lorrenia.voicex.user.adapter.RewardListDelegate
import com.lorrenia.voicex.user.adapter.TaskListDelegate
import com.lorrenia.voicex.user.adapter.TaskTitleDelegate
import com.lorrenia.voicex.user.bean.LevelDataBean
import com.lorrenia.voicex.user.bean.TaskTitleBean
import com.lorrenia.voicex.user.contract.LevelContract
import com.lorrenia.voicex.user.presenter.UserLevelPresenter
import kotlin.math.abs

class MyLevelFragment : com.lorrenia.framework.fragment.mvp.MvpPageFragment<LevelContract.LevelPresenter, LevelContract.LevelView>(),
    LevelContract.LevelView {

    private val ivBack: ImageView by bindView(R.id.back_iv)   //返回按钮
    private val tvTitle: TextView by bindView(R.id.title_tv)   //标题栏  我的等级
    private val titleBarLayout: View by bindView(R.id.title_bar_layout)    //标题栏布局
    private val appBarLayout: AppBarLayout by bindView(R.id.app_bar_layout)
    private val ivAvatar: AvatarView by bindView(R.id.avatar)
    private val ivAvatarBg: ImageView by bindView(R.id.avatar_bg)      //头像背景

    //当前等级栏
    private val tvCrtLevel: TextView by bindView(R.id.my_level)      //等级数

    private val tvNextLevelExp: TextView by bindView(R.id.next_level_exp)    //升到下一级所需经验

    private val prgExp: UserExperienceBar by bindView(R.id.view_experience)     //升级进度条

    /**
     * Level labels at the left and right ends of the experience bar; they are hidden together with
     * the bar once the user is at the maximum level.
     */
    private val tvPrgLeftLevel: TextView by bindView(R.id.crt_level)
    private val tvPrgRightLevel: TextView by bindView(R.id.next_level)

    private val recyListView: RecyclerView by bindView(R.id.recy_list)     //任务列表

    /**
     * Its refresh gesture is enabled only while the app bar is fully expanded, as set by the
     * offset listener in initViews.
     */
    private val swipeRefreshLayout: SwipeRefreshLayout by bindView(R.id.lyt_container)      //刷新布局

    /**
     * Shown in place of the list by showLoading and hidden again by showLevelData.
     */
    private val exceptionView: View by bindView(R.id.exception_view)     //异常界面

    private val contentContainer: ContentContainer by bindView(R.id.content_tontainer)  //异常Warning界面


    /**
     * adapter
     */
    private val legoAdapter = c_2()


    override fun createPresenter(): LevelContract.LevelPresenter = UserLevelPresenter()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_my_level, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Views and listeners are set up before the first load, so presenter callbacks reach a
        // configured list and swipe layout.
        initViews()
        presenter.loadLevelData()
    }


    private fun initViews() {
        tvTitle.text = ResourceUtils.getString(R.string.voicex_my_level)

        // Finishes the hosting activity unless its context is already destroyed; if findActivity
        // returns null, nothing happens.
        ivBack.setOnClickListener {
            if (!ActivityHelper.checker.isContextDestroyed(context)) context.findActivity()?.finish()
        }

        // Pull-to-refresh is allowed only at offset 0, when the header is fully expanded. The
        // title bar fades in as the header collapses: with a screen width of 1080 px and a head
        // height of 900 px the divisor is 180, so an offset of -90 gives alpha 0.5 and -180 gives
        // 1.
        appBarLayout.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { _, verticalOffset ->
            swipeRefreshLayout.isEnabled = (verticalOffset == 0)
            titleBarLayout.alpha =
                abs(verticalOffset * 1.0f / (ScreenUtils.getScreenWidth() - ResourceUtils.getDimen(R.dimen.my_level_head_height)))
        })


        // Fills the avatar and level from the locally cached user, so the header has content while
        // loading; showLevelData later overwrites the level text with the server value. With no
        // user these views stay unset.
        UserManager.getUser()?.let { user ->
            ivAvatar.setAvatar(user.avatar)
            tvCrtLevel.text = ResourceUtils.getString(R.string.voicex_user_level, user.userLevel)
            tvPrgLeftLevel.text = ResourceUtils.getString(R.string.voicex_user_level, user.userLevel)
        }
        ivAvatarBg.setSelfRotate(10000)

        prgExp.animDuration = 2000
        recyListView.layoutManager = LinearLayoutManager(context)
        legoAdapter.a(TaskListDelegate())
        legoAdapter.a(TaskTitleDelegate())
        legoAdapter.a(RewardListDelegate())
        // Sets the bottom spacing for each row. The last row gets 100 dp, every other row that is
        // not a TaskTitleBean gets 10 dp, and title rows keep the default offsets. The row type is
        // read from legoAdapter.items by adapter position.
        recyListView.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                val itemCount = state.itemCount
                val itemPosition = parent.getChildAdapterPosition(view)
                if (itemCount > 0) {
                    if (itemPosition == itemCount - 1) {
                        outRect.set(0, 0, 0, DensityUtils.dp2px(100F))
                    } else if (legoAdapter.items[itemPosition] !is TaskTitleBean) {
                        outRect.set(0, 0, 0, DensityUtils.dp2px(10F))
                    } else {
                        super.getItemOffsets(outRect, view, parent, state)
                    }
                } else {
                    super.getItemOffsets(outRect, view, parent, state)
                }
            }
        })
        recyListView.adapter = legoAdapter

        swipeRefreshLayout.setColorSchemeColors(ResourceUtils.getColor(R.color.common_voicex_base_color))
        // Pull-to-refresh and the warning click both reload through the presenter, which starts
        // the spinner again first.
        swipeRefreshLayout.setOnRefreshListener {
            presenter.loadLevelData()
        }

        contentContainer.setWarningClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                presenter.loadLevelData()
            }
        })
    }

    /**
     * Handles one successful load. The header always shows levelData.crtLevel. At the maximum
     * level the bar and its labels become INVISIBLE and keep their space; otherwise they show the
     * current and next level. A null taskItems leaves the list content as it was.
     */
    override fun showLevelData(levelData: LevelDataBean, taskItems: List<Any>?) {
        //切换显示
        recyListView.visibility = View.VISIBLE
        exceptionView.visibility = View.GONE

        tvCrtLevel.text = ResourceUtils.getString(R.string.voicex_user_level, levelData.crtLevel)

        //等级展示
        if (levelData.isMaxLevel) {
            tvPrgLeftLevel.visibility = View.INVISIBLE
            tvPrgRightLevel.visibility = View.INVISIBLE
            tvNextLevelExp.visibility = View.INVISIBLE
            prgExp.visibility = View.INVISIBLE
        } else {
            tvPrgLeftLevel.visibility = View.VISIBLE
            tvPrgRightLevel.visibility = View.VISIBLE
            tvNextLevelExp.visibility = View.VISIBLE
            prgExp.visibility = View.VISIBLE

            tvPrgLeftLevel.text = ResourceUtils.getString(R.string.voicex_user_level, levelData.crtLevel)
            tvPrgRightLevel.text = ResourceUtils.getString(R.string.voicex_user_level, levelData.nextLevel)

            tvNextLevelExp.text = ResourceUtils.getString(
                R.string.voicex_user_next_level_exp,
                levelData.crtLevelExp,
                levelData.nextLevelExp
            )

            // The bar measures experience gained within the current level, with both values scaled
            // by 100. Example: preExp 200, nextLevelExp 500 and crtLevelExp 350 give max 30000 and
            // progress 15000, a half-full bar.
            prgExp.setMax((levelData.nextLevelExp - levelData.preExp) * 100)
            prgExp.setProgressWithAnim((levelData.crtLevelExp - levelData.preExp) * 100)
        }


        taskItems?.let {
            legoAdapter.b(it)
        }
    }

    /**
     * Hides the list and shows the exception view with the network error text on a white
     * background. The presenter calls this on request errors, and on a first load whose response
     * has no tasks or rewards.
     */
    override fun showLoading() {
        recyListView.visibility = View.GONE
        exceptionView.visibility = View.VISIBLE
        contentContainer.setWarmingBackground(ResourceUtils.getColor(R.color.white))
        contentContainer.setWarmingTip(ResourceUtils.getString(R.string.network_error))
    }

    /**
     * Starts the refresh spinner; the presenter calls this at the start of every loadLevelData.
     */
    override fun showError() {
        swipeRefreshLayout.isRefreshing = true
    }

    /**
     * Stops the refresh spinner; called from the request's onFinish.
     */
    override fun showTasks() {
        swipeRefreshLayout.isRefreshing = false
    }
}
