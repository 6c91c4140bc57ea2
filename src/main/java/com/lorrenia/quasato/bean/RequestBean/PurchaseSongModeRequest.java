package com.lorrenia.quasato.bean.RequestBean;

/**
 * Buys a song's sing mode; nothing in the start sends it yet.
 */
public class PurchaseSongModeRequest {
}
