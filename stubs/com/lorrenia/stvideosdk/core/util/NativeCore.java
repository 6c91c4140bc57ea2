/*
 * Stand-in (stubs/) for the video SDK's native core (libstvideo_core), which this build can't
 * load: init() has nothing to set up.
 */
package com.lorrenia.stvideosdk.core.util;

public class NativeCore {

    public static void init() {
    }
}
