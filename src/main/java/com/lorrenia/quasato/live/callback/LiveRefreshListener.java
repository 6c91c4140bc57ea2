/*
 * Single-method callback through which a list asks its owner to refresh.
 */
package com.lorrenia.quasato.live.callback;

public interface LiveRefreshListener {
    void onRefresh();
}
