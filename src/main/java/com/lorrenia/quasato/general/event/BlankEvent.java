package com.lorrenia.quasato.general.event;

/**
 * 用于标记没有参数的事件
 */
public class BlankEvent {

}
