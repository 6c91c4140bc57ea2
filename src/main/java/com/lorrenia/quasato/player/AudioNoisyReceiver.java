/*
 * Pauses playback when Android broadcasts that audio is becoming noisy, such as when headphones
 * are unplugged.
 */
package com.lorrenia.quasato.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import com.lorrenia.framework.utils.rx.RxBus;
import com.lorrenia.quasato.general.event.IntHolder;

/**
 * 音频输出变为外放（如耳机拔出）时暂停播放的广播接收器
 */
public class AudioNoisyReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
            if (PlayerController.getInstance().isPlaying()) {
                PlayerController.getInstance().pause();
            }
            // IntHolder(-1) goes out on every noisy broadcast, even if nothing was playing and no
            // pause happened.
            RxBus.getInstance().post(new IntHolder(-1));
        }
    }
}
