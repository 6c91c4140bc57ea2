/*
 * Lets the user pick a cover image for a recorded song and returns the image's file path to the
 * launching activity. launch passes the SongRecordInfo as the "bean" extra and starts the activity
 * for a result, and onCreate reads it back to give SongCoverView the video path, vocal duration
 * and cover URL. Tapping done asks the view for a cover path and, on success, returns it in the
 * "cover_path" extra with RESULT_OK.
 */
package com.lorrenia.recorder.recorderlib.preview.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.lorrenia.framework.fragment.BaseActivity
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.framework.utils.ToastUtils
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.framework.utils.rx.RxUtils
import com.lorrenia.recorder.recorderlib.R
import com.lorrenia.recorder.recorderlib.ui.view.SongCoverView
import com.lorrenia.recorderinterfacelib.model.SongRecordInfo
import io.reactivex.observers.DisposableObserver

class SongEditCoverActivity : BaseActivity() {
    override fun getPageName(): String = "video_cover"

    companion object Launcher {
        fun launch(activity: Activity, info: SongRecordInfo?) {
            val intent = Intent(activity, SongEditCoverActivity::class.java).apply {
                putExtra("bean", info)
            }
            // Callers must match request code 999 in onActivityResult to receive the cover path.
            activity.startActivityForResult(intent, 999)
        }
    }

    /**
     * Stays null when the "bean" extra is missing; every later read uses ?., so the screen still
     * opens with no song.
     */
    private var songInfo: SongRecordInfo? = null
    val mToolBar: Toolbar by bindView(R.id.toolbar)
    val btnDone: TextView by bindView(R.id.btn_next)
    val mRecordCoverView: SongCoverView by bindView(R.id.rcv_record_cover)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        intent?.apply {
            songInfo = extras?.getParcelable("bean")
        }
        setContentView(R.layout.recorderlib_activity_record_cover)
        val videoPath = songInfo?.videoInfo?.originVideoOutputPath
        // A missing start or end time counts as 0: for example, startTime 2000 and endTime 32000
        // give 30000, and a missing song gives 0.
        val videoDuration = (songInfo?.audioInfo?.audioVocal?.endTime ?: 0) - (songInfo?.audioInfo?.audioVocal?.startTime ?: 0)
        mRecordCoverView.setData(videoPath, videoDuration, songInfo?.audioInfo?.audioVocal?.coverUrl)

        btnDone.setOnClickListener { v ->
            val VERSION_NAME = mRecordCoverView.getCoverPath().compose(RxUtils.applySchedulers()).subscribeWith(object : DisposableObserver<String>() {
                override fun onComplete() {

                }

                override fun onNext(photoPath: String) {
                    EventLogger.getInstance().log(pageName, "click", "done", sourceName, null)
                    val intent: Intent = Intent().apply {
                        putExtra("cover_path", photoPath)
                    }
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }

                // On failure the activity stays open, so the user can tap done again.
                override fun onError(e: Throwable) {
                    ToastUtils.showToastResId(R.string.recorderlib_edit_cover_failed)
                }

            })
            addDisposable(VERSION_NAME)
        }
        // Leaving through navigation sets no result, so the caller receives RESULT_CANCELED.
        mToolBar.setNavigationOnClickListener { finish() }
    }
}
