package com.lorrenia.quasato.general.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A page of a user's photo album: its photos, the album's total and the cursor of the next page
 * (empty when there is none).
 */
public class UserAlbum implements Serializable {

    @SerializedName("total_num")
    public int totalNum;

    @SerializedName("callback")
    public String callback;

    @SerializedName("photos")
    public List<UserAlbumPhoto> photos = new ArrayList<>();

    public boolean hasPhotos() {
        return photos != null && !photos.isEmpty();
    }

    /**
     * One photo. A photo taken on this device has no server id (a negative one) and its local
     * address until its upload is done.
     */
    public static class UserAlbumPhoto implements Serializable {

        @SerializedName("photo_id")
        public long photoId = -1;

        @SerializedName("url")
        public String cloudUrl;

        @SerializedName("local_uri")
        public String localUri;

        /** Where the photo stands in the list that shows it (set by that list). */
        public String albumId;

        /** The picked file's path, for a photo that is still to be uploaded. */
        public String localPath;

        /** False from picking a photo until its upload is done. */
        public boolean uploaded = true;

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof UserAlbumPhoto)) {
                return false;
            }
            UserAlbumPhoto other = (UserAlbumPhoto) o;
            if (photoId >= 0 || other.photoId >= 0) {
                return photoId == other.photoId;
            }
            return localUri != null && localUri.equals(other.localUri);
        }

        @Override
        public int hashCode() {
            return photoId >= 0 ? Long.valueOf(photoId).hashCode() : (localUri == null ? 0 : localUri.hashCode());
        }
    }
}
