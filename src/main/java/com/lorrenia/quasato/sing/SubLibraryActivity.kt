/*
 * Hosts a single library page, either the user's songs or the collab list, chosen from the
 * "key_url" intent extra. onCreate sets the layout and wires the clicks, then handleIntent maps
 * the URL to a TabBean. showTab fills the collapsing header and puts the matching fragment into
 * sub_library_fragment. As the app bar collapses, onOffsetChanged fades in the top bar and
 * switches between light and dark styles. isCollab makes getPageName report "duet_list".
 */
package com.lorrenia.quasato.sing

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.lorrenia.common.view.TranslucentTopBar
import com.lorrenia.framework.fragment.BaseActivity
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.StatusBarUtils
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.quasato.R
import com.lorrenia.quasato.activity.SearchActivity
import com.lorrenia.quasato.common.hivelog.ChartIntentParser
import com.lorrenia.quasato.playmanager.PlayManagerActivity
import com.lorrenia.quasato.sing.bean.TabBean
import com.lorrenia.quasato.songcache.PageNameProvider
import com.lorrenia.quasato.view.PlayStatusBar
import java.util.concurrent.CopyOnWriteArrayList

class SubLibraryActivity : BaseActivity(), AppBarLayout.OnOffsetChangedListener, PageNameProvider {

    private val mTitle by bindView<TextView>(R.id.atv_title_activity_sing_tab)
    private val mTtbTopBar by bindView<TranslucentTopBar>(R.id.ttb_activity_sing_tab)
    private val mAppBarLayout by bindView<AppBarLayout>(R.id.abl_activity_sing_tab)
    private val mBackView: ImageView by bindView(R.id.imb_backward)
    private val mSearchView: ImageView by bindView(R.id.imb_search)

