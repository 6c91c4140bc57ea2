/*
 * Keeps the client side of a cross-process upload. upload() finds or saves an UploadJob in the
 * DBFlow database, keyed by a checksum of the source and target paths, and then hands that
 * signature to UploadService through a Messenger. ServiceBinder binds the service once, queues
 * subscribers that arrive before onServiceConnected, and on connection passes incomingMessenger so
 * the service can reply. IncomingHandler receives those replies and fans each one out to every
 * global listener and to the per-job listener in jobListeners. init must run before upload,
 * because binding and the database depend on the context and config it sets.
 */
package com.lorrenia.quasato.uploader

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Message
import android.os.Messenger
import android.util.Log
import androidx.collection.ArrayMap
import com.raizlabs.android.dbflow.config.DatabaseConfig
import com.raizlabs.android.dbflow.config.FlowConfig
import com.raizlabs.android.dbflow.config.FlowManager
import com.raizlabs.android.dbflow.config.uploaderGeneratedDatabaseHolder
import com.tencent.bugly.crashreport.CrashReport
import com.lorrenia.quasato.uploader.util.ChecksumUtil
import com.lorrenia.quasato.uploader.model.UploadDatabase
import com.lorrenia.quasato.uploader.model.UploadJob
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.functions.Consumer
import java.util.concurrent.CopyOnWriteArrayList

object UploadManager {
    private val TAG: String = UploadManager::class.java.simpleName

    /**
     * Global listeners. The copy-on-write list lets IncomingHandler iterate while add and remove
     * run, and the contains check in addListener keeps each listener in the list once.
     */
    private val listeners = CopyOnWriteArrayList<ProgressListener>()
    /**
     * Per-job listener keyed by job id. A repeated upload of the same job overwrites its entry.
     * The entry is removed on complete or fail but not on progress, and it holds null when
     * upload(from, to) was used.
     */
    private val jobListeners = ArrayMap<Long, ProgressListener?>()


    /**
     * Application context set by init; reading it before init throws.
     */
    private lateinit var mContext: Context
    /**
     * Service-side Messenger, set in onServiceConnected and cleared in onServiceDisconnected;
     * subscribe reuses it only while connected is also true.
     */
    private var messenger: Messenger? = null
    private var connected = false

    //跨进程设置的messenger监听. 原进程上触发的Message到这里
    private val incomingMessenger = Messenger(IncomingHandler())

    /**
     * Storing applicationContext keeps this singleton from holding an Activity; the uploader
     * database is registered under the name "uploader".
     */
    fun init(context: Context) {
        this.mContext = context.applicationContext
        FlowManager.init(FlowConfig.builder(context)
                .addDatabaseHolder(uploaderGeneratedDatabaseHolder::class.java)
                .addDatabaseConfig(DatabaseConfig.builder(UploadDatabase::class.java).databaseName("uploader").build())
                .build())
    }

    //监听上传进度,是上传服务发送来的消息
    interface ProgressListener {
        fun onProgress(jobId: Long, progress: Int)
        fun onComplete(jobId: Long)
        fun onFail(jobId: Long, errorCode: Int, errorMessage: String?)
    }

