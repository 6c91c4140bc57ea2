/*
 * Watches wired headset plugging. registerReceiver subscribes a receiver to the headset-plug
 * broadcast and reports whether a headset is plugged in now. Each later broadcast is passed as a
 * plugged flag to the listener given to setListener. The receiver reaches the monitor only through
 * a weak reference, so it does not keep the monitor alive. unregisterReceiver stops the broadcasts
 * and drops the listener.
 */
package com.lorrenia.recorder.recorderlib.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

import com.lorrenia.framework.utils.Logger2;

import java.lang.ref.WeakReference;

public class HeadsetPlugMonitor {
    private static final String TAG = HeadsetPlugMonitor.class.getSimpleName();
    private PlugReceiver receiver;
    private PlugStatusListener listener;
    private boolean registered;

    public void setListener(PlugStatusListener listener) {
        this.listener = listener;
    }

    //检测是否已经插入耳机
    public boolean registerReceiver(Context context) {
        receiver = new PlugReceiver(this);
        IntentFilter disconnectFilter = new IntentFilter();
        disconnectFilter.addAction(Intent.ACTION_HEADSET_PLUG);
        // Maximum priority asks for this receiver to be among the first to hear each plug
        // broadcast.
        disconnectFilter.setPriority(Integer.MAX_VALUE);
        Intent intent = context.registerReceiver(receiver, disconnectFilter);
        registered = true;
        Logger2.debug(TAG,"(intent != null)--->>>" + (intent != null));
        // The headset-plug broadcast is sticky, so registering returns the last one sent, where a
        // "state" above 0 means plugged. If that intent is missing or says unplugged,
        // AudioManager.isWiredHeadsetOn decides instead.
        return (intent != null && intent.hasExtra("state") && intent.getIntExtra("state", 0) > 0) || ((AudioManager)context.getSystemService(Context.AUDIO_SERVICE)).isWiredHeadsetOn();
    }

    public void unregisterReceiver(Context context) {
        if (registered) {
            try {
                context.unregisterReceiver(receiver);
                listener = null;
                registered = false;
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Static, so it holds no implicit reference to the monitor; the weak reference below is its
     * only link.
     */
    private static class PlugReceiver extends BroadcastReceiver {
        private WeakReference<HeadsetPlugMonitor> ownerRef;

        public PlugReceiver(HeadsetPlugMonitor owner) {
            this.ownerRef = new WeakReference<>(owner);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_HEADSET_PLUG.equals(intent.getAction())) {
                boolean hasPlugged = intent.getIntExtra("state", 0) > 0;
                Logger2.debug(TAG,"onReceive()--->hasHeadphones = "+ hasPlugged);
                HeadsetPlugMonitor owner = ownerRef.get();
                // Nothing happens if the monitor has been garbage-collected or no listener is set.
                if(owner!=null&&owner.listener!=null){
                     owner.listener.onPlugStatusChanged(hasPlugged);
                }
            }
        }
    }

    public interface PlugStatusListener {
        void onPlugStatusChanged(boolean hasPlugged);
    }
}
