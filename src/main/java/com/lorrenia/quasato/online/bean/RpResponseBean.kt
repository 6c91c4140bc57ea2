package com.lorrenia.quasato.online.bean

/**
 * The answer to a sent red packet.
 */
class RpResponseBean
