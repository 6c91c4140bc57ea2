package com.lorrenia.quasato.online.bean

/**
 * Whether a room shows the turntable.
 */
class TurntableSwitch
