/*
 * Stand-in (stubs/) for loading the native media engine (libmediaengine), which this build does not
 * hold: a Robolectric shadow of AudioEngineProvider, registered for every run (the start's and the
 * tests', src/test/resources/robolectric.properties). The load succeeds, as it does where the library
 * is installed; the engine's native methods are answered by the shadows of the classes that declare
 * them (ShadowVideoCaptureScheduler).
 */
package com.lorrenia.quasato.utils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(AudioEngineProvider.class)
public class ShadowAudioEngineProvider {

    @Implementation
    protected static void loadLibrary() {
    }
}
