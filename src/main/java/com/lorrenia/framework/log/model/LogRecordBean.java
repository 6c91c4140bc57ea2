/*
 * Holds one exposure log record: a page name, a source name and a position. The obtain factories
 * default the position to 0 and can copy both names from a LogSource. The Parcelable methods let a
 * record be passed between Android components, and writeToParcel and the Parcel constructor must
 * keep the same field order.
 */
package com.lorrenia.framework.log.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.lorrenia.framework.log.source.LogSource;

/**
 * 曝光日志数据包装.
 */
public class LogRecordBean implements Parcelable {
    private String page;
    private String source;
    private int    position;

    public LogRecordBean(String page, String source, int position) {
        this.page = page;
        this.source = source;
        this.position = position;
    }

    public String getPage() {
        return page;
    }

    public String getSource() {
        return source;
    }

    public int getPosition() {
        return position;
    }

    public static LogRecordBean obtain(LogSource logSource) {
        return obtain(logSource, 0);
    }


    public static LogRecordBean obtain(LogSource logSource, int position) {
        // Takes the page from getPageName, not getCurrentPageName; a null logSource throws
        // NullPointerException here.
        return obtain(logSource.getPageName(), logSource.getSourceName(), position);
    }

    public static LogRecordBean obtain(String page, String source) {
        return obtain(page, source, 0);
    }



    public static LogRecordBean obtain(String page, String source, int position) {
        return new LogRecordBean(page, source, position);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order page, source, position must match the reads in LogRecordBean(Parcel); swapping
        // the two strings would silently exchange page and source.
        dest.writeString(this.page);
        dest.writeString(this.source);
        dest.writeInt(this.position);
    }

    protected LogRecordBean(Parcel in) {
        this.page = in.readString();
        this.source = in.readString();
        this.position = in.readInt();
    }

    public static final Creator<LogRecordBean> CREATOR = new Creator<LogRecordBean>() {
        @Override
        public LogRecordBean createFromParcel(Parcel source) {
            return new LogRecordBean(source);
        }

        @Override
        public LogRecordBean[] newArray(int size) {
            return new LogRecordBean[size];
        }
    };
}
