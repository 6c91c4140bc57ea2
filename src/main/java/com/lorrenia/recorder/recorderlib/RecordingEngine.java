/*
 * Wraps a RecordController and keeps a RecordEntry that mirrors what is pushed to it, so callers
 * configure sources, volumes, effects, filters and collaboration scenes through one object.
 * Setters generally record the value in the RecordEntry as well as forwarding it to the
 * controller, and several print an SMAudioException instead of throwing it. The primary source's
 * start is kept in startOffset so controller positions can be converted to song time in
 * getPosition and seekRange. Many methods use the controller without a null check, so the
 * constructor must have succeeded first.
 */
package com.lorrenia.recorder.recorderlib;

import android.content.Context;
import android.text.TextUtils;
import android.view.Surface;

import com.lorrenia.framework.utils.GsonUtils;
import com.lorrenia.framework.utils.Logger;
import com.lorrenia.recorder.recorderlib.helper.CollabVolumeCalculator;
import com.lorrenia.quasato.audio.NoteEvent;
import com.lorrenia.quasato.audio.SMKeyChange;
import com.lorrenia.quasato.audio.SMMidiNote;
import com.lorrenia.quasato.audio.SMNoteInfo;
import com.lorrenia.quasato.audio.effect.AudioEffectType;
import com.lorrenia.quasato.audio.exception.SMAudioException;
import com.lorrenia.quasato.audio.parms.AudioStartParam;
import com.lorrenia.quasato.audio.parms.IoResetCallback;
import com.lorrenia.quasato.audio.parms.PlaybackListener;
import com.lorrenia.quasato.audio.parms.RecordEntry;
import com.lorrenia.quasato.audio.parms.RecorderConfig;
import com.lorrenia.quasato.audio.parms.SMAudioInfo;
import com.lorrenia.quasato.audio.parms.SMFinishResult;
import com.lorrenia.quasato.audio.parms.SMSourceParam;
import com.lorrenia.quasato.audio.parms.effect.AEParam;
import com.lorrenia.quasato.audio.parms.effect.AEToneShiftParam;
import com.lorrenia.quasato.controller.RecordController;
import com.lorrenia.quasato.utils.AudioEngineProvider;
import com.lorrenia.quasato.video.model.CollabSentenceBean;
import com.lorrenia.quasato.video.model.RecordFilterBean;
import com.lorrenia.stvideosdk.core.effect.ToggleListener;
import com.lorrenia.stvideosdk.core.model.ErrorCallback;
import com.lorrenia.stvideosdk.core.model.ProgressSource;
import com.lorrenia.stvideosdk.core.model.ResultCallback;

import java.io.File;
import java.util.ArrayList;

public class RecordingEngine {

	private final static String TAG = RecordingEngine.class.getSimpleName();
	private RecordController controller;
	/**
	 * Record of the configured sources, volumes, filters and key changes; read back by getParams,
	 * takePicture, setOutputFile and the tone-shift methods.
	 */
	private RecordEntry params;
	private CollabVolumeCalculator collabSentences;
	private IoResetCallback audioConfig;
	/**
	 * Start of the primary source, set by prepareSource; getPosition adds it and seekRange
	 * subtracts it.
	 */
	private long startOffset = 0;

	/**
	 * Replaced by the constructor; the value 2 selects the collaboration scene in
	 * setCollabSentences.
	 */
	private int recordMode = 1;

	public RecordingEngine(Context context, int recordMode) throws SMAudioException {
		// recordMode 2 becomes controller mode 1; every other value, for example 1, becomes 0.
		int mode = recordMode == 2 ? 1 : 0;
		this.recordMode = recordMode;
		controller = new RecordController(context, mode);
		controller.setEncoderFlags(true, 101);
		params = new RecordEntry();
	}

	/**
	 * Only stores the record type and prepares the controller: audio is initialized before video
	 * is configured, then recorder and player are enabled.
	 */
	public void startRecording(AudioStartParam recordParams, RecorderConfig videoParams) throws SMAudioException {
		params.setRecordType(recordParams.getRecordType());
		controller.initAudio(recordParams);
		controller.configureVideo(videoParams);
		controller.setRecorderPlayerEnabled(true, true);
	}

	public void setRecordListener(ErrorCallback listener) {
		if (controller != null) {
			controller.setRenderListener(listener);
		}
	}

	public void setAudioListener(PlaybackListener listener) throws SMAudioException {
		controller.setPlaybackListener(listener);
	}

	public RecordEntry getParams() {
		return params;
	}

