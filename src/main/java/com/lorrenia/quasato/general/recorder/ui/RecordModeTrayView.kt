package com.lorrenia.quasato.general.recorder.ui

/**
 * The recorder's mode tray: its modes, which the control tray's listener hears picked.
 */
class RecordModeTrayView {
    enum class Mode { AUDIO, VIDEO }
}
