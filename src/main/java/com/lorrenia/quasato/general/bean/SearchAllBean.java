/*
 * Bundles the results of a search so they can cross a Parcel. writeToParcel sends the best match
 * and each of the seven lists through Java serialization, then the three tab flags as bytes, and
 * the Parcel constructor reads them back in that same order. The has checks count a null list and
 * an empty one alike, so a caller can test a section before drawing it without its own null check.
 */
package com.lorrenia.quasato.general.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The "all" tab of a search: the best match and each kind of result, the recommendations shown when
 * nothing matched, and which extra tabs to show.
 */
public class SearchAllBean implements Parcelable {

    /**
     * The one result the server ranks first.
     */
    public static class Best implements Serializable {
        public SearchSong song;
    }

    public Best best;
    public List<SearchSong> songs;
    public List<SearchArtist> artists;
    public List<SearchTag> tags;
    public List<TopicModel> topics;
    public List<SearchUser> users;
    public List<SearchArtist> recArtists;
    public List<SearchSong> recSongs;
    public boolean showTagTab;
    public boolean showPostTab;
    public boolean showTabTopic;

    public SearchAllBean() {
    }

    /**
     * readSerializable returns a plain Serializable, so each cast to a typed list cannot be
     * checked.
     */
    @SuppressWarnings("unchecked")
    protected SearchAllBean(Parcel in) {
        // Reads must mirror writeToParcel exactly: best, then songs, artists, tags, topics, users,
        // recArtists, recSongs, then the three flags. A swap here hands one list's data to another
        // field.
        best = (Best) in.readSerializable();
        songs = (List<SearchSong>) in.readSerializable();
        artists = (List<SearchArtist>) in.readSerializable();
        tags = (List<SearchTag>) in.readSerializable();
        topics = (List<TopicModel>) in.readSerializable();
        users = (List<SearchUser>) in.readSerializable();
        recArtists = (List<SearchArtist>) in.readSerializable();
        recSongs = (List<SearchSong>) in.readSerializable();
        // Any nonzero byte reads as true, matching the 1 or 0 written for each flag.
        showTagTab = in.readByte() != 0;
        showPostTab = in.readByte() != 0;
        showTabTopic = in.readByte() != 0;
    }

    /**
     * writeSerializable takes a Serializable, which the List interface is not, so each list is
     * copied into an ArrayList. Null stays null, so a missing list reads back as null rather than
     * empty.
     */
    private static <T> ArrayList<T> copy(List<T> list) {
        return list == null ? null : new ArrayList<>(list);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(best);
        dest.writeSerializable(copy(songs));
        dest.writeSerializable(copy(artists));
        dest.writeSerializable(copy(tags));
        dest.writeSerializable(copy(topics));
        dest.writeSerializable(copy(users));
        dest.writeSerializable(copy(recArtists));
        dest.writeSerializable(copy(recSongs));
        dest.writeByte((byte) (showTagTab ? 1 : 0));
        dest.writeByte((byte) (showPostTab ? 1 : 0));
        dest.writeByte((byte) (showTabTopic ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * For example, a null songs list and an empty one both make hasSongs return false.
     */
    private static boolean has(List<?> list) {
        return list != null && !list.isEmpty();
    }

    public boolean hasBest() {
        return best != null;
    }

    public boolean hasSongs() {
        return has(songs);
    }

    public boolean hasSingers() {
        return has(artists);
    }

    public boolean hasTags() {
        return has(tags);
    }

    public boolean hasTopic() {
        return has(topics);
    }

    public boolean hasUsers() {
        return has(users);
    }

    public boolean hasRecSingers() {
        return has(recArtists);
    }

    public boolean hasRecSongs() {
        return has(recSongs);
    }

    public boolean isShowTagTab() {
        return showTagTab;
    }

    public boolean isShowPostTab() {
        return showPostTab;
    }

    public boolean isShowTabTopic() {
        return showTabTopic;
    }

    public static final Creator<SearchAllBean> CREATOR = new Creator<SearchAllBean>() {
        @Override
        public SearchAllBean createFromParcel(Parcel in) {
            return new SearchAllBean(in);
        }

        @Override
        public SearchAllBean[] newArray(int size) {
            return new SearchAllBean[size];
        }
    };
}
