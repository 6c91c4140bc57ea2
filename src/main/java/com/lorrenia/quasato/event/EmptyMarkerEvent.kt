package com.lorrenia.quasato.event

/**
 * 空的事件标记
 */
class EmptyMarkerEvent
