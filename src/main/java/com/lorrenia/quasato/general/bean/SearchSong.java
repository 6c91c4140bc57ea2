package com.lorrenia.quasato.general.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A song in search results, with its place in the result list (page, position) for the logs.
 */
public class SearchSong extends SongBean {

    /** the server's tracking info for this result */
    public String rInfo;

    public int page;

    public int pos;

    public boolean ktvFrom;

    public boolean recommend;

    public boolean withSuggest;

    /** Whether the song is already in the room's song list, and its add state (2: added). */
    public boolean added;

    public int addState;

    public SearchSong() {
    }

    protected SearchSong(Parcel in) {
        super(in);
        rInfo = in.readString();
        page = in.readInt();
        pos = in.readInt();
        ktvFrom = in.readByte() != 0;
        recommend = in.readByte() != 0;
        withSuggest = in.readByte() != 0;
        added = in.readByte() != 0;
        addState = in.readInt();
        show = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(rInfo);
        dest.writeInt(page);
        dest.writeInt(pos);
        dest.writeByte((byte) (ktvFrom ? 1 : 0));
        dest.writeByte((byte) (recommend ? 1 : 0));
        dest.writeByte((byte) (withSuggest ? 1 : 0));
        dest.writeByte((byte) (added ? 1 : 0));
        dest.writeInt(addState);
        dest.writeByte((byte) (show ? 1 : 0));
    }

    public static final Parcelable.Creator<SearchSong> CREATOR = new Parcelable.Creator<SearchSong>() {
        @Override
        public SearchSong createFromParcel(Parcel in) {
            return new SearchSong(in);
        }

        @Override
        public SearchSong[] newArray(int size) {
            return new SearchSong[size];
        }
    };

    /** The result was reported as shown. */
    public boolean show;

    public boolean isShow() {
        return show;
    }

    public void setShow(boolean show) {
        this.show = show;
    }

    /** The result's place for the logs: its position in its page. */
    public int getIndex() {
        return pos;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getPos() {
        return pos;
    }

    public void setPos(int pos) {
        this.pos = pos;
    }

    public void setAdded(boolean added) {
        this.added = added;
    }

    public void setAddState(int addState) {
        this.addState = addState;
    }

    public void setKtvFrom(boolean ktvFrom) {
        this.ktvFrom = ktvFrom;
    }

    public boolean isRecommend() {
        return recommend;
    }

    public void setRecommend(boolean recommend) {
        this.recommend = recommend;
    }

    public boolean isWithSuggest() {
        return withSuggest;
    }

    public void setWithSuggest(boolean withSuggest) {
        this.withSuggest = withSuggest;
    }
}
