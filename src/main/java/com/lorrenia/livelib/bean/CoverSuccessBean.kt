package com.lorrenia.livelib.bean

/**
 * The answer to a cover upload.
 */
class CoverSuccessBean
