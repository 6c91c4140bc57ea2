/*
 * Holds one photo upload shown in the album UI: the target album, timestamp, local paths, optional
 * file infos, progress and a state code.
 */
package com.lorrenia.quasato.familylib.model

import com.lorrenia.quasato.uploader.version2.model.FileInfo

/**
 * 封装用于展示上传模型
 */
class FamilyAlbumPhotoUploadModel(
    @JvmField val albumId: Long?,
    @JvmField val timestamp: Long?,
    var paths: List<String>,
    var fileInfos: List<FileInfo>? = null,
    var progress: Int = 0,
    var state: Int = STATE_NONE
) {
    /**
     * The state field starts at STATE_NONE and takes one of these four values, 0 to 3.
     */
    companion object {
        const val STATE_NONE = 0
        const val STATE_SENDING = 1
        const val STATE_SUCCESS = 2
        const val STATE_FAILED = 3
    }
}