    fun addListener(listener: ProgressListener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener)
        }
    }

    fun removeListener(listener: ProgressListener) {
        listeners.remove(listener)
    }

    /**
     * 上传文件，返回一个唯一的jobId
     */
    fun upload(from: String, to: String): Long = upload(from, to, null)

    /**
     * 文件的唯一标识, 在 A -> B 文件上传关系中. A和B被作为一个整体的唯一标识
     */
    @JvmStatic
    fun computeFileSig(from: String, to: String): String? {
        // Checksums the single string from=to. For example, from "a" and to "b" checksum "a=b", so
        // a given pair maps to one signature input. A null or empty result makes upload return -1.
        return ChecksumUtil.checksum("$from=$to")
    }

    /**
     * 上传文件，返回一个唯一的jobId
     */
    fun upload(from: String, to: String, listener: ProgressListener?): Long {
        Log.i(TAG, "[thread=${Thread.currentThread()}]upload from=$from  to=$to")
        //首先根据文件对创建唯一的标识符
        val fileSig = computeFileSig(from, to)
        // When no signature is produced, -1 is returned in place of a job id, and nothing is saved
        // or sent.
        if (fileSig.isNullOrEmpty()) {
            return -1
        }
        //已有相同标识的任务则复用,否则新建
        var job = UploadJob.getByFileSig(fileSig)
        // A second upload of the same from/to pair returns the existing row's id and sends the
        // signature again; it does not create a new row.
        if (job == null) {
            job = UploadJob().apply {
                this.fileSig = fileSig
                this.filePath = from
                this.targetPath = to
                this.state = 0
                updateTime = System.currentTimeMillis()
                save()
            }
        }

        // The listener is stored before the signature is sent, so a reply for this job can find
        // it. A null listener still occupies the entry.
        jobListeners.put(job.id, listener)

        // Only the file signature is sent, not the job id. All calls share one binding; calls
        // made before it connects wait for it.
        observeMessenger().subscribe(MessageSender(fileSig))
        return job.id
    }

    /**
     * 绑定到上传Service端的服务
     */
    private fun observeMessenger(): Observable<Messenger> {
        // Each call wraps the shared ServiceBinder in a fresh Observable, so every subscription
        // goes through its synchronized subscribe.
        return Observable.create(ServiceBinder)
    }

    /**
     * Shared subscription source. Its monitor guards pendingEmitters and bound, and
     * onServiceConnected takes the same monitor so no emitter is added while the list is being
     * drained.
     */
    private object ServiceBinder : ObservableOnSubscribe<Messenger> {
        private val pendingEmitters = ArrayList<ObservableEmitter<Messenger>>()
        private var bound = false

        @Synchronized
        override fun subscribe(emitter: ObservableEmitter<Messenger>) {
            if (connected && messenger != null) {
                emitter.onNext(messenger!!)
                emitter.onComplete()
            } else {
                pendingEmitters.add(emitter)
                // bound stops a second bindService while one is pending; the new emitter just
                // waits in the queue.
                if (bound) return
                bound = true
                val intent = Intent(mContext, UploadService::class.java)
                try {
                    mContext.bindService(intent, object : ServiceConnection {
                        // bound stays true after a disconnect, so later subscribers are queued
                        // until the system reconnects and onServiceConnected runs again.
                        override fun onServiceDisconnected(name: ComponentName?) {
                            Log.i(TAG, "onServiceDisConnected")
                            messenger = null
                            connected = false
                        }

                        override fun onServiceConnected(name: ComponentName?, service: IBinder) {
                            Log.i(TAG, "onServiceConnected")
                            synchronized(ServiceBinder) {
                                messenger = Messenger(service)
                                connected = true
                                //每次连接上上传Service就把跨进程的messenger传递过去
                                val msg = Message.obtain(null, 3)
                                msg.replyTo = incomingMessenger
                                messenger?.send(msg)

                                // Each subscriber that arrived before the connection receives the
                                // new messenger and then completes, which runs its MessageSender.
                                for (e in pendingEmitters) {
                                    e.onNext(messenger!!)
                                    e.onComplete()
                                }
                                pendingEmitters.clear()
                            }
                        }

                    }, Context.BIND_AUTO_CREATE)
                } catch (e: Exception) {
                    // Resetting bound lets the next upload try to bind again. Queued emitters are
                    // dropped without onNext, so their signatures are never sent.
                    bound = false
                    pendingEmitters.clear()
                    e.printStackTrace()
                    CrashReport.postCatchedException(e)
                }
            }

        }

    }

    /**
     * Receives the Messenger emitted by ServiceBinder, casts it, and sends a message with what=1
     * that carries the signature under key_file_sig.
     */
    private class MessageSender(private val fileSig: String) : Consumer<Any> {
        override fun accept(messenger: Any) {
            sendFileSig(messenger as Messenger)
        }

        fun sendFileSig(messenger: Messenger) {
            val msg = Message.obtain(null, 1)
            val data = Bundle().apply {
                putString("key_file_sig", fileSig)
            }
            // A Bundle is Parcelable, which Message.obj requires when the message crosses
            // processes.
            msg.obj = data
            messenger.send(msg)
        }
    }

    /**
     * Handler() with no Looper binds to the thread that first touches UploadManager, so every
     * listener callback runs on that thread.
     */
    class IncomingHandler : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                1 -> {
                    //上传完成
                    Log.i(TAG, "OnComplete id=${msg.arg1}")
                    // A reply without a Bundle in obj is ignored. The job id comes from the
                    // Bundle; arg1 is only logged.
                    val data = msg.obj as? Bundle ?: return
                    val jobId = data.getLong("key_upload_job_id")
                    for (listener in listeners) {
                        listener.onComplete(jobId)
                    }

                    val jobListener = jobListeners.get(jobId)
                    jobListener?.onComplete(jobId)

                    // The per-job listener is dropped after completion, so later messages for this
                    // id reach only the global listeners.
                    jobListeners.remove(jobId)
                }
                3 -> {
                    //进度
                    Log.i(TAG, "OnProgress id=${msg.arg1} progress=${msg.arg2}")
                    val data = msg.obj as? Bundle ?: return
                    val jobId = data.getLong("key_upload_job_id")
                    val progress = data.getInt("key_progress")
                    for (listener in listeners) {
                        listener.onProgress(jobId, progress)
                    }

                    val jobListener = jobListeners.get(jobId)
                    jobListener?.onProgress(jobId, progress)
                }

                2 -> {
                    Log.i(TAG, "OnFail id=${msg.arg1}")
                    val data = msg.obj as? Bundle ?: return
                    val jobId = data.getLong("key_upload_job_id")
                    val errorCode = data.getInt("key_error_code")
                    val errorMessage = data.getString("key_error_message")
                    for (listener in listeners) {
                        listener.onFail(jobId, errorCode, errorMessage)
                    }

                    val jobListener = jobListeners.get(jobId)
                    jobListener?.onFail(jobId, errorCode, errorMessage)
                    jobListeners.remove(jobId)
                }
            }
        }
    }
}
