package com.lorrenia.quasato.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity (event) that a recording takes part in: its record in the activity, if any. The
 * contest's share page (share/SuperStarSongActivity) takes it as a parcel.
 */
public class RecordingActivityBean implements Parcelable {

    public ActivityRecord activityRecord;

    public RecordingActivityBean() {
    }

    protected RecordingActivityBean(Parcel in) {
        activityRecord = in.readInt() == 1 ? new ActivityRecord(in) : null;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(activityRecord == null ? 0 : 1);
        if (activityRecord != null) {
            activityRecord.write(dest);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<RecordingActivityBean> CREATOR = new Creator<RecordingActivityBean>() {
        @Override
        public RecordingActivityBean createFromParcel(Parcel in) {
            return new RecordingActivityBean(in);
        }

        @Override
        public RecordingActivityBean[] newArray(int size) {
            return new RecordingActivityBean[size];
        }
    };

    /**
     * The recording's entry in an activity; type 0 is no activity, type 1 a contest with awards.
     * Its title, description, picture, the info shown with the share (HTML) and the awards.
     */
    public static class ActivityRecord {
        public int activityType;
        public String title;
        public String desc;
        public String imgUrl;
        public String info;
        public List<Award> awards;

        public ActivityRecord() {
        }

        ActivityRecord(Parcel in) {
            activityType = in.readInt();
            title = in.readString();
            desc = in.readString();
            imgUrl = in.readString();
            info = in.readString();
            int count = in.readInt();
            if (count >= 0) {
                awards = new ArrayList<>();
                for (int i = 0; i < count; i++) {
                    Award award = new Award();
                    award.imgUrl = in.readString();
                    award.text = in.readString();
                    awards.add(award);
                }
            }
        }

        void write(Parcel dest) {
            dest.writeInt(activityType);
            dest.writeString(title);
            dest.writeString(desc);
            dest.writeString(imgUrl);
            dest.writeString(info);
            dest.writeInt(awards == null ? -1 : awards.size());
            if (awards != null) {
                for (Award award : awards) {
                    dest.writeString(award.imgUrl);
                    dest.writeString(award.text);
                }
            }
        }
    }

    /** An award of a contest: its picture and text. */
    public static class Award {
        public String imgUrl;
        public String text;
    }
}
