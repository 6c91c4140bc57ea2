/*
 * A bound service that runs the upload dispatcher and talks to its client through Messengers. A
 * client first sends a what=3 message whose replyTo becomes the reply channel, then sends what=1
 * or what=2 with a file signature to start or pause a task. Dispatcher callbacks become Bundles
 * carrying the job ID and go back as what=1 complete, 2 failure and 3 progress. Until a client has
 * registered, those replies are dropped.
 */
package com.lorrenia.quasato.uploader

import android.app.Service
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Message
import android.os.Messenger
import android.util.Log
import com.lorrenia.quasato.uploader.model.UploadStore
import com.lorrenia.quasato.uploader.http.UploadApi
import com.lorrenia.quasato.uploader.util.ChecksumUtil

class UploadService : Service() {

    private val logTag: String = UploadService::class.java.simpleName

    private val mRequests by lazy { UploadApi(applicationContext) }

    /**
     * IncomingHandler uses the no-argument Handler constructor, so it binds to the main looper
     * where Android creates services, and commands are handled one at a time there.
     */
    private val incomingMessenger = Messenger(IncomingHandler())

    private var clientMessenger: Messenger? = null

    private var uploadManager: UploadDispatcher? = null

    override fun onBind(intent: Intent?): IBinder? = incomingMessenger.binder

    override fun onCreate() {
        super.onCreate()
        // UploadManager is initialised only in the process ChecksumUtil reports as the target,
        // while the store and dispatcher are set up in every process.
        if (ChecksumUtil.isTargetProcess(this)) {
            Log.i(logTag, "progress = ${ChecksumUtil.getProcessName(this, android.os.Process.myPid())}")
            UploadManager.init(this)
        }
        Log.i(logTag, "uploader service boot")
        UploadStore.init(this)

        uploadManager = UploadDispatcher(mRequests, object : UploadDispatcher.Listener {
            override fun onFailure(jobId: Long, code: Int, message: String?) {
                Log.i(logTag, "OnFail id=$jobId")
                sendFailure(jobId, code, message)
            }

            override fun onProgress(jobId: Long, progress: Int) {
                sendProgress(jobId, progress)
            }

            override fun onComplete(jobId: Long) {
                Log.i(logTag, "OnComplete id=$jobId")
                sendComplete(jobId)
            }
        })

        uploadManager?.start()
    }

    private fun startTask(id: String) {
        Log.i(logTag, "start $id")
        uploadManager?.startTask(id)
    }

    private fun pauseTask(id: String) {
        Log.i(logTag, "pause $id")
        uploadManager?.pauseTask(id)
    }

    override fun onDestroy() {
        super.onDestroy()
        uploadManager?.stop()
    }

    private fun sendComplete(id: Long) {
        val message = Message.obtain()
        // These reply codes reuse 1 to 3, but with meanings that differ from the incoming command
        // codes.
        message.what = 1
        val bundle = Bundle()
        bundle.putLong("key_upload_job_id", id)
        message.obj = bundle

        clientMessenger?.send(message)
    }

    /**
     * 向客户端发送上传失败信息
     */
    private fun sendFailure(id: Long, code: Int, message: String?) {
        val msg = Message.obtain()
        msg.what = 2
        val bundle = Bundle()
        bundle.putLong("key_upload_job_id", id)
        bundle.putInt("key_error_code", code)
        bundle.putString("key_error_message", message)
        msg.obj = bundle
        clientMessenger?.send(msg)
    }

    /**
     * 向客户端发送上传进度
     */
    private fun sendProgress(id: Long, progress: Int) {
        val message = Message.obtain()
        message.what = 3
        val bundle = Bundle()
        bundle.putLong("key_upload_job_id", id)
        bundle.putInt("key_progress", progress)
        message.obj = bundle
        clientMessenger?.send(message)
    }

    private inner class IncomingHandler : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
            // 用户启动任务
                1 -> {
                    val fileID = (msg.obj as Bundle).getString("key_file_sig")
                    Log.i(logTag, "start thread = ${Thread.currentThread().name}")
                    startTask(fileID)
                }
            // 暂停
                2 -> {
                    val fileID = (msg.obj as Bundle).getString("key_file_sig")
                    Log.i(logTag, "pause thread = ${Thread.currentThread().name}")
                    pauseTask(fileID)
                }
            // 服务连接绑定
                3 -> {
                    Log.i(logTag, "connected")
                    // Each registration replaces the previous replyTo, so only the most recently
                    // connected client receives results.
                    clientMessenger = msg.replyTo
                }
            }
        }
    }

    companion object
}
