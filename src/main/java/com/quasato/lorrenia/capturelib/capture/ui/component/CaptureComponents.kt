package com.quasato.lorrenia.capturelib.capture.ui.component

/** The capture page's filter list item, as the capture library's model factory (`CaptureDataFactory`) compares it. */
class FilterComponent {
    class FilterModel {
        @JvmField var id: Int = 0
        @JvmField var position: Int = 0
        @JvmField var filter: String? = null
        @JvmField var isSelected: Boolean = false
    }
}

/** The capture page's props (sticker) list item, as the capture library's model factory compares it. */
class PropsComponent {
    class PropsModel {
        @JvmField var id: Int = 0
        @JvmField var name: String? = null
        @JvmField var iconUrl: String? = null
        @JvmField var progress: Int = 0
        @JvmField var isSelected: Boolean = false
    }
}
