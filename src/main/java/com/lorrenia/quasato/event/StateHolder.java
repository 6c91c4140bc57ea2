/*
 * Holds a public boolean enabled and int count, defaulting to false and zero.
 */
package com.lorrenia.quasato.event;

/**
 * 简单状态容器
 */
public class StateHolder {
  public boolean enabled;
  public int count;
}
