/*
 * Shows one video template group: a collapsing header with the template cover, name and use count,
 * a tabbed pager of content, and a floating button that downloads the template and opens the
 * recording screen. onCreate hands the launch intent to the presenter and asks it to load. The
 * presenter answers through showData, showMessage, showError or hideLoading. The GroupTplBean kept
 * in tplBean is shared by the header, the title fade, event tracking and the post button, and
 * stays null until showData runs. Scrolling the app bar drives updateHeader, which fades between a
 * transparent and a solid title bar.
 */
package com.lorrenia.quasato.activity

import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.flyco.tablayout.SlidingTabLayout
import com.google.android.material.appbar.AppBarLayout
import com.quasato.lorrenia.capturefacade.CaptureFacade
import com.quasato.lorrenia.capturefacade.CaptureCallback2
import com.quasato.lorrenia.capturefacade.bean.CaptureGroupModel
import com.lorrenia.common.view.ContentContainer
import com.lorrenia.common.view.TranslucentTopBar
import com.lorrenia.framework.fragment.LazyLoadFragment
import com.lorrenia.framework.fragment.mvp.BaseMvpActivity
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.framework.utils.DensityUtils
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ScreenUtils2
import com.lorrenia.framework.utils.showToast
import com.lorrenia.framework.utils.ext.ActivityUtils
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.framework.utils.ext.showAllowingStateLoss
import com.lorrenia.framework.utils.ext.toDisplayString
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.quasato.R
import com.lorrenia.quasato.contentclassify.bgm.BgmContract
import com.lorrenia.quasato.contentclassify.bgm.BgmPagerAdapter
import com.lorrenia.quasato.contentclassify.bgm.GroupDetailPresenterImpl
import com.lorrenia.quasato.contentclassify.bgm.bean.VideoGroupDetailResponseModel
import com.lorrenia.quasato.general.bean.tweet.GroupTplBean
import com.lorrenia.quasato.mixrecord.ui.MixRecordActivity
import kotlin.math.abs

class VideoGroupRecordingVideoActivity : BaseMvpActivity<BgmContract.Presenter, BgmContract.View2<VideoGroupDetailResponseModel>>(), BgmContract.View2<VideoGroupDetailResponseModel> {

    companion object {

        /**
         * The id travels as the "id" string extra. parseIntent passes the whole intent to the
         * presenter rather than reading it here.
         */
        fun launch(context: Context, id: String) {
            context.startActivity(Intent(context, VideoGroupRecordingVideoActivity::class.java).apply {
                putExtra("id", id)
            })
        }
    }

    /**
     * Wall-clock milliseconds of the most recent page selection, written in onPageSelected.
     */
    private var lastPageChangeTime: Long = 0L
    /**
     * Index of the page last made visible. It starts at 0 to match the setCurrentTab(0) call in
     * showData.
     */
    private var currentPage = 0

    private val appBarLayout by bindView<AppBarLayout>(R.id.app_bar_layout)
    private val contentContainer by bindView<ContentContainer>(R.id.content_container)
    private val tvPropsName by bindView<TextView>(R.id.tv_props_name)
    private val tvPropsUseNum by bindView<TextView>(R.id.tv_props_use_num)
    private val backIv by bindView<ImageView>(R.id.back_iv)
    private val txtTitle by bindView<TextView>(R.id.title_tv)
    private val tvVideoUseNum by bindView<TextView>(R.id.tv_props_use_num)
    private val tabLayout by bindView<SlidingTabLayout>(R.id.stl_tab_activity_tag)
    private val viewPager by bindView<ViewPager>(R.id.view_pager)
    private val lytTitle by bindView<TranslucentTopBar>(R.id.lyt_title)
    private val ivCoverProps by bindView<ImageView>(R.id.iv_cover_props)
    private val lytCover by bindView<View>(R.id.lyt_props_cover)
    private val floatPost by bindView<View>(R.id.fl_btn)
    private val mPagerAdapter: BgmPagerAdapter by lazy { BgmPagerAdapter(supportFragmentManager) }
    /**
     * Null until the first showData, so every read goes through a safe call or a default.
     */
    private var tplBean: GroupTplBean? = null

