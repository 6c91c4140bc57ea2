/*
 * Routes voice-chat log messages to logcat and to AppLogger. The logcat calls run only when
 * isLoggable returns true, while both logStream variants always forward to AppLogger as well.
 */
package com.lorrenia.voicechat.core

import android.util.Log
import com.lorrenia.log.AppLogger

object VoiceLogger {
    fun logStream(message: String) {
        logDebugMessage(message)
        AppLogger.log("VoiceStream", message)
    }

    fun logStreamTagged(tag: String, message: String) {
        logDebug(tag, message)
        // The tag is appended to the AppLogger category, so tag "Mic" is logged under
        // "VoiceStream_Mic".
        AppLogger.log("VoiceStream_$tag", message)
    }

    fun logVerbose(message: String) {
        if (isLoggable()) {
            Log.v("VoiceChat", message)
        }
    }

    fun logDebug(tag: String, message: String) {
        if (isLoggable()) {
            Log.d(tag, message)
        }
    }

    private fun logDebugMessage(message: String) {
        if (isLoggable()) {
            Log.d("VoiceChat", message)
        }
    }

    private fun isLoggable(): Boolean  = false
}
