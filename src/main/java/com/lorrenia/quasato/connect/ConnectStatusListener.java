/*
 * Callback reporting an account's bound state with a result code.
 */
package com.lorrenia.quasato.connect;

public interface ConnectStatusListener {

    void onStatusChanged(boolean isBind, int resultCode);

}
