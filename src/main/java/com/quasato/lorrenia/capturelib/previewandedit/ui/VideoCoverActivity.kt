/*
 * Lets the user pick a cover frame for a video capture and returns it to the caller. launch starts
 * this page for result with code 999, passing the capture under "bean". onCreate seeds the cover
 * fragment with the saved cover time and stickers. The done button asks the fragment for the
 * cover, then returns the image path, stickers and seek position with RESULT_OK.
 */
package com.quasato.lorrenia.capturelib.previewandedit.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.WindowManager
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.quasato.lorrenia.capturefacade.bean.CaptureInfo
import com.quasato.lorrenia.capturelib.R
import com.quasato.lorrenia.capturelib.trimmer.VideoCoverFragment
import com.lorrenia.baserecord.model.EditPictureItemInfo
import com.lorrenia.baserecord.model.EditVideoCoverModel
import com.lorrenia.baserecord.model.StickerModel
import com.lorrenia.framework.fragment.BaseActivity
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.framework.utils.rx.RxCache
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.framework.utils.showToastResId

class VideoCoverActivity : BaseActivity() {

    companion object {

        fun launch(activity: Activity, info: CaptureInfo?) {
            val intent = Intent(activity, VideoCoverActivity::class.java)
            intent.putExtra("bean", info)
            activity.startActivityForResult(intent, 999)
        }

    }

    private val mToolbar by bindView<Toolbar>(R.id.toolbar)
    private val btnDone by bindView<TextView>(R.id.btn_next)
    private var captureInfo: CaptureInfo? = null
    private var stickerList: List<StickerModel> = listOf()
    private var coverTimeMs: Long = 0
    private lateinit var trimmerFragment: VideoCoverFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        intent?.let {
            captureInfo = it.extras?.getParcelable("bean")
            // Defaults to 0 ms when the capture or its cover info is missing.
            coverTimeMs = captureInfo?.videoInfo?.coverInfo?.timeMs ?: 0
            // Copied into a new list, so the fragment's stickers never share the capture's own
            // list.
            stickerList = captureInfo?.videoInfo?.coverInfo?.pictureItemInfo?.stickerList?.toList() ?: listOf()
        }
        setContentView(R.layout.capturelib_activity_video_cover)
        trimmerFragment = VideoCoverFragment.newInstance(captureInfo, coverTimeMs, ArrayList(stickerList))
        supportFragmentManager.beginTransaction().replace(R.id.trimmer_cover_fragment, trimmerFragment).commit()
        btnDone.setOnClickListener {
            // If captureCover returns null, the click does nothing. A failed capture is only
            // logged, and the page stays open.
            trimmerFragment.captureCover()?.compose(RxCache.passThroughTransformer<Pair<String, ArrayList<StickerModel>>>())?.subscribe({
                showToastResId(R.string.capturelib_saved_success)
                EventLogger.getInstance().log(getPageName(), "click", "done", getSourceName(), null)
                val intent = Intent()
                val picture = EditPictureItemInfo("", it.first)
                picture.stickerList = it.second
                // The seek position becomes the cover time that a later launch reads back as
                // coverInfo.timeMs.
                intent.putExtra("key_cover_info", EditVideoCoverModel(trimmerFragment.getSeekProgress().toLong(),
                    picture))
                setResult(Activity.RESULT_OK, intent)
                finish()
            }, ErrorLogConsumer)
        }
        // Leaving through the toolbar sets no result, so the caller sees a cancelled result.
        mToolbar.setNavigationOnClickListener {
            finish()
        }
    }

    override fun getPageName(): String {
        return "cover_select"
    }
}
