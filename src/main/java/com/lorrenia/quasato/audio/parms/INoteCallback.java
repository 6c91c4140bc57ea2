package com.lorrenia.quasato.audio.parms;

/**
 * Told, per sentence, whether the singer's pitch is below the song's.
 */
public interface INoteCallback {
    void onNoteChanged(int sentence, boolean lowPitch);
}
