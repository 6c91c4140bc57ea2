package com.lorrenia.quasato.uploader.exception

/**
 * An upload of the slice uploader failed: the server's upload id (null before the server gave one),
 * a code (60001 no file, 60002 no checksum, 70001 no slices, 70003 the server refused the upload,
 * 80001 the transfer, else the HTTP status) and what happened.
 */
class UploadException(val uploadId: String?, val code: Int, message: String?) : Exception(message)
