package com.lorrenia.quasato.bean;

import com.google.gson.annotations.SerializedName;

import java.util.Locale;

/**
 * A singer as the artist lists show it. Artists sort by their first letter (a letter A-Z, or "#"
 * for any other first character), then by name.
 */
public class Artist implements Comparable<Artist> {

    @SerializedName("id")
    public String id;

    @SerializedName("artist_id")
    public String artistId;

    @SerializedName("name")
    public String name;

    @SerializedName("profile_image")
    public String profileImage;

    @SerializedName("is_artist")
    public boolean isArtist;

    /** Whether this artist heads its letter's section; set by the lists, not sent by the server. */
    public transient boolean showTag;

    /** "A".."Z" from the first character of the name, "#" for anything else or no name. */
    public String getFirstLetter() {
        if (name == null || name.trim().isEmpty()) {
            return "#";
        }
        String first = name.trim().substring(0, 1).toUpperCase(Locale.US);
        char c = first.charAt(0);
        return c >= 'A' && c <= 'Z' ? first : "#";
    }

    @Override
    public int compareTo(Artist other) {
        String mine = getFirstLetter();
        String theirs = other.getFirstLetter();
        // "#" goes after every letter.
        if (!mine.equals(theirs)) {
            if (mine.equals("#")) return 1;
            if (theirs.equals("#")) return -1;
            return mine.compareTo(theirs);
        }
        String a = name == null ? "" : name;
        String b = other.name == null ? "" : other.name;
        return a.compareToIgnoreCase(b);
    }
}
