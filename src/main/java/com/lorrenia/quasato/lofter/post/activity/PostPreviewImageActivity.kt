/*
 * Shows a full-screen pager of the image paths given to launch, with an indicator of the current
 * position and the total. The pager belongs to PostPreviewFragment, so the adapter is attached
 * only once the fragment reports its ViewPager as ready. Only then are the paths set and the start
 * page selected. A single tap on an image or the close button finishes the screen with the same
 * fade animation used to open it.
 */
package com.lorrenia.quasato.lofter.post.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.lorrenia.framework.fragment.BaseActivity
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.photoalbum.internal.ui.adapter.PreviewPagerAdapter
import com.lorrenia.photoalbum.internal.view.ImageViewTouch
import com.lorrenia.quasato.R
import com.lorrenia.quasato.lofter.post.panel.PostPreviewFragment

/**
 * 图片大图预览
 */
class PostPreviewImageActivity : BaseActivity() {

    private val tvIndicator: TextView by bindView(R.id.tv_indicator)
    private val ivClose: ImageView by bindView(R.id.iv_close)

    private var pathList: ArrayList<String>? = null
    private var currentIndex = 0

    private val mAdapter: PreviewPagerAdapter by lazy {
        PreviewPagerAdapter()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Called before super.onCreate so the fade is applied as the screen opens.
        overridePendingTransition(R.anim.alpha_fade_in, R.anim.alpha_fade_out)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_post_preview_image)

        ivClose.setOnClickListener {
            finish()
        }

        pathList = intent.getStringArrayListExtra(KEY_PATH_LIST)
        currentIndex = intent.getIntExtra(KEY_CURRENT_INDEX, 0)
        val list = pathList
        // A missing path list counts as size 0. For index 2 with five paths, the indicator
        // receives 3 and 5.
        val size = list?.size ?: 0
        tvIndicator.text = getString(R.string.photopreview_indicator, currentIndex + 1, size)

        // commit only schedules the transaction, so the pager does not exist yet, which is why
        // setup waits for onPagerReady.
        val previewFragment = PostPreviewFragment.newInstance()
        supportFragmentManager.beginTransaction()
                .add(R.id.ll_preview, previewFragment)
                .commit()

        previewFragment.setPageListener(object : PostPreviewFragment.PreviewPageListener {
            override fun onPagerReady(viewPager: ViewPager?) {
                viewPager?.adapter = mAdapter
                viewPager?.setBackgroundColor(resources.getColor(R.color.black))
                // Paths are set after the adapter is attached. currentIndex is selected as given,
                // with no check against the list size.
                mAdapter.setModels(pathList)
                previewFragment.selectPage(currentIndex)
            }

            override fun onPageSelected(position: Int) {
                // Uses the size captured in onCreate, with a 1-based position.
                tvIndicator.text = getString(R.string.photopreview_indicator, position + 1, size)
            }

            override fun onScrollStateChanged(state: Int) {

            }

            override fun onScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

        })

        mAdapter.setSingleTapListener(object: ImageViewTouch.OnSingleTapListener {
            override fun onSingleTap() {
                finish()
            }
        })


    }

    override fun finish() {
        super.finish()
        // Applying the transition after super.finish makes closing fade too, whether it comes from
        // the close button or a tap.
        overridePendingTransition(R.anim.alpha_fade_in, R.anim.alpha_fade_out)
    }

    companion object {
        private const val KEY_PATH_LIST = "path_list"
        private const val KEY_CURRENT_INDEX = "current_index"

        /**
         * The paths are copied into an ArrayList because the Intent extra needs that type.
         */
        fun launch(context: Context, paths: List<String>, currentIndex: Int) {
            val intent = Intent(context, PostPreviewImageActivity::class.java)
            intent.putStringArrayListExtra(KEY_PATH_LIST, ArrayList(paths))
            intent.putExtra(KEY_CURRENT_INDEX, currentIndex)

            if (context !is Activity) {
                // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }

            context.startActivity(intent)
        }
    }
}