	/**
	 * The primary source covers start to end with prelude equal to start; e.g. start 30000 and end
	 * 90000 give duration 60000 and startOffset 30000. Decryption is requested only when
	 * AudioEngineProvider reports the file as encrypted.
	 */
	public SMAudioInfo prepareSource(String path, long start, long end) throws SMAudioException {
		startOffset = start;
		params.setPrimarySource(SMSourceParam.build()
				.setPath(path)
				.setNeedDecrypt(AudioEngineProvider.isEncrypted(path))
				.setStartTime(start)
				.setDuration(end - start)
				.setPreludeTime(start));
		return controller.loadAudioInfo(params.getPrimarySource());
	}

	/**
	 * Optional secondary source. A null or empty path leaves it unset and returns null; a failed
	 * probe also returns null after printing the trace, but the secondary source stays set.
	 */
	public SMAudioInfo probeSource(String path, long start, long end) {
		SMAudioInfo info = null;
		try {
			if (!TextUtils.isEmpty(path)) {
				params.setSecondarySource(SMSourceParam.build()
						.setPath(path)
						.setNeedDecrypt(AudioEngineProvider.isEncrypted(path))
						.setStartTime(start)
						.setDuration(end - start)
						.setPreludeTime(start));
				info = controller.probeAudioInfo(params.getSecondarySource());
			}
		} catch (SMAudioException e) {
			e.printStackTrace();
		}
		return info;
	}

	/**
	 * The analysis source carries only a path, with no time window.
	 */
	public void setSourcePath(String path) throws SMAudioException {
		params.setAnalysisSource(SMSourceParam.build()
				.setPath(path));
		controller.analyzeAudioInfo(params.getAnalysisSource());
	}

	public void setFilePath(String filePath) {
		params.setFilePath(filePath);
	}

	/**
	 * Ignored when there is no controller. In mode 2 the controller gets a ProgressSource whose
	 * value is the calculator's volume at the current playback position; other modes use scene 0
	 * with no source.
	 */
	public void setCollabSentences(int selfAt, CollabSentenceBean[] sentences) {
		if (controller == null) {
			return;
		}
		this.collabSentences = new CollabVolumeCalculator(selfAt, sentences);
		if (recordMode == 2) {
			controller.setSceneMode(1, new ProgressSource() {
				@Override
				public float getProgress() {
					if (collabSentences != null) {
						return collabSentences.getVolumeAt(getPlaybackPosition());
					}
					return 0;
				}
			});
		} else {
			controller.setSceneMode(0, (ProgressSource) null);
		}
	}

	/**
	 * Raw controller position, without startOffset, unlike getPosition.
	 */
	private long getPlaybackPosition() {
		if (controller == null) {
			return 0L;
		}
		return controller.getPlaybackPosition();
	}

	public void setMonitoring(boolean monitoring) {
		controller.setWatermarkEnabled(monitoring);
	}

	public void setAudioKeyChanges(ArrayList<SMKeyChange> keyChanges) {
		try {
			params.setKeyChanges(keyChanges);
			controller.setKeyChanges(keyChanges);
		} catch (SMAudioException e) {
			e.printStackTrace();
		}
	}

	public SMNoteInfo matchNotes(ArrayList<NoteEvent> scoreNotes, ArrayList<SMMidiNote> midiNotes) throws SMAudioException {
		return controller.analyzeNotes(scoreNotes, midiNotes);
	}

	public void applyEffect(AudioEffectType type, AEParam param) {
		controller.setAudioEffect(type, param);
	}

	public void setToneShift(int delta) {
		AEToneShiftParam param = params.getToneShiftParam();
		param.setToneShift(delta);
		controller.setAudioEffect(AudioEffectType.TONESHIFT, param);
	}

	/**
	 * Pushes the stored tone-shift param to the controller before returning it; on failure the
	 * trace is printed and the param is still returned.
	 */
	public AEToneShiftParam getToneShiftParam() {
		AEToneShiftParam param = params.getToneShiftParam();
		try {
			controller.applyAudioEffect(AudioEffectType.TONESHIFT, param);
		} catch (SMAudioException e) {
			e.printStackTrace();
		}
		return param;
	}

	/**
	 * Type 1 sets the audio volume, 2 the recorder volume and 3 the player volume; any other type
	 * is ignored. The controller is updated first, so if it throws the RecordEntry keeps the old
	 * volume.
	 */
	public void setTrackVolume(int type, int volume) {
		try {
			if (type == 1) {
				controller.setAudioVolume(volume);
				params.setAudioVolume(volume);
			} else if (type == 2) {
				controller.setRecorderVolume(volume);
				params.setRecorderVolume(volume);
			} else if (type == 3) {
				controller.setPlayerVolume(volume);
				params.setPlayerVolume(volume);
			}
		} catch (SMAudioException e) {
			e.printStackTrace();
		}
	}