    override fun createPresenter(): BgmContract.Presenter {
        return GroupDetailPresenterImpl()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_group_video_detail)
        // The presenter must hold the intent before loadData, and the views and adapter must exist
        // before any presenter callback arrives.
        parseIntent()
        initViews()
        loadData()
    }

    private fun loadData() {
        getPresenter().loadData()
    }

    private fun parseIntent() {
        getPresenter().setIntent(intent)
    }

    private fun initViews() {
        appBarLayout.addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener {
            override fun onOffsetChanged(appBarLayout: AppBarLayout?, verticalOffset: Int) {
                updateHeader(verticalOffset)
            }
        })
        backIv.setOnClickListener {
            finish()
        }
        // empty listener so clicks on the title bar are consumed
        lytTitle.setOnClickListener { }
        // The adapter is attached before setViewPager so the tab strip can read its pages from it.
        viewPager.adapter = mPagerAdapter
        tabLayout.setViewPager(viewPager)
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            // The fragment at currentPage must be told it is hidden before currentPage is overwritten with
            // the new position, or the old page would never be hidden.
            override fun onPageSelected(position: Int) {
                (mPagerAdapter.getCachedFragment(currentPage) as? LazyLoadFragment)?.onInvisible()
                (mPagerAdapter.getCachedFragment(position) as? LazyLoadFragment)?.onVisible(true)
                lastPageChangeTime = System.currentTimeMillis()
                currentPage = position
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageScrollStateChanged(state: Int) {
            }

        })
        // The warning view's retry runs the same presenter load as the first start.
        contentContainer.setWarningClickListener {
            loadData()
        }
        // Kept hidden until bindTemplate knows whether there is a use count worth showing.
        tvVideoUseNum.visibility = View.INVISIBLE

    }

    /**
     * verticalOffset is 0 when fully expanded and grows negative as the bar collapses, and the
     * ratio assumes the bar is taller than 72dp. Example: height 600px at density 2 gives distance
     * 600-144=456. An offset of -228 gives 0.5: transparent bar, title and cover both at alpha
     * 0.5, white arrow, light status text. An offset of -342 gives 0.75: white bar, title fully
     * shown, cover hidden, black arrow, dark status text.
     */
    private fun updateHeader(verticalOffset: Int) {
        val deltaY = verticalOffset * 1f
        val distance = appBarLayout.height - ResourceUtils.dpToPx(72)
        var alphaPercent = abs(deltaY / distance)
        // 0.7 is the switch point. At exactly 0.7 the bar is already solid, while the title alpha
        // is 0.7 and the cover alpha is 0.3.
        lytTitle.setBackgroundColor(ResourceUtils.getColor(if (alphaPercent < 0.7f) R.color.transparent else R.color.white_fa))
        txtTitle.alpha = if (alphaPercent > 0.7f) 1f else alphaPercent
        lytCover.alpha = if (alphaPercent > 0.7f) 0f else 1 - alphaPercent
        txtTitle.text = tplBean?.tplName
        backIv.setImageResource(if (alphaPercent < 0.7f) R.drawable.ic_arrow_back_white_left else R.drawable.navigation_back_black)
        if (alphaPercent < 0.7f) {
            ScreenUtils2.setStatusBarLightText(this)
        } else {
            ScreenUtils2.setStatusBarDarkText(this)
        }
    }

    override fun showData(model: VideoGroupDetailResponseModel) {
        bindTemplate(model)
        // Replacing the tabs does not refresh the strip by itself, so notifyDataSetChanged
        // rebuilds it and the first tab is then selected.
        mPagerAdapter.tabs = model.tabs
        tabLayout.notifyDataSetChanged()
        tabLayout.setCurrentTab(0)
        contentContainer.showContent()
    }

    /** The template presenter never reports an expired item (only the props page has one). */
    override fun showExpired() = Unit

    override fun hideLoading() {
        contentContainer.hideLoading()
    }

    override fun showMessage(msg: String, isNetworkError: Boolean?) {
        // A null or false flag falls to the empty state, and only an explicit true shows the
        // no-connection view.
        if (isNetworkError == true) contentContainer.showNoConnection(msg) else contentContainer.showEmpty(msg)
    }

    override fun showError(msg: String) {
        // The toast is skipped for an empty message, but the screen closes in both cases.
        if (!msg.isNullOrEmpty()) showToast(msg)
        finish()
    }

    /**
     * 绑定模板
     */
    private fun bindTemplate(model: VideoGroupDetailResponseModel) {
        tplBean = model.tplBean
        // Called only after tplBean is assigned, so the page view carries the template name. It
        // logs again on every showData, including retries.
        trackPageView()
        tvPropsName.text = tplBean?.tplName
        // A missing template or count counts as 0. INVISIBLE hides the count but keeps its layout
        // space.
        val useNum = tplBean?.useNum ?: 0
        if (useNum > 0) {
            tvPropsUseNum.text = ResourceUtils.getString(R.string.use_video_num_s, (tplBean?.useNum ?: 0).toDisplayString())
            tvPropsUseNum.visibility = View.VISIBLE
        } else {
            tvPropsUseNum.visibility = View.INVISIBLE
        }

        // The image load is skipped when the activity is no longer active. The loaded drawable is
        // set as the view's background, not its image source.
        if (ActivityUtils.isContextActive(this)) {
            ImageLoader2.with(this)
                    .asDrawable()
                    .load(tplBean?.tplCover)
                    .transform(RoundedCorners(DensityUtils.dpToPx(2f)))
                    .placeholder(R.drawable.song_place_holder)
                    .into(object : SimpleTarget<Drawable>() {

                        override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                            ivCoverProps.background = resource
                        }
                    })

        }

        floatPost.setOnClickListener {
            trackFloatPostClick()
            if (tplBean != null) {
                // A missing or non-positive template id makes the tap do nothing beyond the click
                // event.
                if ((tplBean?.tplId ?: 0L) > 0L) {
                    // downloadTemplate returns an object that is shown with
                    // supportFragmentManager. A null return means nothing is shown, and the
                    // callbacks below report the outcome.
                    val capture = CaptureFacade.downloadTemplate((tplBean?.tplId ?: 0L), tplBean, object : CaptureCallback2 {
                        override fun onBgmReady(model: GroupTplBean, saveFilePath: String?) {
                            startActivity(Intent(this@VideoGroupRecordingVideoActivity, MixRecordActivity::class.java).apply {
                                putExtra("mix_record_type", 0.toString())
                                putExtra("mode", 6.toString())
                                // A null save path becomes an empty string, and the template
                                // version is copied onto the model before it is sent as a
                                // Parcelable.
                                putExtra("capture_group_model", CaptureGroupModel(model.tplId, saveFilePath
                                        ?: "").apply {
                                    version = model.tplVersion
                                } as android.os.Parcelable)
                            })
                        }

                        override fun onDownloadMessage(msg: String, errorCode: Int) {
                            // Only the error code picks the toast: 1 and 2 have their own
                            // messages, and any other code gets the generic download failure. The
                            // msg text is not shown.
                            if (errorCode == 1) {
                                showToast(ResourceUtils.getString(R.string.group_template_device_unsupport))
                            } else if (errorCode == 2) {
                                showToast(ResourceUtils.getString(R.string.group_template_version_unsupport))
                            } else {
                                showToast(ResourceUtils.getString(R.string.capture_download_template_failed))
                            }
                        }
                    })
                    capture?.showAllowingStateLoss(
                            supportFragmentManager, capture.tag)
                }
            }
        }
    }

    private fun trackPageView() {
        EventLogger.getInstance()
                .logPageView("jamvideo", null, null, getTrackParams());
    }

    private fun trackFloatPostClick() {
        EventLogger.getInstance()
                .logClick("jamvideo", "video", null, getTrackParams())
    }

    /**
     * A fresh map is built on each call, so the template name is null for events logged before any
     * data arrives.
     */
    private fun getTrackParams(): MutableMap<String, Any?> {
        return mutableMapOf<String, Any?>().apply {
            put("template_name", tplBean?.tplName)
        }
    }
}
