package com.lorrenia.livelib.room.sdk;

import com.alibaba.fastjson.JSONObject;

public interface SeiSource {

    public interface SeiSourceListener {
        void onSeiChanged(SeiSource seiSource);
    }

    int getType();

    boolean isActive();

    void setListener(SeiSourceListener seiSourceListener);

    JSONObject toJson();
}
