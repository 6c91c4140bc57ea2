package com.lorrenia.quasato.uploader.version2.model

/**
 * A file to upload: the stored job it reuses (id, or null for a new one), what it is for
 * (businessType), its mime type, where it lies and how it is sent (uploadType: 1, the object
 * storage, is the one way that UploadTaskFactory and UploadCreatorFactory know).
 */
data class FileInfo(
    val id: Long? = null,
    val businessType: String = "",
    val contentType: String = "",
    val path: String = "",
    val uploadType: Int = 1
)
