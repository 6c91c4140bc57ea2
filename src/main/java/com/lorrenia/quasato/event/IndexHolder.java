/*
 * Holds a single public, mutable int index set by its constructor.
 */
package com.lorrenia.quasato.event;

/**
 * 简单的索引容器
 */
public class IndexHolder {
  public IndexHolder(int index) {
    this.index = index;
  }

  public int index;
}
