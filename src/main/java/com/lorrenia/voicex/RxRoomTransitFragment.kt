/*
 * Headless fragment that opens PartyTransitActivity and signals the waiting caller through a
 * PublishSubject. launchPartyTransit stores the subject and starts the activity unless throttled.
 * The signal does not come from onActivityResult: onResume calls emitResult when a pause has
 * happened before, emitting true once and clearing the subject.
 */
package com.lorrenia.voicex

import android.content.Intent
import android.util.Log
import androidx.fragment.app.Fragment
import com.lorrenia.framework.log.LogBypassBean
import com.lorrenia.framework.log.model.LogRecordBean
import com.lorrenia.ktvlib.parcel.IntParcel
import com.lorrenia.quasato.ktv.bean.RoomBean
import com.lorrenia.quasato.user.login.phone.RequestThrottle
import io.reactivex.subjects.PublishSubject

class RxRoomTransitFragment : Fragment() {
    private var subject: PublishSubject<Boolean>? = null
    /**
     * Set in onPause and never reset, so every resume after the first pause calls emitResult.
     */
    private var paused: Boolean = false
    private val requestCode = 1001

    fun launchPartyTransit(
        subject: PublishSubject<Boolean>,
        roomBean: RoomBean?,
        logRecordBean: LogRecordBean?,
        logBypassBean: LogBypassBean?,
        intent: IntParcel?
    ) {
        Log.d("RxRoomTransitFragment", "requestJoinRoom")
        // A different subject still pending from an earlier call is completed without a value, so
        // its subscriber is not left waiting.
        this.subject?.takeIf { it !== subject }?.onComplete()
        this.subject = subject
        // When throttled, the subject is still kept and will emit on the next resume following a
        // pause.
        if (RequestThrottle.throttle()) {
            return
        }
        val intent = Intent(context, PartyTransitActivity::class.java).apply {
            putExtra("ktv_room_bean", roomBean)
            putExtra("logBean", logRecordBean)
            putExtra("log_bypass_bean", logBypassBean)
            putExtra("party_feed_jump_room_params", intent)
        }
        startActivityForResult(intent, requestCode)
    }

    override fun onResume() {
        super.onResume()
        if (paused) emitResult()
        Log.d("RxRoomTransitFragment", "onResume")
    }

    override fun onPause() {
        super.onPause()
        paused = true
        Log.d("RxRoomTransitFragment", "onPause")
    }

    override fun onDestroy() {
        super.onDestroy()
        Log.d("RxRoomTransitFragment", "onDestroy")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Log.d("RxRoomTransitFragment", "onActivityResult")
    }

    fun emitResult() {
        subject?.apply {
            onNext(true)
            onComplete()
            // Resolves to the fragment's field, since the subject has no such property; later
            // resumes do nothing until launchPartyTransit sets a new subject.
            subject = null
        }
    }

}
