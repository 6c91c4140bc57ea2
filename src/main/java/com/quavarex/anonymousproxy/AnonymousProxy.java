package com.quavarex.anonymousproxy;

/**
 * The cache of proxies that stand in for anonymous listener classes. This app makes no such
 * proxies, so when memory runs low there is nothing to drop.
 */
public final class AnonymousProxy {

    private AnonymousProxy() {
    }

    /** Drops the cached proxies; with none made, it has nothing to do. */
    public static void trimMemory() {
    }
}
