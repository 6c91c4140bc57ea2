package com.quasato.lorrenia.capturelib.pickbgm.model

/**
 * The answer of a music category's address (network.ApiService.getCategoryBgm); nothing reads it yet.
 */
class BgmSongRes
