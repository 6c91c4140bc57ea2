package com.lorrenia.quasato.vocal.bean

/**
 * The sing page's index answer; the start reads none of its fields.
 */
class SingIndexResponseModel
