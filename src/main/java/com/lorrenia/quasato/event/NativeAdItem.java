/*
 * Pairs a native ad bean with an int position; both fields are public and mutable.
 */
package com.lorrenia.quasato.event;

import com.lorrenia.quasato.nativead.bean.NativeAdBean;

public class NativeAdItem {
  public NativeAdBean nativeAd;
  public int position;

  public NativeAdItem(NativeAdBean ad, int position) {
    this.nativeAd = ad;
    this.position = position;
  }
}
