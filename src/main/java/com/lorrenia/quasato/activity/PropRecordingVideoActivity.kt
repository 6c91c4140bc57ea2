/*
 * Shows the detail page for one prop: a header with its name, use count and cover, and a tabbed
 * pager of videos below. The presenter gets the launch intent, loads the data, and calls back into
 * showData, showMessage, showError or showExpired. showData stores the prop, which both the
 * collapsing title bar and the floating shoot button read later. A tap on the shoot button asks
 * CaptureFacade to fetch the prop; a successful download then opens MixRecordActivity with the
 * prop id. onCreate must set the layout before the views are bound, and hand over the intent
 * before loading.
 */
package com.lorrenia.quasato.activity

import android.content.DialogInterface
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.flyco.tablayout.SlidingTabLayout
import com.google.android.material.appbar.AppBarLayout
import com.quasato.lorrenia.capturefacade.CaptureFacade
import com.lorrenia.common.view.ContentContainer
import com.lorrenia.common.view.TranslucentTopBar
import com.lorrenia.framework.fragment.mvp.BaseMvpActivity
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ScreenUtils2
import com.lorrenia.framework.utils.showToast
import com.lorrenia.framework.utils.ext.ActivityUtils
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.framework.utils.ext.showAllowingStateLoss
import com.lorrenia.framework.utils.ext.toDisplayString
import com.lorrenia.framework.utils.DensityUtils
import com.lorrenia.framework.fragment.LazyLoadFragment
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.quasato.R
import com.lorrenia.quasato.contentclassify.bgm.BgmContract
import com.lorrenia.quasato.contentclassify.bgm.BgmPagerAdapter
import com.lorrenia.quasato.contentclassify.bgm.PropsVideoDetailPresenter
import com.lorrenia.quasato.contentclassify.bgm.bean.RecordingVideoDetailResponseModel
import com.lorrenia.quasato.general.event.DuetSourceEvent
import com.lorrenia.quasato.general.props.PropsDownloader
import com.lorrenia.quasato.general.props.model.Props
import com.lorrenia.quasato.lofter.post.PostActivityFinisher
import com.lorrenia.quasato.mixrecord.ui.MixRecordActivity

class PropRecordingVideoActivity : BaseMvpActivity<BgmContract.Presenter, BgmContract.View2<RecordingVideoDetailResponseModel>>(), BgmContract.View2<RecordingVideoDetailResponseModel> {

    companion object {}

