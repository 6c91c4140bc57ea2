/*
 * Stand-in for Firebase Analytics (com.google.firebase:firebase-analytics, which the registry does
 * not serve). Analytics is not rebuilt here: events are sent nowhere.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

public final class FirebaseAnalytics {

    private static FirebaseAnalytics instance;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    /**
     * Nothing is uploaded.
     */
    public void logEvent(String name, Bundle params) {
    }
}
