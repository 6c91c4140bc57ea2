package com.quasato.lorrenia.capturelib.pickbgm.component

/** The background music list's end row, as the capture library's model factory (`CaptureDataFactory`) compares it. */
class NoMoreDataComponent {
    class NoMoreDataModel {
        @JvmField var id: String? = null
        @JvmField var text: String? = null
    }
}

/** The background music search's end row, as the capture library's model factory compares it. */
class SearchNoMoreDataComponent {
    class SearchNoMoreDataModel {
        @JvmField var id: String? = null
        @JvmField var text: CharSequence? = null
    }
}

/** A section's header in the background music list, as the capture library's model factory compares it. */
class SectionHeaderComponent {
    class SectionHeaderModel {
        @JvmField var id: String? = null
        @JvmField var title: String? = null
    }
}

/** A song row of the background music list, as the capture library's model factory compares it. */
class SongComponent {
    class SongModel {
        @JvmField var id: String? = null
        @JvmField var title: String? = null
        @JvmField var artist: String? = null
        @JvmField var isPlaying: Boolean = false
        @JvmField var isSelected: Boolean = false
        @JvmField var duration: Long = 0
        @JvmField var coverUrl: String? = null
        @JvmField var playUrl: String? = null
        @JvmField var startTime: Long = 0
        @JvmField var progress: Int = 0
        @JvmField var endTime: Long = 0
        @JvmField var lyricUrl: String? = null
        @JvmField var source: String? = null
        @JvmField var tag: String? = null
        @JvmField var position: Int = 0
        @JvmField var isDownloaded: Boolean = false
        @JvmField var isFavorite: Boolean = false
        @JvmField var isExpanded: Boolean = false
    }
}
