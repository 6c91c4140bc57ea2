package com.lorrenia.quasato.online.bean

/**
 * A room's turntable settings.
 */
class TurntableConfig
