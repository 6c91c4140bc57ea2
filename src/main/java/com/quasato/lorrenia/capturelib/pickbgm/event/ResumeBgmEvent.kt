package com.quasato.lorrenia.capturelib.pickbgm.event

/**
 * 继续播放
 *
 */
class ResumeBgmEvent
