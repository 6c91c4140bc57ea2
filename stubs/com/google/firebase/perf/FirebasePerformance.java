/*
 * Stand-in for Firebase Performance (com.google.firebase:firebase-perf, not served by the registry).
 * Firebase would collect traces for its dashboard; here nothing is collected, and the switch that
 * the app sets from its remote config is only kept.
 */
package com.google.firebase.perf;

public class FirebasePerformance {

    private static final FirebasePerformance INSTANCE = new FirebasePerformance();

    private volatile boolean collectionEnabled = true;

    public static FirebasePerformance getInstance() {
        return INSTANCE;
    }

    public void setPerformanceCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }
}
