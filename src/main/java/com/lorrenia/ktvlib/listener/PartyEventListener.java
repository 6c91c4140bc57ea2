/*
 * Callback for party events: a code with either a key and value, or with one object.
 */
package com.lorrenia.ktvlib.listener;

public interface PartyEventListener {
    void onEvent(int code, int key, Object value);

    void onEvent(int code, Object object);
}