    /**
     * Used as the cancel button in showExpired, so that button only closes the dialog.
     */
    private object EmptyDialogClickListener: DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
        }
    }

    /**
     * Gives the title bar a click listener that does nothing, so taps on it are consumed there.
     */
    private object EmptyClickListener: View.OnClickListener {
        override fun onClick(v: View) {
        }
    }

    override fun createPresenter(): BgmContract.Presenter = PropsVideoDetailPresenter()

    private val appBarLayout: AppBarLayout by bindView(R.id.app_bar_layout)
    private val contentContainer: ContentContainer by bindView(R.id.content_container)
    private val tvPropsName: TextView by bindView(R.id.tv_props_name)
    private val tvPropsUseNum: TextView by bindView(R.id.tv_props_use_num)
    private val backIv: ImageView by bindView(R.id.back_iv)
    private val txtTitle: TextView by bindView(R.id.title_tv)
    private val tvVideoUseNum: TextView by bindView(R.id.tv_props_use_num)
    private val tabLayout: SlidingTabLayout by bindView(R.id.stl_tab_activity_tag)
    private val viewPager: ViewPager by bindView(R.id.view_pager)
    private val lytTitle: TranslucentTopBar by bindView(R.id.lyt_title)
    private val ivCoverProps: ImageView by bindView(R.id.iv_cover_props)
    private val lytCover by bindView<View>(R.id.lyt_props_cover)
    private val floatPost by bindView<View>(R.id.fl_btn)
    /**
     * Lazy, so it is built on first use in initViews, once the activity's fragment manager can be
     * used.
     */
    private val mPagerAdapter: BgmPagerAdapter by lazy {
        BgmPagerAdapter(supportFragmentManager)
    }

    /**
     * Null until the first successful showData; the title text and the shoot button both read it
     * at the time they run.
     */
    private var props: Props? = null

    private var lastPageSwitchTime = 0L

    /**
     * Index of the tab now on screen, kept so that onPageSelected can tell the previously visible
     * fragment it was hidden.
     */
    private var currentPage = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_props_video_detail)
        // The presenter must have the intent before loadData, which needs what the intent carries.
        handleIntent()
        initViews()
        loadData()
    }

    private fun loadData() {
        getPresenter().loadData()
    }

    private fun handleIntent() {
        getPresenter().setIntent(intent)
    }

    private fun initViews() {
        appBarLayout.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { _, verticalOffset ->
            onOffsetChanged(verticalOffset)
        })
        backIv.setOnClickListener { finish() }
        lytTitle.setOnClickListener(EmptyClickListener)
        viewPager.adapter = mPagerAdapter
        tabLayout.setViewPager(viewPager)
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            // Reads currentPage before overwriting it, so the old page gets onInvisible and the
            // new one onVisible; safe casts skip fragments that are not cached or not
            // LazyLoadFragment.
            override fun onPageSelected(index: Int) {
                (mPagerAdapter.getCachedFragment(currentPage) as? LazyLoadFragment)?.onInvisible()
                (mPagerAdapter.getCachedFragment(index) as? LazyLoadFragment)?.onVisible(true)
                lastPageSwitchTime = System.currentTimeMillis()
                currentPage = index
            }
        })
        // Tapping the warning state, shown for network messages, runs the same load again as a
        // retry.
        contentContainer.setWarningClickListener { loadData() }
        tvVideoUseNum.visibility = View.INVISIBLE
    }

    // Past 70% collapse the top bar turns solid and shows the title instead of the cover
    private fun onOffsetChanged(offset: Int) {
        val totalScrollRange = appBarLayout.height
        // Fraction of collapse, measured against the app bar height minus the 72dp bar: with 300px
        // of range and offset -240, alpha is 0.8, so the bar turns solid and the cover fades fully
        // out.
        val alpha = Math.abs(offset * 1.0f / (totalScrollRange - ResourceUtils.dpToPx(72)))
        lytTitle.setBackgroundColor(ResourceUtils.getColor(if (alpha < 0.7f) R.color.transparent else R.color.white_fa))
        // At exactly 0.7 the background is already solid, but the title stays at alpha 0.7 and the
        // cover at 0.3.
        txtTitle.alpha = if (alpha > 0.7f) 1.0f else alpha
        lytCover.alpha = if (alpha > 0.7f) 0.0f else 1 - alpha
        txtTitle.text = props?.name
        backIv.setImageResource(if (alpha < 0.7f) R.drawable.ic_arrow_back_white_left else R.drawable.navigation_back_black)
        if (alpha < 0.7f) ScreenUtils2.setStatusBarLightText(this) else ScreenUtils2.setStatusBarDarkText(this)
    }

    override fun showData(model: RecordingVideoDetailResponseModel) {
        // Binds the prop before the tabs are replaced, then shows the first tab and swaps out the
        // loading state.
        bindProps(model)
        mPagerAdapter.tabs = model.tabs
        tabLayout.notifyDataSetChanged()
        tabLayout.currentTab = 0
        contentContainer.showContent()
    }

    override fun hideLoading() {
        contentContainer.hideLoading()
    }

    /**
     * A null or false flag shows the empty state; only true shows a warning that can be tapped to
     * retry.
     */
    override fun showMessage(msg: String, isNetwork: Boolean?) {
        if (isNetwork == true) {
            contentContainer.showWarning(msg)
        } else {
            contentContainer.showEmpty(msg)
        }
    }

    /**
     * An empty message closes the page without a toast.
     */
    override fun showError(msg: String) {
        if (!msg.isNullOrEmpty()) {
            showToast(msg)
        }
        finish()
    }


    private fun bindProps(model: RecordingVideoDetailResponseModel) {
        this.props = model.propsBean
        tvPropsName.text = this.props?.name
        // A missing use count counts as 0, so the label stays hidden unless the count is above
        // zero.
        if ((this.props?.useNum ?: 0L) > 0L) {
            tvPropsUseNum.text = ResourceUtils.getString(R.string.use_video_num_s, (this.props?.useNum ?: 0L).toDisplayString())
            tvPropsUseNum.visibility = View.VISIBLE
        } else {
            tvPropsUseNum.visibility = View.INVISIBLE
        }
        // Loads the cover only while the activity is still active; the rounded drawable is set as
        // the image view's background.
        if (ActivityUtils.isContextActive(this)) {
            ImageLoader2.with(this).asDrawable()
                .load(props?.iconUrl)
                .transform(RoundedCorners(DensityUtils.dip2px(2.0f)))
                .placeholder(R.drawable.song_place_holder)
                .into(object : CustomTarget<Drawable>() {
                    override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                        ivCoverProps.background = resource
                    }

                    override fun onLoadCleared(placeholder: Drawable?) {
                    }
                })
        }
        // Set again on every showData; it reads the current prop at tap time and does nothing
        // unless the presenter reports it valid.
        floatPost.setOnClickListener {
            props?.let {
                EventLogger.getInstance().logClick(getPageName(), "shoot", null, mutableMapOf<String, Any>())
                if (getPresenter().isValid()) {
                    startPropsCapture(it)
                }
            }
        }
    }

    /**
     * Offers to record without the prop; the confirm button opens the recorder with a null id.
     */
    override fun showExpired() {
        if (ActivityUtils.isContextActive(this)) {
            androidx.appcompat.app.AlertDialog.Builder(this)
                .setNegativeButton(R.string.cancle, EmptyDialogClickListener)
                .setPositiveButton(R.string.baserecord_record_props_not_support_ok,
                   DialogInterface.OnClickListener { _, _ ->
                       openMixRecordActivity(null)
                   })
                .setMessage(R.string.baserecord_record_props_not_support_tip)
                .show()
        }
    }

    private fun startPropsCapture(props: Props) {
        // Only a successful download acts, and it opens the recorder with the stored prop's id.
        // Progress, failure and timeout do nothing.
        CaptureFacade.getPropsCaptureIfNeed(props, object : PropsDownloader.DownloadListener {
            override fun onSuccess(taskId: Long, path: String?) {
                openMixRecordActivity(this@PropRecordingVideoActivity.props?.propsId)
            }

            override fun onProgress(taskId: Long, progress: Float) {

            }

            override fun onFailure(taskId: Long, errorMsg: String) {

            }

            override fun onTimeout(taskId: Long) {

            }
        })?.let {
            // A fragment returned by the call is shown even if the state is saved; a null return
            // shows nothing.
            it.showAllowingStateLoss(supportFragmentManager, it.tag)
        }
    }

    private fun openMixRecordActivity(id: Long?) {
        // Closes the posting activities and posts the source event before the recorder starts.
        PostActivityFinisher.finishPostActivities()
        DuetSourceEvent.post("hashtag")
        startActivity(Intent(this, MixRecordActivity::class.java).apply {
            putExtra("mix_record_type", 0)
            // The id travels as a string, and a null id becomes "0".
            putExtra("key_props_id", (id ?: 0L).toString())
            DuetSourceEvent.post("props")
        })
    }

    override fun getPageName(): String = "props_square"
}
