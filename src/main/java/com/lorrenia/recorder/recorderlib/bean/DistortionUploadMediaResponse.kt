package com.lorrenia.recorder.recorderlib.bean

/**
 * The answer of ApiService.getDistortionUploadMedia. No page of this version asks for it.
 */
class DistortionUploadMediaResponse
