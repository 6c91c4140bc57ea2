package com.lorrenia.quasato.live.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import com.lorrenia.framework.utils.JsonUtils;
import com.lorrenia.quasato.user.model.UserModel;

/**
 * A live room: who broadcasts it, its id, name and cover photo, and its place in a list; the
 * room's stream (its engine type, the host's peer info, the room's gateway address and group),
 * what the room allows (calls, PK), and, while the user watches it, the watch's own figures (when
 * the room was entered and how, when the stream started, connected and ended, its buffering),
 * which the room's logs report. A room is handed to the live room as a Parcelable, without the
 * watch's figures.
 */
public class LiveModel implements Parcelable {
    @SerializedName("live_id")
    public String live_id;

    @SerializedName("name")
    public String name;

    @SerializedName("live_photo")
    public String live_photo;

    @SerializedName("creator")
    public UserModel creator;

    @SerializedName("index")
    public int index;

    @SerializedName("room_id")
    public long roomId;

    /** The streaming engine of the live: "zego", "zego_hybrid", "zorro", "3T" or "kax". */
    @SerializedName("stream_type")
    public String stream_type;

    /** The engine of calls with the host, where it is not the live's own. */
    @SerializedName("rtc_type")
    public String rtc_type;

    @SerializedName("creator_peer_info")
    public String creatorPeerInfo;

    /** The room gateway's "ip:port". */
    @SerializedName("room_addr")
    public String room_addr;

    @SerializedName("room_group")
    public String room_group;

    @SerializedName("push_url")
    public String pushURL;

    /** The streams that the live is published on. */
    @SerializedName("stream_info")
    public List<StreamInfoModel> stream_info;

    @SerializedName("is_follow")
    public boolean isFollow;

    /** 2 where viewers may call the host. */
    @SerializedName("call_limit")
    public int call_limit;

    /** 1 where the host takes no PK. */
    @SerializedName("pk_limit")
    public int pkLimit;

    @SerializedName("live_pk_stream_switch")
    public int livePkStreamSwitch;

    @SerializedName("online_users")
    public int online_users;

    /** 2 for a live shown in the hall's preview grid. */
    @SerializedName("show_path")
    public int showPath;

    /** A random PK's start and end and the server's clock, in seconds. */
    @SerializedName("random_pk_start_time")
    public long randomPkStartTime;

    @SerializedName("random_pk_end_time")
    public long randomPkEndTime;

    @SerializedName("server_time")
    public long serverTime;

    public LiveHallGuardianBean guardian;

    /** What a live list's card shows besides: the host's country or place, the cover's frame, the live's label and badges. */
    @SerializedName("country")
    public String country;

    @SerializedName("location_label")
    public String lactionLabel;

    @SerializedName("border_image_url")
    public String border_image_url;

    @SerializedName("label")
    public String label;

    @SerializedName("live_icons")
    public List<LiveIcon> liveIcons;

    /** The list's log source of this live. */
    @SerializedName("r_info")
    public String rInfo;

    /** A list card that is a link (1) rather than a live: its link opens in place of the room. */
    @SerializedName("is_lakh")
    public int is_lakh;

    @SerializedName("deep_link")
    public String deep_link;

    /** Whether its card was logged as shown. */
    public transient boolean isShow;

    public transient long pay_star_count;
    public transient long free_star_count;
    public transient int gift_count;
    public transient int comment_count;

    /** How the room was entered (the room's paths 1 to 7) and when, -1 before. */
    public transient int sourceType;
    public transient long enter_room_start_time = -1;
    public transient long live_stream_start_time = -1;
    public transient long live_stream_connected_time = -1;
    public transient long live_stream_end_time = -1;
    /** The time that the stream buffered, and the bitrate and delay that the bandwidth monitor measured. */
    public transient long buffer;
    public transient long bitrate_avg;
    public transient long delayMs_avg;
    public transient String result;
    public transient int end_type;
    public transient boolean isWatchResultRecord;

    public LiveModel() {
    }

