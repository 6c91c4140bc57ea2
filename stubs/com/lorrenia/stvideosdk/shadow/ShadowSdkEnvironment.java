/*
 * Stand-in (stubs/) for loading the video SDK's native library, libstvideo_core, which this host
 * doesn't hold: a Robolectric shadow of SdkEnvironment, registered for every run
 * (src/test/resources/robolectric.properties). It overrides nothing: registering it has Robolectric
 * instrument SdkEnvironment, and in an instrumented class the host answers System.loadLibrary
 * (Robolectric's loadLibrary interceptor), so SdkEnvironment's own load succeeds and goes on as on a
 * device: the native core's init (NativeCore) and the SDK's config.
 */
package com.lorrenia.stvideosdk.shadow;

import com.lorrenia.stvideosdk.env.SdkEnvironment;

import org.robolectric.annotation.Implements;

@Implements(SdkEnvironment.class)
public class ShadowSdkEnvironment {
}
