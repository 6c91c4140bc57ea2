/*
 * Holds an int fixed at construction, exposed read-only through getValue().
 */
package com.lorrenia.quasato.event;

/**
 * 简单获取数值的容器
 */
public class ValueHolder {
  public ValueHolder(int value) {
    this.value = value;
  }

  private int value = 0;

  public int getValue() {
    return value;
  }
}
