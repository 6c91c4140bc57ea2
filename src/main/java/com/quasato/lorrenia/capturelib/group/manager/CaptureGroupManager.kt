package com.quasato.lorrenia.capturelib.group.manager

/**
 * The one manager of group-template captures that the capture page holds.
 */
class CaptureGroupManager private constructor() {

    companion object {
        private val lazyInstance by lazy { CaptureGroupManager() }

        @JvmStatic
        fun getInstance(): CaptureGroupManager = lazyInstance
    }
}
