package com.quasato.app.model;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.lorrenia.quasato.audio.SMKeyChange;
import com.lorrenia.quasato.general.recorder.performance.LyricInfo;
import com.lorrenia.quasato.general.recorder.performance.PerformanceNote;
import com.lorrenia.quasato.utils.FileDeleter;
import com.lorrenia.quasato.utils.FilePathUtils;
import com.lorrenia.recorderinterfacelib.model.SongRecordInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The files of a song to sing to, as the song download gives them: the accompaniment
 * (instrumental, ".data" when encrypted), the guide vocal, the lyrics and the pitch (midi) file,
 * named relative to the song cache folder, and the bit rate recommended for recording. After the
 * files are checked and processed the paths of the decoded and resampled tracks are kept too.
 * It also tells how the song is sung: its duet rule and the singer of each lyric line (1: A, 2: B,
 * 3: both), its key changes, whether it is free style (no lyric to follow), which vocal tools the
 * recorder offers for it, and the accompaniment's loudness.
 */
public class GetUserSongResponse {

    @SerializedName("instrumental_file_name")
    private String instrumental_FileName;

    @SerializedName("guide_vocal_file_name")
    private String guide_vocal_FileName;

    @SerializedName("lyrics_file_name")
    private String lyrics_FileName;

    @SerializedName("midi_file_name")
    private String midi_FileName;

    @SerializedName("recommend_bit_rate")
    private int recommend_bit_rate;

    @SerializedName("decoded_instrumental_path")
    private String decodedInstrumentalPath;

    @SerializedName("resampled_instrumental_path")
    private String resampledInstrumentalPath;

    @SerializedName("decoded_vocal_path")
    private String decodedVocalPath;

    @SerializedName("resampled_vocal_path")
    private String resampledVocalPath;

    @SerializedName("chorus_rule_id")
    private long chorusRuleId;

    @SerializedName("player_list")
    private List<Integer> playerList;

    @SerializedName("key_changes")
    private ArrayList<SMKeyChange> keyChanges;

    @SerializedName("is_free_style")
    private boolean freeStyle;

    @SerializedName("distortion_tool_enable")
    private boolean distortionToolEnable;

    @SerializedName("noise_reduction_enable")
    private boolean noiseReductionEnable;

    @SerializedName("instrumental")
    private Instrumental instrumental;

    /** The song that these files are of: the client notes it, the server does not send it. */
    @SerializedName("song_id")
    private String songId;

    @SerializedName("cover_image")
    private String coverImage;

    @SerializedName("artist")
    private String artist;

    public String getCoverImage() {
        return coverImage;
    }

    public String getArtist() {
        return artist;
    }

    public String getSongId() {
        return songId;
    }

    public void setSongId(String songId) {
        this.songId = songId;
    }

    /** What the server measured of the accompaniment. */
    public static class Instrumental {

        @SerializedName("loudness_params")
        private SongRecordInfo.AudioLoudnessParams loudnessParams;

        public SongRecordInfo.AudioLoudnessParams getLoudnessParams() {
            return loudnessParams;
        }
    }

