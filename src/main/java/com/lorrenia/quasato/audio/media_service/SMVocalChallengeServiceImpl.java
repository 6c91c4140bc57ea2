package com.lorrenia.quasato.audio.media_service;

/** The vocal challenge's audio service (ChatController's chat type 2), on the plain stand-in. */
public class SMVocalChallengeServiceImpl extends SMVoiceRoomServiceImpl {
}
