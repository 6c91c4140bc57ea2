/*
 * Has no fields or methods, so any instance is interchangeable with another.
 */
package com.lorrenia.quasato.general.event;

public class EmptyEvent {
    /*
     * 用于标记没有参数的事件
     */
}
