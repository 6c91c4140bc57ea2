/*
 * Mutable per-room record of logging timestamps and once-only flags, read and updated by
 * PartyLogReporter, that can be written to and rebuilt from a Parcel. The Parcel constructor must
 * read fields in exactly the order writeToParcel writes them: logRecord, then the longs and flag
 * bytes, then connectStatus. reconnecting and extraParams are not in the parcel, so a copy rebuilt
 * from it holds false and null there.
 */
package com.lorrenia.ktvlib.settings;

import android.os.Parcel;
import android.os.Parcelable;

import com.lorrenia.framework.log.LogBypassBean;
import com.lorrenia.framework.log.model.LogRecordBean;

public class RoomLogState implements Parcelable {
    public LogRecordBean logRecord;  //访问派对数据

    public long startTime = 0; //启动时间
    public long endTime = 0; //结束时间
    public boolean visitLogged = false; //是否发送过访问埋点
    public boolean leaveLogged = false; //是否发送过离开埋点
    public long loginStartTime = 0;   //登录开始时间
    public long loginSuccessTime = 0; //登录成功时间
    public long joinStartTime = 0; //开始加入派对时间
    /**
     * Time the room went online; PartyLogReporter reports it as an offset from startTime.
     */
    public long onlineTime = 0;
    public boolean fromBackground = false;

    public boolean finished = false;

    public int connectStatus = 0;

    /** Whether the gateway is being connected again after it was lost. */
    public boolean reconnecting = false;

    public RoomLogState() {
    }

    protected RoomLogState(Parcel in) {
        logRecord = in.readParcelable(LogRecordBean.class.getClassLoader());
        startTime = in.readLong();
        endTime = in.readLong();
        // Booleans travel as one byte, 1 or 0, and any non-zero byte reads back as true.
        visitLogged = in.readByte() != 0;
        leaveLogged = in.readByte() != 0;
        loginStartTime = in.readLong();
        loginSuccessTime = in.readLong();
        joinStartTime = in.readLong();
        onlineTime = in.readLong();
        fromBackground = in.readByte() != 0;
        finished = in.readByte() != 0;
        connectStatus = in.readInt();
    }

    /**
     * Rebuilds instances through the Parcel constructor.
     */
    public static final Creator<RoomLogState> CREATOR = new Creator<RoomLogState>() {
        @Override
        public RoomLogState createFromParcel(Parcel in) {
            return new RoomLogState(in);
        }

        @Override
        public RoomLogState[] newArray(int size) {
            return new RoomLogState[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // logRecord is written first, matching the first read in the Parcel constructor.
        dest.writeParcelable(logRecord, flags);
        dest.writeLong(startTime);
        dest.writeLong(endTime);
        dest.writeByte((byte) (visitLogged ? 1 : 0));
        dest.writeByte((byte) (leaveLogged ? 1 : 0));
        dest.writeLong(loginStartTime);
        dest.writeLong(loginSuccessTime);
        dest.writeLong(joinStartTime);
        dest.writeLong(onlineTime);
        dest.writeByte((byte) (fromBackground ? 1 : 0));
        dest.writeByte((byte) (finished ? 1 : 0));
        dest.writeInt(connectStatus);
    }

    /**
     * Optional extras that PartyLogReporter copies into the leave event through fillMap when
     * present.
     */
    public LogBypassBean extraParams;

}
