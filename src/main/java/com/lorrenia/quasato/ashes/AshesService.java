package com.lorrenia.quasato.ashes;

/**
 * Stand-in for the start-up hook of the crash-remains ("ashes") collector, whose reporting
 * service is not part of this build: start() collects and sends nothing.
 */
public class AshesService {

    public static void start() {
        // no collector to start
    }
}
