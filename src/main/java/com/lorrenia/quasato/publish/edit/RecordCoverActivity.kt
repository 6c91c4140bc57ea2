/*
 * Lets the user choose a cover for a recording passed in by the caller and returns the chosen
 * cover path as an activity result. start launches it for a result with the bean under "bean".
 * onCreate gives that bean to RecordCoverView, and the done button subscribes to the view's
 * cover-path stream. The toolbar's back arrow closes the screen without a result.
 */
package com.lorrenia.quasato.publish.edit

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.lorrenia.framework.fragment.BaseActivity
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.framework.utils.ToastUtils.showToastResId
import com.lorrenia.framework.utils.rx.RxCache
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.quasato.R
import com.lorrenia.quasato.general.bean.PublishRecordBean
import com.lorrenia.quasato.publish.view.RecordCoverView
import io.reactivex.observers.DisposableObserver

class RecordCoverActivity : BaseActivity() {

    companion object {
        fun start(activity: Activity, recordBean: PublishRecordBean?) {
            val intent = Intent(activity, RecordCoverActivity::class.java)
            intent.putExtra("bean", recordBean)
            // The caller's onActivityResult must check request code 999, and it reads the path
            // from the "cover_path" extra.
            activity.startActivityForResult(intent, 999)
        }
    }

    val mToolBar: Toolbar by bindView(R.id.toolbar)
    val btnDone: TextView by bindView(R.id.btn_next)
    val mRecordCoverView: RecordCoverView by bindView(R.id.rcv_record_cover)

    private var publishRecord: PublishRecordBean? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The bean is null when the extra is missing, and that null is passed on to setRecordData.
        publishRecord = intent?.extras?.getParcelable<PublishRecordBean>("bean")
        setContentView(R.layout.activity_record_cover)
        mRecordCoverView.setRecordData(publishRecord)
        btnDone.setOnClickListener {
            // Each tap builds a new observer and subscribes again, and every one of them is
            // registered with addDisposable.
            val coverPath = mRecordCoverView.getCoverPath()
            val observer = object : DisposableObserver<String>() {
                // Logging, setting the result and finishing happen only when a path is emitted;
                // on error a toast tells of it and the screen stays open to try again.
                override fun onNext(photoPath: String) {
                    EventLogger.getInstance().logEvent(getPageName(), "click",
                            "done", getSourceName(),
                            null)
                    val intent = Intent()
                    intent.putExtra("cover_path", photoPath)
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }

                override fun onComplete() {
                }

                override fun onError(e: Throwable) {
                    showToastResId(R.string.change_cover_failed)
                }
            }
            coverPath
                    .compose(RxCache.passThroughTransformer())
                    .subscribe(observer)
            addDisposable(observer)
        }
        mToolBar.setNavigationOnClickListener {
            // No result is set on this path, so the caller receives RESULT_CANCELED.
            finish()
        }
    }

    override fun getPageName(): String {
        return "video_cover"
    }
}