	/**
	 * As with volumes, the RecordEntry is updated only after the controller accepts the change.
	 */
	public void setVocalEnabled(boolean enabled) {
		try {
			controller.setRecordingEnabled(enabled);
			params.setRecordingEnabled(enabled);
		} catch (SMAudioException e) {
			e.printStackTrace();
		}
	}

	public void setAccompanimentMuted(boolean muted) {
		controller.setAudioMuted(muted);
	}

	public void setMicMuted(boolean muted) {
		controller.setInputMuted(muted);
	}

	public void finishAudio() {
		controller.resetAudio();
	}

	/**
	 * Converts controller time to song time; e.g. startOffset 30000 and controller position 5000
	 * give 35000.
	 */
	public long getPosition(){
		return controller.getPlaybackPosition() + startOffset;
	}

	public SMFinishResult finishRecording(int codecProfile, double muxLatency) {
		return controller.finishRecording(codecProfile, muxLatency);
	}

	public void resumeRecording() {
		if (controller != null) {
			controller.toggleVideoEnabled();
		}
	}

	public void reset() {
		if (controller != null) {
			// no-op
		}
	}

	public void attachSurface(Surface surface, int width, int height) {
		if (controller != null) {
			controller.setSurface(surface, width, height);
			controller.resumeVideo();
		}
	}

	public void stopPreview() {
		if (controller != null) {
			controller.pauseVideo();
			controller.startVideo();
		}
	}

	/**
	 * Filters that support levels are applied with their intensity; others are switched on without
	 * a listener.
	 */
	public void applyFilter(RecordFilterBean vo) {
		if (vo == null) {
			return;
		}
		params.setFilter(vo);
		if (controller != null) {
			if (vo.isSupportAdjustLevel) {
				controller.applyFilterWithIntensity(vo.filterType, vo.level, null);
			} else {
				controller.applyFilter(vo.filterType, (ToggleListener) null);
			}
		}
	}

	/**
	 * The group filter is applied first, then each child with its own level, each child logged as
	 * JSON.
	 */
	public void applyFilterGroup(RecordFilterBean vo) {
		if (vo == null) {
			return;
		}
		params.setFilterGroup(vo);
		if (controller != null) {
			controller.applyFilter(vo.filterType, (ToggleListener) null);
			//apply child filters if exists
			if (vo.subFilterList != null && !vo.subFilterList.isEmpty()) {
				for (RecordFilterBean child : vo.subFilterList) {
					StringBuilder s = new StringBuilder();
					s.append("faceLift:");
					s.append(GsonUtils.getInstance().toJson(child));
					Logger.debug(s.toString());
					controller.applyFilterWithIntensity(child.filterType, child.level, null);
				}
			}
		}
	}

	public void takePicture() {
		if (controller != null) {
			// The cover file goes into the RecordEntry's output directory; the result callback
			// only logs success and path.
			final File output = new File(params.getOutputDir(), "cover.jpg");
			controller.loadOverlay(output.getAbsolutePath(), new ResultCallback() {
				@Override
				public void onResult(boolean success, String filePath) {
					StringBuilder b = new StringBuilder();
					b.append("TakePicture onComplete:");
					b.append(success);
					b.append("--->");
					b.append(filePath);
					Logger.debug(b.toString());
				}
			});
		}
	}

	public void setOutputFile() {
		if (controller != null) {
			// Relies on prepareSource having set the primary source before this call.
			controller.setVideoSource(params.getPrimarySource().getPath());
		}
	}

	public void applyAudioTrack() {
		controller.applyAudioTrack(params.getAudioTrack());
	}

	public void startVideoCapture() {
		controller.pauseRecordingDefault();
	}

	public void clearCallback() {
		controller.resumeRecordingFrom(null);
	}

	public void releaseAudio() {
		controller.stopRecording();
	}

	public void startEncoder() {
		if (controller != null) {
			controller.release();
		}
	}

	public void stopEncoder() {
		if (controller != null) {
			controller.releaseVideo();
		}
	}

	/**
	 * Converts song time to controller time; e.g. startOffset 30000, start 40000, end 50000 give a
	 * range starting at 10000 with length 10000.
	 */
	public void seekRange(long start, long end) {
		controller.setPlaybackRange(start - startOffset, end - start);
	}

	/**
	 * Kept in audioConfig and also registered as the controller's encode listener.
	 */
	public void setAudioParam(IoResetCallback config) {
		this.audioConfig = config;
		controller.setEncodeListener(config);
	}
}
