/*
 * Gathers everything the record flow knows about one take into nested Parcelable parts: the
 * tracks, the duet, the score, the video and the edit text. It carries them between pages in a
 * Parcel and into a draft's JSON. The public constructor makes a folder named by the current time
 * and points the vocal and origin video paths into it, while forDraft builds an instance without a
 * folder for Gson to fill. The media type is an int that indexes MEDIA_TYPES, which maps it to and
 * from the server's media_type string, and the is* queries derive each mode from that int. Each
 * Parcelable writes its fields in one fixed order that its Parcel constructor reads back in the
 * same order.
 */
package com.lorrenia.recorderinterfacelib.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

import com.lorrenia.framework.App;
import com.lorrenia.quasato.audio.SMKeyChange;
import com.lorrenia.quasato.audio.SMNoteInfo;
import com.lorrenia.quasato.general.bean.SMMediaBean;
import com.lorrenia.quasato.utils.AudioEngineProvider;
import com.lorrenia.quasato.video.model.RecordFilterBean;
import com.lorrenia.recorderinterfacelib.bean.MicrophoneItemModel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * What the record page knows about a recording, from the song picked to the take that is edited,
 * saved as a draft or published: the song (mediaInfo), the tracks (audioInfo), the duet
 * (chorusInfo), the lyric, the score, the video and the log parameters. It is handed to the edit
 * page in an Intent and stored as JSON in a draft.
 * <p>
 * type is the media type of the take: 0 a hook (a short video of the song's hook), 1 a solo video,
 * 2 a solo audio, 3/4 an audio/video collab invite, 5/6 an audio/video collab join, 7/8 an
 * audio/video freestyle. recordType is "audio" or "video", the kind being recorded.
 * <p>
 * A new recording gets a folder of its own under the app's files, which holds its vocal, its video
 * and the files the edit page writes (cover).
 */
public class SongRecordInfo implements Parcelable {

    /**
     * These values are the indexes into MEDIA_TYPES, so the two lists must keep the same order. A
     * new type needs its string at the same index, or getMediaTypeByString and getMediaTypeString
     * will map it to another type.
     */
    private static final int TYPE_HOOK = 0;
    private static final int TYPE_SOLO_VIDEO = 1;
    private static final int TYPE_SOLO_AUDIO = 2;
    private static final int TYPE_AUDIO_CHORUS_INVITE = 3;
    private static final int TYPE_VIDEO_CHORUS_INVITE = 4;
    private static final int TYPE_AUDIO_CHORUS_JOIN = 5;
    private static final int TYPE_VIDEO_CHORUS_JOIN = 6;
    private static final int TYPE_AUDIO_FREESTYLE = 7;
    private static final int TYPE_VIDEO_FREESTYLE = 8;

    /** The server's media_type of each type, by type. */
    private static final String[] MEDIA_TYPES = {"hook", "video", "audio", "audio_collab_invite",
            "video_collab_invite", "audio_collab_join", "video_collab_join", "audio_freestyle", "video_freestyle"};

    private long draftId;
    /**
     * A new recording is a solo audio recorded as "audio" until the record page sets both. type
     * and recordType are kept apart, so setType never changes recordType, and a video type can sit
     * beside recordType "audio" unless the caller sets both.
     */
    private int type = TYPE_SOLO_AUDIO;
    private String recordType = "audio";
    /**
     * Holds only the server's flag. isFreeStyle also counts the two freestyle types, so read the
     * flag through isFreeStyle and not from this field.
     */
    private boolean freeStyle;
    /**
     * Set only by the folder-making constructor, by the Parcel and by the draft's JSON. An
     * instance from forDraft has no folder until Gson fills this from the stored draft.
     */
    private String filesDir;
    private SMMediaBean mediaInfo;
    /**
     * These parts are created with the object, so their getters return non-null on a new instance.
     * mediaInfo and logRecordParams start null. Field initializers run before any constructor
     * body, which is what lets the constructor below write into audioInfo and videoInfo.
     */
    private AudioInfo audioInfo = new AudioInfo();
    private ChorusInfo chorusInfo = new ChorusInfo();
    private SongRecordLyricInfo lyricInfo = new SongRecordLyricInfo();
    private ScoreModel scoreModel = new ScoreModel();
    private VideoInfo videoInfo = new VideoInfo();
    private RecordEditInfo recordEditInfo = new RecordEditInfo();
    private SongLogRecordParams logRecordParams;

    /** A new recording, with its own folder for the vocal and the video. */
    public SongRecordInfo() {
        // Delegates so that the folder is made in one place, and forDraft can skip it.
        this(true);
    }

    private SongRecordInfo(boolean newFolder) {
        if (newFolder) {
            // The folder is <app files dir>/record/<current time in ms>, so its name is the moment
            // the object was built. mkdirs creates the "record" parent too on first use.
            File dir = new File(new File(App.INSTANCE.getFilesDir(), "record"), String.valueOf(System.currentTimeMillis()));
            dir.mkdirs();
            filesDir = dir.getPath();
            // Writes the private fields of the nested AudioModel and VideoInfo directly, which
            // Java allows within one outer class. The vocal is recorded to vocal.m4a and the
            // camera video to origin.mp4, both in this recording's folder.
            audioInfo.audioVocal.path = new File(dir, "vocal.m4a").getPath();
            videoInfo.originVideoOutputPath = new File(dir, "origin.mp4").getPath();
        }
    }

    /** An empty recording for a draft to be read into: the draft names its own folder, so none is made. */
    static SongRecordInfo forDraft() {
        // SongRecordDraftInfo.fromJsonStr hands this to Gson as the InstanceCreator for this
        // class. Without it Gson would call the public no-arg constructor, so each draft read
        // would make a new empty folder and then overwrite its paths with the draft's own.
        return new SongRecordInfo(false);
    }

    /** The type of a media_type of the server; a solo audio for none or one not known. */
    public static int getMediaTypeByString(String mediaType) {
        // "video_native" is checked first because it is not in MEDIA_TYPES. It reads as solo
        // video, but getMediaTypeString then gives "video", so this string does not survive a
        // round trip.
        if ("video_native".equals(mediaType)) {
            return TYPE_SOLO_VIDEO;
        }
        // The index of the match is the type. For example, "audio_collab_join" is found at index
        // 5, which is TYPE_AUDIO_CHORUS_JOIN. Calling equals on the array's strings means a null
        // mediaType matches nothing and falls through.
        for (int i = 0; i < MEDIA_TYPES.length; i++) {
            if (MEDIA_TYPES[i].equals(mediaType)) {
                return i;
            }
        }
        // Unknown strings, empty strings and null all land here as solo audio.
        return TYPE_SOLO_AUDIO;
    }

    /** The server's media_type of this recording's type. */
    public String getMediaTypeString() {
        // setType takes any int, so a type outside 0..8, such as 9 or -1, is sent as "audio", the
        // same string as solo audio.
        return type >= 0 && type < MEDIA_TYPES.length ? MEDIA_TYPES[type] : MEDIA_TYPES[TYPE_SOLO_AUDIO];
    }

    public long getDraftId() {
        return draftId;
    }

    public void setDraftId(long draftId) {
        this.draftId = draftId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getRecordType() {
        return recordType;
    }

    public void setRecordType(String recordType) {
        this.recordType = recordType;
    }

    /** A freestyle song (the server says so) or a freestyle media type. */
    public boolean isFreeStyle() {
        // Either source is enough. Type 2 with the flag set is freestyle, and type 7 with the flag
        // clear is still freestyle.
        return freeStyle || type == TYPE_AUDIO_FREESTYLE || type == TYPE_VIDEO_FREESTYLE;
    }

    public void setFreeStyle(boolean freeStyle) {
        this.freeStyle = freeStyle;
    }

    public String getFilesDir() {
        return filesDir;
    }

    public SMMediaBean getMediaInfo() {
        return mediaInfo;
    }

    public void setMediaInfo(SMMediaBean mediaInfo) {
        this.mediaInfo = mediaInfo;
    }

    public AudioInfo getAudioInfo() {
        return audioInfo;
    }

    public ChorusInfo getChorusInfo() {
        return chorusInfo;
    }

    public SongRecordLyricInfo getLyricInfo() {
        return lyricInfo;
    }

    public ScoreModel getScoreModel() {
        return scoreModel;
    }

    public VideoInfo getVideoInfo() {
        return videoInfo;
    }

    public RecordEditInfo getRecordEditInfo() {
        return recordEditInfo;
    }

    public SongLogRecordParams getLogRecordParams() {
        return logRecordParams;
    }

    public void setLogRecordParams(SongLogRecordParams logRecordParams) {
        this.logRecordParams = logRecordParams;
    }

    public boolean isAudioRecordType() {
        return "audio".equals(recordType);
    }

    public boolean isVideoRecordType() {
        return "video".equals(recordType);
    }

    public boolean isSoloHook() {
        return type == TYPE_HOOK;
    }

    /** The whole song is sung (not only its hook). */
    public boolean isFullMode() {
        // Every type except 0 counts as full, duets and freestyles included.
        return !isSoloHook();
    }

    public boolean isSoloAudioMediaType() {
        return type == TYPE_SOLO_AUDIO;
    }

    public boolean isSoloVideoMediaType() {
        return type == TYPE_SOLO_VIDEO;
    }

    /** A duet, started or joined. */
    public boolean isChorus() {
        // True for types 3 to 6, the audio and video invite and join.
        return isChorusInvite() || isChorusJoin();
    }

    /** Starts a duet that another singer joins. */
    public boolean isChorusInvite() {
        return isAudioChorusInvite() || isVideoChorusInvite();
    }

    /** Joins a duet that another singer started. */
    public boolean isChorusJoin() {
        return isAudioChorusJoin() || isVideoChorusJoin();
    }

    public boolean isAudioChorusInvite() {
        return type == TYPE_AUDIO_CHORUS_INVITE;
    }

    public boolean isVideoChorusInvite() {
        return type == TYPE_VIDEO_CHORUS_INVITE;
    }

    public boolean isAudioChorusJoin() {
        return type == TYPE_AUDIO_CHORUS_JOIN;
    }

    public boolean isVideoChorusJoin() {
        return type == TYPE_VIDEO_CHORUS_JOIN;
    }

    public boolean isAudioFreeStyle() {
        return type == TYPE_AUDIO_FREESTYLE;
    }

    public boolean isVideoFreeStyle() {
        return type == TYPE_VIDEO_FREESTYLE;
    }

    /**
     * Reads in exactly the order writeToParcel writes. A field added, removed or moved in one must
     * change the other the same way, or every later value is read from the wrong bytes. The field
     * initializers run first and are then replaced, so a part written as null reads back as null
     * here.
     */
    protected SongRecordInfo(Parcel in) {
        draftId = in.readLong();
        type = in.readInt();
        recordType = in.readString();
        freeStyle = in.readByte() != 0;
        filesDir = in.readString();
        // Each part is read with its own class's loader, which Parcel uses to find that part's
        // CREATOR.
        mediaInfo = in.readParcelable(SMMediaBean.class.getClassLoader());
        audioInfo = in.readParcelable(AudioInfo.class.getClassLoader());
        chorusInfo = in.readParcelable(ChorusInfo.class.getClassLoader());
        lyricInfo = in.readParcelable(SongRecordLyricInfo.class.getClassLoader());
        scoreModel = in.readParcelable(ScoreModel.class.getClassLoader());
        videoInfo = in.readParcelable(VideoInfo.class.getClassLoader());
        recordEditInfo = in.readParcelable(RecordEditInfo.class.getClassLoader());
        // A presence byte of 1 means three strings follow, in the order entrance, rInfo,
        // duetSource. A byte of 0 leaves logRecordParams null, as written.
        if (in.readByte() != 0) {
            logRecordParams = new SongLogRecordParams();
            // These are the setters of SongLogRecordParams' Kotlin properties.
            logRecordParams.setEntrance(in.readString());
            logRecordParams.setRInfo(in.readString());
            logRecordParams.setDuetSource(in.readString());
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here is the contract with the Parcel constructor above: draftId, type,
        // recordType, the freeStyle byte, filesDir, the seven parts, then the log group.
        dest.writeLong(draftId);
        dest.writeInt(type);
        dest.writeString(recordType);
        // The boolean goes as one byte, 1 for true and 0 for false, and is read back as nonzero.
        dest.writeByte((byte) (freeStyle ? 1 : 0));
        dest.writeString(filesDir);
        dest.writeParcelable(mediaInfo, flags);
        dest.writeParcelable(audioInfo, flags);
        dest.writeParcelable(chorusInfo, flags);
        dest.writeParcelable(lyricInfo, flags);
        dest.writeParcelable(scoreModel, flags);
        dest.writeParcelable(videoInfo, flags);
        dest.writeParcelable(recordEditInfo, flags);
        // The flag byte is written even when the log group is null, so the reader always knows
        // whether the three strings follow.
        dest.writeByte((byte) (logRecordParams != null ? 1 : 0));
        if (logRecordParams != null) {
            dest.writeString(logRecordParams.getEntrance());
            dest.writeString(logRecordParams.getRInfo());
            dest.writeString(logRecordParams.getDuetSource());
        }
    }

    @Override
    public int describeContents() {
        // No part of this object holds a file descriptor, so no content flags are reported.
        return 0;
    }

    /**
     * Android finds this creator through a public static field named exactly CREATOR. Renaming or
     * removing it breaks reading the object from an Intent.
     */
    public static final Creator<SongRecordInfo> CREATOR = new Creator<SongRecordInfo>() {
        @Override
        public SongRecordInfo createFromParcel(Parcel in) {
            return new SongRecordInfo(in);
        }

        @Override
        public SongRecordInfo[] newArray(int size) {
            return new SongRecordInfo[size];
        }
    };

    /**
     * The sound of a recording: the accompaniment (audioBGM), the recorded voice (audioVocal) and
     * the guide vocal (audioGuide); the key changes of the song, the equalizer (effect), the
     * latencies (ms) and how the device was set up; what the engine measured of the voice.
     */
    public static class AudioInfo implements Parcelable {
        /**
         * All three tracks exist from the start. The outer constructor sets the vocal's path, and
         * the accompaniment and the guide are filled in by the record page.
         */
        private AudioModel audioBGM = new AudioModel();
        private AudioModel audioVocal = new AudioModel();
        private AudioModel audioGuide = new AudioModel();
        /**
         * May stay null. writeTypedList marks a null list, and createTypedArrayList returns null
         * for that mark, so null survives the Parcel.
         */
        private List<SMKeyChange> keyChanges;
        /**
         * Passes through AudioEffectModel's parcel form, which writes the type name and its
         * parameters as a JSON string.
         */
        private AudioEffectModel effect;
        private AudioLoudnessParams audioLoudnessParams;
        private int adjustLatency;
        private int hardwareLatency;
        private int audioAdaptationType;
        private boolean plugHeadphone;
        private boolean earBackEnable;
        private boolean noiseReductionEnable;
        private boolean distortionToolEnable;
        private int userVoiceFirstTime;
        private int userVoiceLastTime;
        private float notSingRate;
        private boolean hasVoiceFirstFewSentences;
        private MicrophoneItemModel currentSelectMicrophone;

        public AudioInfo() {
        }

        public AudioModel getAudioBGM() {
            return audioBGM;
        }

        public AudioModel getAudioVocal() {
            return audioVocal;
        }

        public AudioModel getAudioGuide() {
            return audioGuide;
        }

        public List<SMKeyChange> getKeyChanges() {
            return keyChanges;
        }

        public void setKeyChanges(List<SMKeyChange> keyChanges) {
            this.keyChanges = keyChanges;
        }

        public AudioEffectModel getEffect() {
            return effect;
        }

        public void setEffect(AudioEffectModel effect) {
            this.effect = effect;
        }

        /** The accompaniment's loudness, which the voice is matched to. */
        public AudioLoudnessParams getAudioLoudnessParams() {
            return audioLoudnessParams;
        }

        public void setAudioLoudnessParams(AudioLoudnessParams audioLoudnessParams) {
            this.audioLoudnessParams = audioLoudnessParams;
        }

        public int getAdjustLatency() {
            return adjustLatency;
        }

        public void setAdjustLatency(int adjustLatency) {
            this.adjustLatency = adjustLatency;
        }

        public int getHardwareLatency() {
            return hardwareLatency;
        }

        public void setHardwareLatency(int hardwareLatency) {
            this.hardwareLatency = hardwareLatency;
        }

        public int getAudioAdaptationType() {
            return audioAdaptationType;
        }

        public void setAudioAdaptationType(int audioAdaptationType) {
            this.audioAdaptationType = audioAdaptationType;
        }

        public boolean isPlugHeadphone() {
            return plugHeadphone;
        }

        public void setPlugHeadphone(boolean plugHeadphone) {
            this.plugHeadphone = plugHeadphone;
        }

        public boolean isEarBackEnable() {
            return earBackEnable;
        }

        public void setEarBackEnable(boolean earBackEnable) {
            this.earBackEnable = earBackEnable;
        }

        public boolean isNoiseReductionEnable() {
            return noiseReductionEnable;
        }

        public void setNoiseReductionEnable(boolean noiseReductionEnable) {
            this.noiseReductionEnable = noiseReductionEnable;
        }

        public void setDistortionToolEnable(boolean distortionToolEnable) {
            this.distortionToolEnable = distortionToolEnable;
        }

        /** The second of the take at which the voice is first heard. */
        public int getUserVoiceFirstTime() {
            return userVoiceFirstTime;
        }

        public void setUserVoiceFirstTime(int userVoiceFirstTime) {
            this.userVoiceFirstTime = userVoiceFirstTime;
        }

        /** The second of the take at which the voice is last heard. */
        public int getUserVoiceLastTime() {
            return userVoiceLastTime;
        }

        public void setUserVoiceLastTime(int userVoiceLastTime) {
            this.userVoiceLastTime = userVoiceLastTime;
        }

        public void setNotSingRate(float notSingRate) {
            this.notSingRate = notSingRate;
        }

        /** Enough of the song's first sentences were sung. */
        public boolean isHasVoiceFirstFewSentences() {
            return hasVoiceFirstFewSentences;
        }

        public void setHasVoiceFirstFewSentences(boolean hasVoiceFirstFewSentences) {
            this.hasVoiceFirstFewSentences = hasVoiceFirstFewSentences;
        }

        public MicrophoneItemModel getCurrentSelectMicrophone() {
            return currentSelectMicrophone;
        }

        /**
         * Same order rule as the outer class: the tracks, the key changes, the effect, the
         * loudness, the three ints, the four flag bytes, the voice times, the rate, the
         * first-sentences byte, then the microphone.
         */
        protected AudioInfo(Parcel in) {
            audioBGM = in.readParcelable(AudioModel.class.getClassLoader());
            audioVocal = in.readParcelable(AudioModel.class.getClassLoader());
            audioGuide = in.readParcelable(AudioModel.class.getClassLoader());
            keyChanges = in.createTypedArrayList(SMKeyChange.CREATOR);
            effect = in.readParcelable(AudioEffectModel.class.getClassLoader());
            audioLoudnessParams = in.readParcelable(AudioLoudnessParams.class.getClassLoader());
            adjustLatency = in.readInt();
            hardwareLatency = in.readInt();
            audioAdaptationType = in.readInt();
            // Each boolean is one byte, and any nonzero value reads as true.
            plugHeadphone = in.readByte() != 0;
            earBackEnable = in.readByte() != 0;
            noiseReductionEnable = in.readByte() != 0;
            distortionToolEnable = in.readByte() != 0;
            userVoiceFirstTime = in.readInt();
            userVoiceLastTime = in.readInt();
            notSingRate = in.readFloat();
            hasVoiceFirstFewSentences = in.readByte() != 0;
            // MicrophoneItemModel's parcel form carries only its five constructor values. After
            // this crossing its systemVolumeIncreased and iconUrl are null, even when the list had
            // set them.
            currentSelectMicrophone = in.readParcelable(MicrophoneItemModel.class.getClassLoader());
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Must mirror the Parcel constructor above field for field.
            dest.writeParcelable(audioBGM, flags);
            dest.writeParcelable(audioVocal, flags);
            dest.writeParcelable(audioGuide, flags);
            dest.writeTypedList(keyChanges);
            dest.writeParcelable(effect, flags);
            dest.writeParcelable(audioLoudnessParams, flags);
            dest.writeInt(adjustLatency);
            dest.writeInt(hardwareLatency);
            dest.writeInt(audioAdaptationType);
            dest.writeByte((byte) (plugHeadphone ? 1 : 0));
            dest.writeByte((byte) (earBackEnable ? 1 : 0));
            dest.writeByte((byte) (noiseReductionEnable ? 1 : 0));
            dest.writeByte((byte) (distortionToolEnable ? 1 : 0));
            dest.writeInt(userVoiceFirstTime);
            dest.writeInt(userVoiceLastTime);
            dest.writeFloat(notSingRate);
            dest.writeByte((byte) (hasVoiceFirstFewSentences ? 1 : 0));
            dest.writeParcelable(currentSelectMicrophone, flags);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<AudioInfo> CREATOR = new Creator<AudioInfo>() {
            @Override
            public AudioInfo createFromParcel(Parcel in) {
                return new AudioInfo(in);
            }

            @Override
            public AudioInfo[] newArray(int size) {
                return new AudioInfo[size];
            }
        };
    }

    /**
     * One track of a recording: its file, the part of it that is used (startTime to endTime, ms of
     * the file; an endTime of -1 runs to the file's end), its volume (0..100) and effect; for the
     * accompaniment the song or duet it comes from, for the vocal what the engine measured
     * (loudness, gain) and the cover picked for it.
     */
    public static class AudioModel implements Parcelable {
        private String id;
        private String path;
        private String name;
        private String artistId;
        private String artistName;
        private String coverUrl;
        private long startTime;
        private long endTime;
        private long preludeTime;
        private int volume;
        /**
         * Starts at 1 rather than 0. reset does not touch it, so an unmeasured or reset track
         * keeps its current gain.
         */
        private float volumeGain = 1f;
        private double loudness;
        private AudioEffectModel effect;

        public AudioModel() {
        }

        /** Forgets the track: no file, no song, no times, no effect. */
        public void reset() {
            // Clears the source and the trim, but volume, volumeGain and loudness are kept, so a
            // reused model carries them into the next track.
            id = null;
            path = null;
            name = null;
            artistId = null;
            artistName = null;
            coverUrl = null;
            startTime = 0;
            endTime = 0;
            preludeTime = 0;
            effect = null;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }

        /** The track's file is the encrypted song data. */
        public boolean isNeedDecrypt() {
            // Decided by AudioEngineProvider from the path alone, so the answer follows whatever
            // setPath or reset last left there.
            return AudioEngineProvider.isEncrypted(path);
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setArtistId(String artistId) {
            this.artistId = artistId;
        }

        public String getArtistName() {
            return artistName;
        }

        public void setArtistName(String artistName) {
            this.artistName = artistName;
        }

        public String getCoverUrl() {
            return coverUrl;
        }

        public void setCoverUrl(String coverUrl) {
            this.coverUrl = coverUrl;
        }

        public long getStartTime() {
            return startTime;
        }

        public void setStartTime(long startTime) {
            this.startTime = startTime;
        }

        public long getEndTime() {
            return endTime;
        }

        public void setEndTime(long endTime) {
            this.endTime = endTime;
        }

        /** The length of the part used (ms). */
        public long getDuration() {
            // A plain difference with no check. For example, startTime 5000 and endTime 35000 give
            // 30000, and after reset both are 0, which gives 0.
            return endTime - startTime;
        }

        public long getPreludeTime() {
            return preludeTime;
        }

        public int getVolume() {
            return volume;
        }

        public void setVolume(int volume) {
            this.volume = volume;
        }

        public float getVolumeGain() {
            return volumeGain;
        }

        public void setVolumeGain(float volumeGain) {
            this.volumeGain = volumeGain;
        }

        public double getLoudness() {
            return loudness;
        }

        public void setLoudness(double loudness) {
            this.loudness = loudness;
        }

        public AudioEffectModel getEffect() {
            return effect;
        }

        public void setEffect(AudioEffectModel effect) {
            this.effect = effect;
        }

        /**
         * Reads the thirteen fields in the order writeToParcel writes them: six strings, three
         * longs, the volume int, the gain float, the loudness double, then the effect.
         */
        protected AudioModel(Parcel in) {
            id = in.readString();
            path = in.readString();
            name = in.readString();
            artistId = in.readString();
            artistName = in.readString();
            coverUrl = in.readString();
            startTime = in.readLong();
            endTime = in.readLong();
            preludeTime = in.readLong();
            volume = in.readInt();
            volumeGain = in.readFloat();
            loudness = in.readDouble();
            // A null effect was written as a null parcelable and reads back null.
            effect = in.readParcelable(AudioEffectModel.class.getClassLoader());
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(id);
            dest.writeString(path);
            dest.writeString(name);
            dest.writeString(artistId);
            dest.writeString(artistName);
            dest.writeString(coverUrl);
            dest.writeLong(startTime);
            dest.writeLong(endTime);
            dest.writeLong(preludeTime);
            dest.writeInt(volume);
            dest.writeFloat(volumeGain);
            dest.writeDouble(loudness);
            dest.writeParcelable(effect, flags);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<AudioModel> CREATOR = new Creator<AudioModel>() {
            @Override
            public AudioModel createFromParcel(Parcel in) {
                return new AudioModel(in);
            }

            @Override
            public AudioModel[] newArray(int size) {
                return new AudioModel[size];
            }
        };
    }

    /** The loudness of a song's accompaniment (LUFS), as the server measured it. */
    public static class AudioLoudnessParams implements Parcelable {
        private double loudness;

        public double getLoudness() {
            return loudness;
        }

        /**
         * Only the one double is carried, so the parcel form holds nothing beyond what getLoudness
         * returns.
         */
        protected AudioLoudnessParams(Parcel in) {
            loudness = in.readDouble();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeDouble(loudness);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<AudioLoudnessParams> CREATOR = new Creator<AudioLoudnessParams>() {
            @Override
            public AudioLoudnessParams createFromParcel(Parcel in) {
                return new AudioLoudnessParams(in);
            }

            @Override
            public AudioLoudnessParams[] newArray(int size) {
                return new AudioLoudnessParams[size];
            }
        };
    }

    /**
     * A duet: who invited (the singer of the recording joined), the avatars of singer A and B,
     * which of the two this user sings (playRole 1 or 2; lyric lines of player 3 are both's), the
     * duet's rule and the player of each line.
     */
    public static class ChorusInfo implements Parcelable {
        private String inviteUserName;
        private String playerAAvatar;
        private String playerBAvatar;
        /**
         * 1 or 2 names the side this user sings, as the class comment says. A new duet starts at 0
         * until setPlayRole is called.
         */
        private int playRole;
        private long chorusRuleId;
        private List<Integer> playList;

        public ChorusInfo() {
        }

        public String getInviteUserName() {
            return inviteUserName;
        }

        public void setInviteUserName(String inviteUserName) {
            this.inviteUserName = inviteUserName;
        }

        public String getPlayerAAvatar() {
            return playerAAvatar;
        }

        public void setPlayerAAvatar(String playerAAvatar) {
            this.playerAAvatar = playerAAvatar;
        }

        public String getPlayerBAvatar() {
            return playerBAvatar;
        }

        public void setPlayerBAvatar(String playerBAvatar) {
            this.playerBAvatar = playerBAvatar;
        }

        public int getPlayRole() {
            return playRole;
        }

        public void setPlayRole(int playRole) {
            this.playRole = playRole;
        }

        public long getChorusRuleId() {
            return chorusRuleId;
        }

        public void setChorusRuleId(long chorusRuleId) {
            this.chorusRuleId = chorusRuleId;
        }

        public void setPlayList(List<Integer> playList) {
            this.playList = playList;
        }

        protected ChorusInfo(Parcel in) {
            inviteUserName = in.readString();
            playerAAvatar = in.readString();
            playerBAvatar = in.readString();
            playRole = in.readInt();
            chorusRuleId = in.readLong();
            // The presence byte keeps null apart from an empty list. When it is 1, readList fills
            // a fresh ArrayList, so a written empty list comes back empty, not null.
            if (in.readByte() != 0) {
                playList = new ArrayList<>();
                in.readList(playList, Integer.class.getClassLoader());
            }
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(inviteUserName);
            dest.writeString(playerAAvatar);
            dest.writeString(playerBAvatar);
            dest.writeInt(playRole);
            dest.writeLong(chorusRuleId);
            // Written before the list so the reader knows whether a list follows. writeList writes
            // each Integer as a tagged value that readList decodes.
            dest.writeByte((byte) (playList != null ? 1 : 0));
            if (playList != null) {
                dest.writeList(playList);
            }
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<ChorusInfo> CREATOR = new Creator<ChorusInfo>() {
            @Override
            public ChorusInfo createFromParcel(Parcel in) {
                return new ChorusInfo(in);
            }

            @Override
            public ChorusInfo[] newArray(int size) {
                return new ChorusInfo[size];
            }
        };
    }

    /**
     * The score of a take: whether the song is scored (it has notes), the total (each sentence
     * gives up to 100), the grade, the sentences sung against the lyric's, the notes sung and the
     * score of each sentence while recording.
     */
    public static class ScoreModel implements Parcelable {
        private boolean needScore;
        private int score;
        private int grade;
        private int userSentences;
        private int lyricSentences;
        private SMNoteInfo noteInfo;
        /** Kept while recording only (not in a draft nor an Intent). */
        private transient SparseArray<Integer> sentenceScore;

        public ScoreModel() {
        }

        public boolean isNeedScore() {
            return needScore;
        }

        public void setNeedScore(boolean needScore) {
            this.needScore = needScore;
        }

        public int getScore() {
            return score;
        }

        public void setScore(int score) {
            this.score = score;
        }

        /** The best total the song allows: 100 for each of its sentences. */
        public int getMaxScore() {
            // Plain int arithmetic. For example, 12 lyric sentences give 1200, and a song with 0
            // sentences gives 0.
            return lyricSentences * 100;
        }

        public int getGrade() {
            return grade;
        }

        public void setGrade(int grade) {
            this.grade = grade;
        }

        public int getUserSentences() {
            return userSentences;
        }

        public void setUserSentences(int userSentences) {
            this.userSentences = userSentences;
        }

        public int getLyricSentences() {
            return lyricSentences;
        }

        public void setLyricSentences(int lyricSentences) {
            this.lyricSentences = lyricSentences;
        }

        public SMNoteInfo getNoteInfo() {
            return noteInfo;
        }

        public void setNoteInfo(SMNoteInfo noteInfo) {
            this.noteInfo = noteInfo;
        }

        public SparseArray<Integer> getSentenceScore() {
            return sentenceScore;
        }

        public void setSentenceScore(SparseArray<Integer> sentenceScore) {
            this.sentenceScore = sentenceScore;
        }

        /**
         * sentenceScore is neither written nor read. After the take crosses to another page in a
         * Parcel, getSentenceScore returns null until something sets it again.
         */
        protected ScoreModel(Parcel in) {
            needScore = in.readByte() != 0;
            score = in.readInt();
            grade = in.readInt();
            userSentences = in.readInt();
            lyricSentences = in.readInt();
            noteInfo = in.readParcelable(SMNoteInfo.class.getClassLoader());
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Order: the needScore byte, four ints (score, grade, user sentences, lyric
            // sentences), then the note info, matching the constructor above.
            dest.writeByte((byte) (needScore ? 1 : 0));
            dest.writeInt(score);
            dest.writeInt(grade);
            dest.writeInt(userSentences);
            dest.writeInt(lyricSentences);
            dest.writeParcelable(noteInfo, flags);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<ScoreModel> CREATOR = new Creator<ScoreModel>() {
            @Override
            public ScoreModel createFromParcel(Parcel in) {
                return new ScoreModel(in);
            }

            @Override
            public ScoreModel[] newArray(int size) {
                return new ScoreModel[size];
            }
        };
    }

    /**
     * The video of a take: its file, its rotation (degrees), the camera's resolution ("WxH"), the
     * filter and beauty used, the size and bit rate it is encoded at, and its ratio (0 is 9:16, 1 is
     * 1:1, 2 and 3 the duet layouts).
     */
    public static class VideoInfo implements Parcelable {
        private String originVideoOutputPath;
        private int videoRotate;
        private String cameraResolution;
        private RecordFilterBean filter;
        private RecordFilterBean beauty;
        /**
         * The defaults give a square 480 by 480 output, which agrees with the default ratio 1, the
         * 1:1 layout. Callers that pick another ratio set the size and bit rate with it.
         */
        private int encodeOutputWidth = 480;
        private int encodeOutputHeight = 480;
        private int bitRate = 524288;
        private int ratio = 1;

        public VideoInfo() {
        }

        public String getOriginVideoOutputPath() {
            return originVideoOutputPath;
        }

        public int getVideoRotate() {
            return videoRotate;
        }

        public String getCameraResolution() {
            return cameraResolution;
        }

        public void setCameraResolution(String cameraResolution) {
            this.cameraResolution = cameraResolution;
        }

        public RecordFilterBean getFilter() {
            return filter;
        }

        public void setFilter(RecordFilterBean filter) {
            this.filter = filter;
        }

        public RecordFilterBean getBeauty() {
            return beauty;
        }

        public void setBeauty(RecordFilterBean beauty) {
            this.beauty = beauty;
        }

        public int getEncodeOutputWidth() {
            return encodeOutputWidth;
        }

        public void setEncodeOutputWidth(int encodeOutputWidth) {
            this.encodeOutputWidth = encodeOutputWidth;
        }

        public int getEncodeOutputHeight() {
            return encodeOutputHeight;
        }

        public void setEncodeOutputHeight(int encodeOutputHeight) {
            this.encodeOutputHeight = encodeOutputHeight;
        }

        public int getBitRate() {
            return bitRate;
        }

        public void setBitRate(int bitRate) {
            this.bitRate = bitRate;
        }

        public int getRatio() {
            return ratio;
        }

        public void setRatio(int ratio) {
            this.ratio = ratio;
        }

        protected VideoInfo(Parcel in) {
            originVideoOutputPath = in.readString();
            videoRotate = in.readInt();
            cameraResolution = in.readString();
            // filter and beauty travel by Java serialization and are cast back to
            // RecordFilterBean. A null written here reads back as null.
            filter = (RecordFilterBean) in.readSerializable();
            beauty = (RecordFilterBean) in.readSerializable();
            encodeOutputWidth = in.readInt();
            encodeOutputHeight = in.readInt();
            bitRate = in.readInt();
            ratio = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Must mirror the Parcel constructor above: path, rotation, resolution, the two
            // serialized beans, width, height, bit rate, then ratio.
            dest.writeString(originVideoOutputPath);
            dest.writeInt(videoRotate);
            dest.writeString(cameraResolution);
            dest.writeSerializable(filter);
            dest.writeSerializable(beauty);
            dest.writeInt(encodeOutputWidth);
            dest.writeInt(encodeOutputHeight);
            dest.writeInt(bitRate);
            dest.writeInt(ratio);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<VideoInfo> CREATOR = new Creator<VideoInfo>() {
            @Override
            public VideoInfo createFromParcel(Parcel in) {
                return new VideoInfo(in);
            }

            @Override
            public VideoInfo[] newArray(int size) {
                return new VideoInfo[size];
            }
        };
    }

    /** What the singer wrote about the recording. */
    public static class RecordEditInfo implements Parcelable {
        private String desc;

        public RecordEditInfo() {
        }

        public String getDesc() {
            return desc;
        }

        protected RecordEditInfo(Parcel in) {
            // The only field, read as the one string that writeToParcel writes.
            desc = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(desc);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<RecordEditInfo> CREATOR = new Creator<RecordEditInfo>() {
            @Override
            public RecordEditInfo createFromParcel(Parcel in) {
                return new RecordEditInfo(in);
            }

            @Override
            public RecordEditInfo[] newArray(int size) {
                return new RecordEditInfo[size];
            }
        };
    }
}
