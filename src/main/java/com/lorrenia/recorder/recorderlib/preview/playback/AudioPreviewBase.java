/*
 * Base for audio previews: a subclass creates the AudioServer2 and supplies the start, pause,
 * resume, stop and seek hooks. The four playback calls and setLoopRange do not run the hooks
 * directly; they wrap them in tasks submitted to the server, which calls execute later with the
 * command or range. Effect and latency setters instead call the server at once and, when it
 * accepts the value, copy it into songInfo so the stored record matches what is playing.
 */
package com.lorrenia.recorder.recorderlib.preview.playback;

import com.lorrenia.recorderinterfacelib.model.AudioEffectModel;
import com.lorrenia.recorderinterfacelib.model.SongRecordInfo;
import com.lorrenia.quasato.audio.effect.AudioEffectType;
import com.lorrenia.quasato.audio.exception.SMAudioException;
import com.lorrenia.quasato.audio.exception.SMStatusException;
import com.lorrenia.quasato.audio.parms.IoResetCallback;
import com.lorrenia.quasato.audio.parms.effect.AEParam;
import com.lorrenia.quasato.audio.parms.task.LongRangeTask;
import com.lorrenia.quasato.audio.parms.task.StateTask;
import com.lorrenia.quasato.audio.server.AudioServer;
import com.lorrenia.quasato.audio.server.AudioServer2;

public abstract class AudioPreviewBase {

    /**
     * Set once in the constructor from createAudioServer.
     */
    protected AudioServer2 audioServer;
    /**
     * Dereferenced by the effect and latency setters, so a subclass has to assign it before any of
     * them is used.
     */
    protected SongRecordInfo songInfo;
    private IoResetCallback parameters;

    public AudioPreviewBase() throws SMAudioException {
        // createAudioServer runs inside this constructor, before the subclass's own field
        // initializers, so it cannot rely on subclass fields.
        this.audioServer = createAudioServer();
    }

    protected abstract AudioServer2 createAudioServer() throws SMAudioException;

    protected abstract void onStart();

    protected abstract void onPause();

    protected abstract void onResume();

    protected abstract void onStop();

    protected abstract void onSeek(long fromMills, long toMills) throws SMAudioException;

    public void start() {
        dispatchAction(AudioServer.AudioCommand.START);
    }

    public void pause() {
        dispatchAction(AudioServer.AudioCommand.PAUSE);
    }

    public void resume() {
        dispatchAction(AudioServer.AudioCommand.RESUME);
    }

    public void stop() {
        dispatchAction(AudioServer.AudioCommand.STOP);
    }

    private void dispatchAction(AudioServer.AudioCommand command) {
        // Every task carries the same getParams value along with the command.
        audioServer.submitTask(new StateTask(command, getParams()) {
            @Override
            protected void execute(AudioServer.AudioCommand command) throws SMAudioException {
                // There is no default branch, so any other command runs no hook.
                switch (command) {
                    case START:
                        onStart();
                        break;
                    case PAUSE:
                        onPause();
                        break;
                    case RESUME:
                        onResume();
                        break;
                    case STOP:
                        onStop();
                        break;
                }
            }
        });
    }

    public void setLoopRange(long fromMills, long toMills) {
        // Unlike the playback commands, a range goes to onSeek as two longs, with the server
        // passing the min and max back.
        audioServer.submitTask(new LongRangeTask(fromMills, toMills, getParams()) {
            @Override
            protected void execute(long min, long max) throws SMAudioException {
                onSeek(min, max);
            }
        });
    }

    public void setVocalEffect(AudioEffectType effectType, AEParam param) {
        try {
            audioServer.setAudioEffect(effectType, param);
            // Reached only if the server accepted the effect, so a rejected effect is never
            // stored; it lands on the vocal track, not the whole audio info.
            songInfo.getAudioInfo().getAudioVocal().setEffect(new AudioEffectModel(effectType, param));
        } catch (SMAudioException e) {
            // Failures are only printed; the caller gets no signal and songInfo keeps its old
            // value.
            e.printStackTrace();
        }
    }

    public void adjustLatency(int millis) {
        try {
            audioServer.setAdjustLatency(millis);
            songInfo.getAudioInfo().setAdjustLatency(millis);
        } catch (SMAudioException e) {
            e.printStackTrace();
        }


    }

    /**
     * Runs the same steps as adjustLatency: the server first, then songInfo.
     */
    public void applyLatency(int millis) {
        try {
            audioServer.setAdjustLatency(millis);
            songInfo.getAudioInfo().setAdjustLatency(millis);
        } catch (SMAudioException e) {
            e.printStackTrace();
        }
    }

    public void setEffect(AudioEffectType effectType, AEParam parms) {
        try {
            audioServer.setAudioEffect(effectType, parms);
            // Stores the effect on the audio info as a whole, whereas setVocalEffect stores it on
            // the vocal track.
            songInfo.getAudioInfo().setEffect(new AudioEffectModel(effectType, parms));
        } catch (SMAudioException e) {
            e.printStackTrace();
        }
    }

    public void release() {
        // Only the server is released; this object itself holds nothing else to free.
        audioServer.release();
    }

    public IoResetCallback getParams() {
        return parameters;
    }
}
