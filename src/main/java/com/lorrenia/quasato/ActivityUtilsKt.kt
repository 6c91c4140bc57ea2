/*
 * Top-level helper that accepts an Activity and leaves it unchanged.
 */
package com.lorrenia.quasato

import android.app.Activity

fun setupActivity(activity: Activity) {
}
