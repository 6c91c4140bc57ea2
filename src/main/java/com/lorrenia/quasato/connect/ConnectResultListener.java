package com.lorrenia.quasato.connect;

/**
 * In ThirdPartyActivity, position is an index into the presenter's accountList.
 */
public interface ConnectResultListener {
    /**
     * 点击账号
     *
     * @param position 第几个账号
     */
    void onResult(int position);
}
