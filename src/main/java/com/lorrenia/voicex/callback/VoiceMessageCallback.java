/*
 * Adds no members; it only extends ListView under another type name.
 */
package com.lorrenia.voicex.callback;

import com.lorrenia.quasato.general.list.ListView;

public interface VoiceMessageCallback extends ListView {
}
