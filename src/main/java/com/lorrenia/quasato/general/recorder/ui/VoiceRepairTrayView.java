package com.lorrenia.quasato.general.recorder.ui;

/**
 * The control tray's voice repair tab hands the user's picks on through its listener: a repair
 * level (final when the user settled on it), and the way into repairing sentence by sentence.
 */
public class VoiceRepairTrayView {

    public interface VoiceRepairSelectorListener {
        void onRepairLevelSelected(int level, boolean isFinal);

        void onRepairBySentencesClicked(int level);
    }
}
