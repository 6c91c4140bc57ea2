/*
 * Wraps one public, mutable LoadConfigReason reference passed to its constructor.
 */
package com.lorrenia.quasato.event;

import com.lorrenia.quasato.config.LoadConfigReason;

public class ItemWrapper {
  public ItemWrapper(LoadConfigReason item) {
    this.item = item;
  }

  public LoadConfigReason item;
}
