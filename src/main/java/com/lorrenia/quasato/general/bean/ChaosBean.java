package com.lorrenia.quasato.general.bean;

/**
 * An entry of the list that the capture page's BGM song address answers with
 * (ApiService.getBgmSongs). Nothing reads its fields yet, so it declares none.
 */
public class ChaosBean {
}
