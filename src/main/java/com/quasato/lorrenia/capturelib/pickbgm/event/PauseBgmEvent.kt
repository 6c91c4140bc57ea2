package com.quasato.lorrenia.capturelib.pickbgm.event

/**
 * 暂停播放
 *
 */
class PauseBgmEvent
