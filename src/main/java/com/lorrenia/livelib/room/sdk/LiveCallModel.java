package com.lorrenia.livelib.room.sdk;

import com.lorrenia.quasato.online.smgateway.bean.UserInfo;

public class LiveCallModel {
    public static final int LIVE_CALL_ACCEPT_ANCHOR = 2;
    public static final int LIVE_CALL_ACCEPT_USER = 3;
    public static final int LIVE_CALL_ANCHOR_STOP_CALLER = 9;
    public static final int LIVE_CALL_KICK_OUT_PARTICIPANT = 16;
    public static final int LIVE_CALL_NOT_CONNECT = 17;
    public static final int LIVE_CALL_PARTICIPANT_PUSH_START = 8;
    public static final int LIVE_CALL_PARTICIPANT_PUSH_STOP = 10;
    public static final int LIVE_CALL_REFUSED_ANCHOR = 4;
    public static final int LIVE_CALL_REPLACE = 11;
    public static final int LIVE_CALL_REQUEST = 1;
    public static final int LIVE_CALL_REQUEST_ADD_NOTIFY_TO_ANCHOR = 12;
    public static final int LIVE_CALL_REQUEST_CANCEL = 14;
    public static final int LIVE_CALL_REQUEST_REMOVE_NOTIFY_TO_ANCHOR = 13;
    public String callerUid = "";
    public String connectType = "video";
    public String creatorPeerInfo;
    public int disconnectType;
    public String fromUid = "0";
    public boolean isVideoFlag;
    public String message = "";
    public int posIndex;
    public int subtype = 0;
    public String streamType;
    public String toUid = "0";
    public UserInfo userInfo;

    public static final class LiveCallModelBuilder {
        public String callerUid;
        private int disconnectType;
        private String fromUid;
        private boolean isVideoFlag;
        private String streamType;
        private String toUid;
        private int subtype;
        private String connectType;
        private String creatorPeerInfo;
        private String message;
        private int posIndex;

        public LiveCallModelBuilder setSubtype(int subtype) {
            this.subtype = subtype;
            return this;
        }

        public LiveCallModelBuilder setFromUid(String fromUid) {
            this.fromUid = fromUid;
            return this;
        }

        public LiveCallModelBuilder setToUid(String toUid) {
            this.toUid = toUid;
            return this;
        }

        public LiveCallModelBuilder setConnectType(String connectType) {
            this.connectType = connectType;
            return this;
        }

        public LiveCallModelBuilder setMessage(String message) {
            this.message = message;
            return this;
        }

        public LiveCallModelBuilder setPosIndex(int posIndex) {
            this.posIndex = posIndex;
            return this;
        }

        public LiveCallModelBuilder setVideoFlag(boolean isVideoFlag) {
            this.isVideoFlag = isVideoFlag;
            return this;
        }

        public LiveCallModelBuilder setCallerUid(String callerUid) {
            this.callerUid = callerUid;
            return this;
        }

        public LiveCallModelBuilder setDisconnectType(int disconnectType) {
            this.disconnectType = disconnectType;
            return this;
        }

        public LiveCallModelBuilder setStreamType(String streamType) {
            this.streamType = streamType;
            return this;
        }

        public LiveCallModelBuilder setCreatorPeerInfo(String creatorPeerInfo) {
            this.creatorPeerInfo = creatorPeerInfo;
            return this;
        }

        public LiveCallModel build() {
            return new LiveCallModel(this);
        }
    }

    private LiveCallModel(LiveCallModelBuilder builder) {
        this.subtype = builder.subtype;
        this.fromUid = builder.fromUid;
        this.toUid = builder.toUid;
        this.connectType = builder.connectType;
        this.message = builder.message;
        this.posIndex = builder.posIndex;
        this.isVideoFlag = builder.isVideoFlag;
        this.callerUid = builder.callerUid;
        this.disconnectType = builder.disconnectType;
        this.creatorPeerInfo = builder.creatorPeerInfo;
        this.streamType = builder.streamType;
    }
}
