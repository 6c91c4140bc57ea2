/*
 * Callback that receives an activity, an optional event bundle and extra arguments.
 */
package com.lorrenia.photoalbum.listener

import android.app.Activity
import android.os.Bundle

interface ActivityListener {
    fun onActivityEvent(activity: Activity, event: Bundle?, vararg args: Any?)
}
