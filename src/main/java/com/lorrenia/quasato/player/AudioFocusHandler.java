/*
 * Pauses the shared PlayerController when audio focus is lost and calls syncPlaybackState when
 * focus returns, but only if this handler did the pausing. The pausedByFocus flag links those two
 * paths. Every focus change is also posted on RxBus as an IntHolder.
 */
package com.lorrenia.quasato.player;

import android.content.Context;
import android.media.AudioManager;

import com.lorrenia.framework.utils.Logger2;
import com.lorrenia.framework.utils.rx.RxBus;
import com.lorrenia.quasato.common.CommonUtils;
import com.lorrenia.quasato.general.event.IntHolder;

public class AudioFocusHandler implements AudioManager.OnAudioFocusChangeListener {
    /**
     * Set only when this handler paused a track that was playing, so regaining focus does not
     * touch playback the user paused themselves.
     */
    private boolean pausedByFocus = false;

    @Override
    public void onAudioFocusChange(int focusChange) {
        Logger2.debug("audio", "focusChange = " + focusChange);
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_LOSS:
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                pausePlayback(CommonUtils.getContext());
                break;
            // Ducking leaves playback and the flag untouched.
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                break;
            case AudioManager.AUDIOFOCUS_GAIN:
                resumePlayback(CommonUtils.getContext());
            default:
                break;
        }
        // Posted for every change, including the ones ignored above.
        RxBus.getInstance().post(new IntHolder(focusChange));
    }

    private void pausePlayback(final Context context) {
        if (context == null) {
            return;
        }

        if (PlayerController.getInstance().isPlaying()) {
            PlayerController.getInstance().pause();
            pausedByFocus = true;
        }
    }

    private void resumePlayback(Context context) {
        if (context == null) {
            return;
        }

        if (pausedByFocus) {
            PlayerController.getInstance().syncPlaybackState();
            pausedByFocus = false;
        }
    }
}
