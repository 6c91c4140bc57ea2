package com.lorrenia.quasato.audio.media_service;

/**
 * The native voice-room audio service (a plain stand-in, see SMVoiceRoomServiceImpl): what it tells
 * the controller that drives it.
 */
public interface SMAudioService {

    interface AudioServiceCallback {
        /** type 1: the sound ended by itself, 0: it was stopped; soundType 2: the background music. */
        void onStateChanged(int type, int soundType);

        void onLog(String log);
    }
}