    protected LiveModel(Parcel in) {
        live_id = in.readString();
        name = in.readString();
        live_photo = in.readString();
        creator = in.readParcelable(UserModel.class.getClassLoader());
        index = in.readInt();
        roomId = in.readLong();
        stream_type = in.readString();
        rtc_type = in.readString();
        creatorPeerInfo = in.readString();
        room_addr = in.readString();
        room_group = in.readString();
        pushURL = in.readString();
        stream_info = in.createTypedArrayList(StreamInfoModel.CREATOR);
        isFollow = in.readByte() != 0;
        call_limit = in.readInt();
        pkLimit = in.readInt();
        livePkStreamSwitch = in.readInt();
        online_users = in.readInt();
        showPath = in.readInt();
        randomPkStartTime = in.readLong();
        randomPkEndTime = in.readLong();
        serverTime = in.readLong();
        guardian = JsonUtils.fromJson(in.readString(), LiveHallGuardianBean.class);
        country = in.readString();
        lactionLabel = in.readString();
        border_image_url = in.readString();
        label = in.readString();
        rInfo = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(live_id);
        dest.writeString(name);
        dest.writeString(live_photo);
        dest.writeParcelable(creator, flags);
        dest.writeInt(index);
        dest.writeLong(roomId);
        dest.writeString(stream_type);
        dest.writeString(rtc_type);
        dest.writeString(creatorPeerInfo);
        dest.writeString(room_addr);
        dest.writeString(room_group);
        dest.writeString(pushURL);
        dest.writeTypedList(stream_info);
        dest.writeByte((byte) (isFollow ? 1 : 0));
        dest.writeInt(call_limit);
        dest.writeInt(pkLimit);
        dest.writeInt(livePkStreamSwitch);
        dest.writeInt(online_users);
        dest.writeInt(showPath);
        dest.writeLong(randomPkStartTime);
        dest.writeLong(randomPkEndTime);
        dest.writeLong(serverTime);
        dest.writeString(JsonUtils.toJson(guardian));
        dest.writeString(country);
        dest.writeString(lactionLabel);
        dest.writeString(border_image_url);
        dest.writeString(label);
        dest.writeString(rInfo);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<LiveModel> CREATOR = new Creator<LiveModel>() {
        @Override
        public LiveModel createFromParcel(Parcel in) {
            return new LiveModel(in);
        }

        @Override
        public LiveModel[] newArray(int size) {
            return new LiveModel[size];
        }
    };

    /** The room is entered anew by path [type]: the watch's figures start from now. */
    public void recordEnterRoomTime(int type) {
        sourceType = type;
        enter_room_start_time = System.currentTimeMillis();
    }

    /** Forgets the last watch's figures, so that the next watch reports its own. */
    public void resetLiveStaticData() {
        live_stream_start_time = -1;
        live_stream_connected_time = -1;
        live_stream_end_time = -1;
        buffer = 0;
        bitrate_avg = 0;
        delayMs_avg = 0;
        result = null;
        end_type = 0;
        isWatchResultRecord = false;
    }

    public void setEndType(int endType) {
        end_type = endType;
    }

    public void updateBufferTime(long time) {
        buffer += time;
    }

    /** How long the stream took to show, from its start; 0 until it connected. */
    public long getVideoLoadTime() {
        if (live_stream_start_time <= 0 || live_stream_connected_time <= 0) {
            return 0;
        }
        return live_stream_connected_time - live_stream_start_time;
    }

    /** How long the stream has played, from its start to its end (or now); 0 before it started. */
    public long getLiveTime() {
        if (live_stream_start_time <= 0) {
            return 0;
        }
        long end = live_stream_end_time > 0 ? live_stream_end_time : System.currentTimeMillis();
        return end - live_stream_start_time;
    }

    /** The starlight of the paid and free gifts, the gifts and the comments of this live. */
    public void updatePayStarCount(long starlight) {
        pay_star_count += starlight;
    }

    public void updateFreeStarCount(long starlight) {
        free_star_count += starlight;
    }

    public void updateGiftCount() {
        gift_count++;
    }

    public void updateCommentCount() {
        comment_count++;
    }

    /** A badge of a live's card: its kind ("pk", "flag", "category", else a plain icon), its title, icon and two background colours. */
    public static class LiveIcon {
        @SerializedName("type")
        public String type;

        @SerializedName("title")
        public String title;

        @SerializedName("icon")
        public String icon;

        @SerializedName("colors")
        public String[] colors;
    }
}
