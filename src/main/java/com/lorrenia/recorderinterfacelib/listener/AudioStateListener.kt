package com.lorrenia.recorderinterfacelib.listener

/**
 * The record page's host, told by the song record fragment about the recording and what it shows.
 */
interface AudioStateListener {
    fun setRecording(recording: Boolean)

    fun resumeAudio()

    fun onPickSongShow()

    fun onPickSongHide()

    fun onCoverShown()
}
