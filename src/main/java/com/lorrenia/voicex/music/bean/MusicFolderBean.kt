package com.lorrenia.voicex.music.bean

import java.io.File

class MusicFolderBean {
    var folderPath: String? = null

    // Falls back to the last segment of folderPath when not set
    var folderName: String? = null
        get() {
            // Reading folderName before folderPath is set throws, because of the !! below.
            if (field == null) {
                field = File(this.folderPath!!).name
            }

            return field
        }
        private set

    var childSongs: ArrayList<MusicSelectBean>? = null
    var selectSongs: ArrayList<MusicSelectBean>? = null

    // Recomputed from selectSongs on every read
    var selectCount = 0
        get() {
            // A null list reports 0 without touching the backing field.
            if (selectSongs == null) {
                return 0
            }
            field = selectSongs?.size ?: 0
            return field
        }
        private set
}
