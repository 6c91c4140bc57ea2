/*
 * Runs a human-verification challenge and delivers its outcome as an RxJava Observable of
 * VerifyResult. verify picks the challenge from a stored preference. Type 2 uses the SafetyNet
 * reCAPTCHA client when Play services are available, 99 returns an immediate result with no token,
 * and every other type shows the Tencent captcha dialog. Each challenge subscriber fills in one
 * VerifyResult with a token or error code, reports the outcome through reportVerifyResult, and
 * then emits it. Stream errors are IOException for network, timeout or cancel cases, and the app's
 * ApiException for listed validation failures.
 */
package com.lorrenia.common.utils

import android.app.Activity
import android.content.Context
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.safetynet.SafetyNet
import com.google.android.gms.safetynet.SafetyNetApi
import com.google.android.gms.tasks.OnCanceledListener
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.tencent.captchasdk.TCaptchaDialog
import com.tencent.captchasdk.TCaptchaVerifyListener
import com.lorrenia.common.R
import com.lorrenia.framework.state.StateManager
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.framework.preferences.AppPreferences
import com.lorrenia.framework.utils.Logger2
import com.lorrenia.framework.utils.ResourceUtils
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import java.io.IOException
import org.json.JSONObject

object SafetyNetUtils {

    fun verify(context: Context, isNeededVerify: Boolean): Observable<VerifyResult> {
        if (!isNeededVerify) {
            // 99: no verification
            return Observable.just(VerifyResult(serviceType = 99))
        }
        // The challenge UI needs an Activity, so a non-Activity context is replaced by
        // StateManager's current activity. If that is not an Activity either, the stream fails
        // with IllegalArgumentException.
        val activityContext = if (context is Activity) context else StateManager.getInstance().getCurrentActivity()
        if (activityContext !is Activity) {
            return Observable.error(IllegalArgumentException("context is not activity"))
        }

        var serviceType = AppPreferences.useVerifyType
        // Example: a stored type of 2 on a device whose Play services are missing or below the
        // minimum version passed here becomes 1, the Tencent captcha.
        if (serviceType == 2 && GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context, 13000000) != ConnectionResult.SUCCESS) {
            serviceType = 1
        }
        // A single VerifyResult is made per verify call and mutated by the subscriber before being
        // emitted, so resubscribing to the returned Observable reuses it.
        val result = VerifyResult(serviceType)
        return when (serviceType) {
            2 -> Observable.create(SafetyNetSubscriber(activityContext, result, serviceType))
            // Reached only when the stored preference is itself 99.
            99 -> Observable.just(VerifyResult(serviceType = 99))
            else -> Observable.create(CaptchaSubscriber(result, serviceType, activityContext))
        }

    }

    private class SafetyNetSubscriber(private val context: Context, private val result: VerifyResult, private val serviceType: Int) : ObservableOnSubscribe<VerifyResult> {
        override fun subscribe(emitter: ObservableEmitter<VerifyResult>) {
            // The reCAPTCHA site key comes from a string resource. On success the token is stored,
            // code 0 is reported, and the result is emitted, while completion is left to the
            // complete listener.
            SafetyNet.getClient(context as Activity)
                    .verifyWithRecaptcha(ResourceUtils.getString(R.string.safety_google))
                    .addOnSuccessListener { response ->
                        result.token = response.tokenResult
                        reportVerifyResult("success", 0, serviceType)
                        if (!emitter.isDisposed) emitter.onNext(result)
                    }
                    .addOnFailureListener { e ->
                        if (e is ApiException) {
                            // An error occurred when communicating with the
                            // reCAPTCHA service. Refer to the status code to
                            // handle the error appropriately.
                            Logger2.log("SafetyNetUtils", "Error: " + CommonStatusCodes.getStatusCodeString(e.statusCode))
                            // The API message and status code are reported before the status is
                            // mapped to a stream outcome.
                            reportVerifyResult(e.message ?: "", e.statusCode, serviceType)
                            val apiException = com.lorrenia.framework.network.model.ApiException(
                                e.statusCode,
                                ResourceUtils.getString(R.string.validation_failed)
                            )
                            // Network and timeout codes become IOException, and the three listed
                            // codes become an ApiException with the validation-failed text. Any
                            // other code is emitted as a normal result carrying errorCode, so
                            // subscribers must check errorCode as well as the token.
                            when (e.statusCode) {
                                CommonStatusCodes.NETWORK_ERROR,
                                CommonStatusCodes.TIMEOUT -> {
                                    if (!emitter.isDisposed) emitter.onError(IOException())
                                }

                                // Status codes reported as a validation failure
                                12013,
                                12007,
                                12008
                                -> {
                                    if (!emitter.isDisposed) emitter.onError(apiException)
                                }

                                else -> {
                                    // Example: status 17 yields errorCode "17" with the token left
                                    // empty.
                                    result.errorCode = e.statusCode.toString()
                                    if (!emitter.isDisposed) emitter.onNext(result)
                                }
                            }
                        } else {
                            // A different, unknown type of error occurred.
                            Logger2.log("SafetyNetUtils", "Error: " + e.message)
                            reportVerifyResult(e.message ?: "", 99999, serviceType)
                            // Non-API failures use 99999 both as the reported code and as
                            // errorCode.
                            result.errorCode = 99999.toString()
                            if (!emitter.isDisposed) emitter.onNext(result)
                        }
                    }
                    .addOnCompleteListener(SafetyNetCompleteListener(emitter))
                    .addOnCanceledListener(SafetyNetCancelListener(emitter))
        }
    }

    /**
     * The dialog uses the app id from resources. The callback stores the whole JSON response as
     * the token string, reports success with code 0, emits and completes.
     */
    private class CaptchaSubscriber(private val result: VerifyResult, private val serviceType: Int, private val context: Context) : ObservableOnSubscribe<VerifyResult> {
        override fun subscribe(emitter: ObservableEmitter<VerifyResult>) {
            val listener = object : TCaptchaVerifyListener {
                override fun onVerifyCallback(jsonObject: JSONObject) {
                    try {
                        result.token = jsonObject.toString()
                        reportVerifyResult("success", 0, serviceType)
                        if (!emitter.isDisposed) emitter.onNext(result)
                        if (!emitter.isDisposed) emitter.onComplete()
                    } catch (e: Exception) {
                        // Any exception while storing, reporting or emitting ends the stream with
                        // IOException.
                        emitter.onError(IOException())
                        e.printStackTrace()
                    }
                }
            }
            val captcha = TCaptchaDialog(context, ResourceUtils.getString(R.string.safety_tencent_id), listener, "")
            captcha.show()
        }
    }

    /**
     * Fires once the reCAPTCHA task finishes in any way. After an onError, RxJava marks the
     * emitter disposed, so no completion is sent then.
     */
    private class SafetyNetCompleteListener(private val emitter: ObservableEmitter<VerifyResult>) : OnCompleteListener<SafetyNetApi.RecaptchaTokenResponse> {
        override fun onComplete(task: Task<SafetyNetApi.RecaptchaTokenResponse>) {
            if (!emitter.isDisposed) emitter.onComplete()
        }
    }

    private class SafetyNetCancelListener(private val emitter: ObservableEmitter<VerifyResult>) : OnCanceledListener {
        override fun onCanceled() {
            // A cancelled reCAPTCHA task fails the stream with IOException.
            if (!emitter.isDisposed) emitter.onError(IOException())
        }
    }

    /**
     * Logs a "validation" event tagged with StateManager's current page. The event carries the
     * service type, a reason text and a code, and success paths pass "success" with 0.
     */
    private fun reportVerifyResult(reason: String, code: Int, serviceType: Int) {
        val params = mutableMapOf<String, Any>()
        params["verify_service_type"] = serviceType
        params["result"] = reason
        params["code"] = code
        EventLogger.getInstance().logEvent("validation", "result", "safe_verify", StateManager.getInstance().getCurrentPage(), params)
    }

}
