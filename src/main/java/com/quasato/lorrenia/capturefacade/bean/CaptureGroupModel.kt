package com.quasato.lorrenia.capturefacade.bean

import java.io.Serializable

/**
 * The group template that a group capture is shot in: its id.
 */
class CaptureGroupModel : Serializable {
    var groupId: Long = 0
}
