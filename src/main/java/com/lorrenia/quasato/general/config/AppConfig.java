package com.lorrenia.quasato.general.config;

/**
 * Switches of the app's own features.
 */
public class AppConfig {

    /** Whether client errors are reported to the server (ErrorReporter). */
    public static boolean errorReportEnabled = true;
}
