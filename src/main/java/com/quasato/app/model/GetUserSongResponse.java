package com.quasato.app.model;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.lorrenia.quasato.utils.FileDeleter;
import com.lorrenia.quasato.utils.FilePathUtils;

import java.io.File;

/**
 * The files of a song to sing to, as the song download gives them: the accompaniment
 * (instrumental, ".data" when encrypted), the guide vocal, the lyrics and the pitch (midi) file,
 * named relative to the song cache folder, and the bit rate recommended for recording. After the
 * files are checked and processed the paths of the decoded and resampled tracks are kept too.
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
