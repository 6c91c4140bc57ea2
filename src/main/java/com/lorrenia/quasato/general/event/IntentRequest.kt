/*
 * Pairs an Intent, which may be null, with its request code.
 */
package com.lorrenia.quasato.general.event

import android.content.Intent

class IntentRequest(var intent: Intent?, var requestCode: Int)
