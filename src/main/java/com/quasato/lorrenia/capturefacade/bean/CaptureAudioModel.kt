package com.quasato.lorrenia.capturefacade.bean

import java.io.Serializable

/**
 * The music that a capture is shot to: its file and name.
 */
class CaptureAudioModel : Serializable {
    var path: String? = null
    var name: String? = null
}
