/*
 * Holds a single public, mutable int position set by its constructor.
 */
package com.lorrenia.quasato.event;

public class PositionHolder {
  public PositionHolder(int position) {
    this.position = position;
  }

  public int position;
}
