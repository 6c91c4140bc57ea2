package com.lorrenia.quasato.bean;

/**
 * The answer of buying a song; the start reads none of its fields.
 */
public class PurchaseSongResponse {
}
