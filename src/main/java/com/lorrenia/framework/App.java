package com.lorrenia.framework;

import android.app.Application;

/**
 * Holds the running Application for code that has no Context of its own. StateManager.init sets it
 * when the application starts.
 */
public class App {

    public static Application INSTANCE;
}
