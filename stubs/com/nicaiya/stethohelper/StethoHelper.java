/*
 * Stand-in for the Stetho helper's set-up call (com.nicaiya.stethohelper; neither it nor Stetho is
 * served by the registry). Stetho's developer-tools inspector is not part of this build, so there
 * is nothing to start.
 */
package com.nicaiya.stethohelper;

import android.content.Context;

public class StethoHelper {

    public static void init(Context context) {
    }
}
