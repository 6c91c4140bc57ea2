package com.lorrenia.quasato.event

/**
 * 曝光事件
 *
 */
class ExposeEvent
