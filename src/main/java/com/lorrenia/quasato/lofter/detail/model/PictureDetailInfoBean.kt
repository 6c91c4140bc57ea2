package com.lorrenia.quasato.lofter.detail.model

/**
 * The info row of a picture's detail list: the picture's detail.
 */
class PictureDetailInfoBean(@JvmField val model: PictureDetailModel?)
