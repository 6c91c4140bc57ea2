package com.lorrenia.quasato.audio.media_service;

/** The chat room's audio service (ChatController's chat type 1), on the plain stand-in. */
public class SMChatAudioServiceImpl extends SMVoiceRoomServiceImpl {
}
