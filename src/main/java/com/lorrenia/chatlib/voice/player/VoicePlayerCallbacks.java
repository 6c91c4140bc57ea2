package com.lorrenia.chatlib.voice.player;

/** What a voice player tells of its playback. */
public interface VoicePlayerCallbacks {

    /** The playback's progress, in percent of the message's length. */
    interface ProgressCallback {
        void onProgress(int progress);
    }
}