    /** Null for empty or unreadable text. */
    public static GetUserSongResponse fromJsonString(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return new Gson().fromJson(json, GetUserSongResponse.class);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public String toJsonString() {
        return new Gson().toJson(this);
    }

    public String getInstrumental_FileName() {
        return instrumental_FileName;
    }

    public String getGuide_vocal_FileName() {
        return guide_vocal_FileName;
    }

    public String getLyrics_FileName() {
        return lyrics_FileName;
    }

    public int getRecommend_bit_rate() {
        return recommend_bit_rate;
    }

    public String getDecodedInstrumentalPath() {
        return decodedInstrumentalPath;
    }

    public void setDecodedInstrumentalPath(String decodedInstrumentalPath) {
        this.decodedInstrumentalPath = decodedInstrumentalPath;
    }

    public String getResampledInstrumentalPath() {
        return resampledInstrumentalPath;
    }

    public void setResampledInstrumentalPath(String resampledInstrumentalPath) {
        this.resampledInstrumentalPath = resampledInstrumentalPath;
    }

    public String getDecodedVocalPath() {
        return decodedVocalPath;
    }

    public void setDecodedVocalPath(String decodedVocalPath) {
        this.decodedVocalPath = decodedVocalPath;
    }

    public String getResampledVocalPath() {
        return resampledVocalPath;
    }

    public void setResampledVocalPath(String resampledVocalPath) {
        this.resampledVocalPath = resampledVocalPath;
    }

    public long getChorusRuleId() {
        return chorusRuleId;
    }

    public List<Integer> getPlayerList() {
        return playerList;
    }

    public ArrayList<SMKeyChange> getSMKeyChanges() {
        return keyChanges;
    }

    public boolean isFreeStyle() {
        return freeStyle;
    }

    public boolean isDistortionToolEnable() {
        return distortionToolEnable;
    }

    public boolean isNoiseReductionEnable() {
        return noiseReductionEnable;
    }

    public Instrumental getInstrumental() {
        return instrumental;
    }

    /** The pitch notes of the downloaded midi file; null without a readable one. */
    public List<PerformanceNote> getNotes(Context context) {
        return PerformanceNote.fromMidiFile(getMidiPath(context));
    }

    /** The downloaded lyrics with the singer of each line; null when there are none. */
    public LyricInfo getLyricInfo(Context context) {
        LyricInfo info = LyricInfo.fromFile(getLyricPath(context));
        if (info != null) {
            info.players = playerList;
        }
        return info;
    }

    /** The downloaded accompaniment; "" when the song has none. */
    public String getInstrumentalPath(Context context) {
        return inCache(context, instrumental_FileName);
    }

    public String getInstrumentalDecodePath(Context context) {
        return orEmpty(decodedInstrumentalPath);
    }

    public String getInstrumentalResamplePath(Context context) {
        return orEmpty(resampledInstrumentalPath);
    }

    /** The downloaded guide vocal; "" when the song has none. */
    public String getVocalPath(Context context) {
        return inCache(context, guide_vocal_FileName);
    }

    public String getVocalDecodePath(Context context) {
        return orEmpty(decodedVocalPath);
    }

    public String getVocalResamplePath(Context context) {
        return orEmpty(resampledVocalPath);
    }

    public String getMidiPath(Context context) {
        return inCache(context, midi_FileName);
    }

    /** The lyrics file; "" unless it was downloaded and is not empty. */
    public String getLyricPath(Context context) {
        String path = inCache(context, lyrics_FileName);
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        File file = new File(path);
        return file.isFile() && file.length() > 0 ? path : "";
    }

    public void deleteLyricFile(Context context) {
        delete(inCache(context, lyrics_FileName));
    }

    public void deleteVocalFile(Context context) {
        delete(inCache(context, guide_vocal_FileName));
    }

    public void deleteInstrumentalFile(Context context) {
        delete(inCache(context, instrumental_FileName));
    }

    /** Deletes a decrypted copy, named relative to the processing folder. */
    public void deleteDecryptFile(Context context, String name) {
        if (!TextUtils.isEmpty(name)) {
            delete(FileDeleter.getTargetDir(context) + File.separator + name);
        }
    }

    /** Forgets the processed guide vocal, so that the song is sung without a guide. */
    public void resetVocalPath() {
        decodedVocalPath = "";
        resampledVocalPath = "";
    }

    private static String inCache(Context context, String name) {
        if (TextUtils.isEmpty(name)) {
            return "";
        }
        return FilePathUtils.getSongCacheDir(context) + File.separator + name;
    }

    private static String orEmpty(String path) {
        return path == null ? "" : path;
    }

    private static void delete(String path) {
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            if (file.exists()) {
                file.delete();
            }
        }
    }
}