    //topbar下面的子tab加的header
    private val mCtlToolBar: CollapsingToolbarLayout by bindView(R.id.ctl_bar)
    private val mLytHeader: View by bindView(R.id.lyt_header)
    private val mTvSongDesc: TextView by bindView(R.id.tv_desc)
    private val mTvSubTitle: TextView by bindView(R.id.tv_sub_title)
    private val mIvHeaderLeft: ImageView by bindView(R.id.cv_cover_activity_sing_tab)
    private val mIvOnHeaderCover: ImageView by bindView(R.id.iv_on_header)
    private val mDividerView: View by bindView(R.id.tab_divider)
    /**
     * Set only by applyTabHeader for the collab key, and read by getPageName.
     */
    private var isCollab = false
    private val playStatusBar: PlayStatusBar by bindView(R.id.play_status_bar)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout is set before setupListeners and handleIntent because both use the bound
        // views.
        setContentView(R.layout.activity_sub_library)
        setupListeners()
        handleIntent()
    }

    private fun setupListeners() {
        mAppBarLayout.addOnOffsetChangedListener(this)
        mBackView.setOnClickListener { finish() }
        mSearchView.setOnClickListener {
            EventLogger.get().log("library", "search_button", null, null)
            SearchActivity.launchFromType(this, 2)
        }
        playStatusBar.setOnClickListener {
            PlayManagerActivity.launch(this@SubLibraryActivity)
        }
    }


    /**
     * The header is filled first, then one fragment replaces whatever is in sub_library_fragment.
     * Any other key adds nothing, but the transaction is still committed.
     */
    private fun showTab(tabBean: TabBean) {
        applyTabHeader(tabBean)
        mTitle.text = tabBean.name
        // When there is no source, the empty string is used: the my_songs branch then skips
        // setPlayDatasource, while CollabFragment still receives it.
        val playDataSource = ChartIntentParser.parseSourcePlayList(intent) ?: ""
        val transaction = supportFragmentManager.beginTransaction()
        when {
            tabBean.key == "my_songs" -> {
                val singFragment = SingSubpageFragment.newInstance().also {
                    if (!playDataSource.isNullOrEmpty()) {
                        it.setPlayDatasource(playDataSource)
                    }
                    // The fragment gets a one-tab list holding this tab, selected at index 0.
                    it.updateTabs(CopyOnWriteArrayList(listOf(tabBean)), 0)
                }
                transaction.replace(R.id.sub_library_fragment, singFragment)
            }
            tabBean.key == "collab" -> {
                val fragment = CollabFragment.newInstance().also {
                    it.setPlayDatasource(playDataSource)
                }
                transaction.replace(R.id.sub_library_fragment, fragment)
            }
        }
        transaction.commit()
    }

    /**
     * Each known key sets its own background, label, description and cover, and the subtitle shows
     * the tab name whatever the key.
     */
    private fun applyTabHeader(tabBean: TabBean) {
        when (tabBean.key) {
            "my_songs" -> {
                mLytHeader.background = ResourceUtils.getDrawable(R.drawable.bg_my_songs_page_header)
                mIvHeaderLeft.setImageResource(R.drawable.icon_my_songs_header_label)
                mTvSongDesc.text = ResourceUtils.getString(R.string.my_songs_page_header_desc)
                mIvOnHeaderCover.setImageResource(R.drawable.icon_my_songs_header)
            }
            "collab" -> {
                isCollab = true
                mLytHeader.background = ResourceUtils.getDrawable(R.drawable.bg_collab_page_header)
                mTvSongDesc.text = ResourceUtils.getString(R.string.collab_page_header_desc)
                mIvHeaderLeft.setImageResource(R.drawable.icon_collab_pager_header_label)
                mIvOnHeaderCover.setImageResource(R.drawable.icon_collab_page_header)
            }
        }
        mTvSubTitle.text = tabBean.name
    }

    override fun onOffsetChanged(appBarLayout: AppBarLayout?, verticalOffset: Int) {
        // verticalOffset is zero when expanded and negative as the bar collapses, so abs gives the
        // fraction collapsed. For example, with a height of 600, a minimum height of 200 and an
        // offset of -300, the ratio is 300 / 400 = 0.75.
        val ratio = Math.abs(verticalOffset * 1.0f / (mCtlToolBar.height - mCtlToolBar.minimumHeight))
        mTtbTopBar.alpha = ratio
        mDividerView.alpha = ratio
        // The styles switch at 0.7, so 0.75 takes the dark text, icons and wave color.
        if (ratio < 0.7) {
            // white title and icons over the header: the status bar's icons are drawn light too
            StatusBarUtils.setLightStatusBar(window, false)
            mTitle.setTextColor(ResourceUtils.getColor(R.color.white))
            mBackView.setImageDrawable(ResourceUtils.getDrawable(R.drawable.navigation_back))
            mSearchView.setImageDrawable(ResourceUtils.getDrawable(R.drawable.navigation_search_white))
            playStatusBar.setWaveColor(ResourceUtils.getColor(R.color.common_play_status_bar_light))
        } else if (ratio >= 0.7) {
            StatusBarUtils.setLightStatusBar(window, true)
            mTitle.setTextColor(ResourceUtils.getColor(R.color.common_text_color_333))
            mBackView.setImageDrawable(ResourceUtils.getDrawable(R.drawable.navigation_back_black))
            mSearchView.setImageDrawable(ResourceUtils.getDrawable(R.drawable.navigation_search))
            playStatusBar.setWaveColor(ResourceUtils.getColor(R.color.common_play_status_bar_dark))
        }
    }

    private fun handleIntent() {
        // A missing URL matches no TabBean below either, so showTab is never reached.
        val url = intent?.getStringExtra("key_url")
        if (url == null) {
            finish()
        }

        // Matching is by substring and collab is tested first, so a URL containing both
        // "/sing_collab" and "/mysongs" opens collab.
        val tabBean: TabBean? = when {
            url?.contains("/sing_collab") == true -> {
                TabBean(ResourceUtils.getString(R.string.main_page_collab), "collab", 0, false, "collab")
            }
            url?.contains("/sing_mysong") == true ||
                    url?.contains("/mysongs") == true -> {
                TabBean(ResourceUtils.getString(R.string.my_songs2), "my_songs", 0, false, "my_songs")
            }
            else -> {
                null
            }
        }
        if (tabBean == null) {
            finish()
        } else {
            showTab(tabBean)
        }
        // The page_open event is logged even after finish, with a null key in that case.
        EventLogger.get().log(tabBean?.key, "page_open", null, null, null)
    }

    /**
     * Otherwise the name falls back to currentPageName.
     */
    override fun getPageName(): String {
        return when {
            isCollab -> {
                "duet_list"
            }
            else -> {
                currentPageName
            }
        }
    }

    companion object
}
