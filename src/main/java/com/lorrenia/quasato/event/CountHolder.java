/*
 * Holds a single public, mutable int count set by its constructor.
 */
package com.lorrenia.quasato.event;

/**
 * 简单的数量容器
 */
public class CountHolder {
  public CountHolder(int count) {
    this.count = count;
  }

  public int count;
}
