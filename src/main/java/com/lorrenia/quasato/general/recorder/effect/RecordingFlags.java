/*
 * Process-wide mutable switches, both off by default; isEnabled only reads the public enabled
 * field.
 */
package com.lorrenia.quasato.general.recorder.effect;

public class RecordingFlags {
    public static boolean enabled = false;
    public static boolean debug = false;

    public static boolean isEnabled(){
        return enabled;
    }
}
