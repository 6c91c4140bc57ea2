package com.lorrenia.recorder.recorderlib.bean

/**
 * The body of a distortion report (ApiService.reportDistortion). No page of this version sends one.
 */
class DistortionRequestBean
