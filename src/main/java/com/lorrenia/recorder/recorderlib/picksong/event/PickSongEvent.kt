/*
 * Empty marker event; when it is posted on RxBus, PickSongPlayerPresenter stops playback.
 */
package com.lorrenia.recorder.recorderlib.picksong.event

class PickSongEvent
