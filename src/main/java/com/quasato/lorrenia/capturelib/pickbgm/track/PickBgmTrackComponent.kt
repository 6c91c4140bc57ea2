package com.quasato.lorrenia.capturelib.pickbgm.track

/** A track of the background music picker, as the capture library's model factory (`CaptureDataFactory`) compares it. */
class PickBgmTrackComponent {
    class PickBgmTrack {
        @JvmField var id: String? = null
        @JvmField var type: Int = 0
        @JvmField var title: String? = null
        @JvmField var artist: String? = null
    }
}
