package com.lorrenia.livelib.room.sdk;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.lorrenia.log.AppLogger;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class SeiFilter implements SeiSource.SeiSourceListener {
    private static final byte[] ttPrefix = new byte[]{};
    private static final byte[] smPrefix = new byte[]{};
    private SeiUuidType config;
    private boolean enabled = true;
    private HashMap<Integer, SeiSource> sourcesByType = new HashMap<>();
    private AtomicBoolean pendingSend = new AtomicBoolean(false);
    private String uid;

    public static class SeiPacket {
        public List<Map.Entry<Integer, Object>> entries = new ArrayList<>();
        public long timestamp;
        public String uid;
    }

    public enum SeiUuidType {
        TTT,
        SM
    }

    public SeiFilter(SeiUuidType config, String uid) {
        this.config = config;
        this.uid = uid;
    }

    public synchronized void setEnabled(boolean enable) {
        if (this.enabled != enable) {
            this.enabled = enable;
            AppLogger.log("LiveStreamVideoSeiFilter", "enable:" + enable);
        }
    }

    public synchronized void registerSource(SeiSource source) {
        this.sourcesByType.put(source.getType(), source);
        source.setListener(this);
    }

    public static byte[] prependPrefix(SeiUuidType type, byte[] data) {
        byte[] prefix;
        if (type == SeiUuidType.TTT) {
            prefix = ttPrefix;
        } else {
            prefix = smPrefix;
        }
        byte[] result = new byte[(prefix.length + data.length)];
        System.arraycopy(prefix, 0, result, 0, prefix.length);
        System.arraycopy(data, 0, result, prefix.length, data.length);
        return result;
    }

    public String buildJson() {
        JSONObject jsonMain = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        synchronized (this) {
            for (SeiSource source : this.sourcesByType.values()) {
                if (source.isActive()) {
                    JSONObject sourceJson = source.toJson();
                    sourceJson.fluentPut("type", Integer.valueOf(source.getType()));
                    if (source.getType() == 1) {
                        jsonMain.putAll(sourceJson);
                    } else {
                        jsonArray.add(sourceJson);
                    }
                }
            }
            if (!jsonArray.isEmpty()) {
                jsonMain.fluentPut("data", jsonArray);
            }
        }
        if (jsonMain.isEmpty()) {
            return "";
        }
        jsonMain.fluentPut("time", Long.valueOf(System.nanoTime() / 1000000));
        jsonMain.fluentPut("uid", this.uid);
        return jsonMain.toString();
    }

    public byte[] appendSei(int lengthSize, byte[] orgData, int orgLen, boolean ignoreFreq, long ts) {
        String jsonStr;
        synchronized (this) {
            if (!this.enabled) {
                return orgData;
            }
            if (ignoreFreq) {
                this.pendingSend.set(false);
            } else if (!this.pendingSend.compareAndSet(true, false)) {
                return orgData;
            }
            jsonStr = buildJson();
            if (jsonStr.isEmpty()) {
                return orgData;
            }
        }
        byte[] nalData = buildNalUnit(5, this.config, jsonStr.getBytes());
        byte[] newData = new byte[((lengthSize + orgLen) + nalData.length)];
        System.arraycopy(orgData, 0, newData, lengthSize, orgLen);
        System.arraycopy(nalData, 0, newData, lengthSize + orgLen, nalData.length);
        return newData;
    }

    @Override
    public void onSeiChanged(SeiSource source) {
        this.pendingSend.set(true);
    }

    public static SeiPacket toPacket(JSONObject jsonData) {
        if (jsonData == null) {
            return null;
        }
        SeiPacket packet = new SeiPacket();
        packet.uid = jsonData.getString("uid");
        packet.timestamp = jsonData.getLongValue("time");
        JSONArray jsonArray = jsonData.getJSONArray("data");
        if (jsonArray != null) {
            ListIterator<Object> iterator = jsonArray.listIterator();
            while (iterator.hasNext()) {
                JSONObject sourceJson = (JSONObject) iterator.next();
                if (sourceJson == null) {
                    continue;
                }
                int type = sourceJson.getIntValue("type");
                switch (type) {
                    case 2:
                        LyricSeiSource.LyricSnapshot snapshot = new LyricSeiSource().parseSnapshot(sourceJson);
                        if (!(snapshot == null || packet.uid == null)) {
                            packet.entries.add(new AbstractMap.SimpleEntry<>(Integer.valueOf(type), snapshot));
                            break;
                        }
                }
            }
        }
        int rootType = jsonData.getIntValue("type");
        switch (rootType) {
            case 1:
                Boolean background = new BackgroundSeiSource().parseBackground(jsonData);
                if (background != null) {
                    packet.entries.add(new AbstractMap.SimpleEntry<>(Integer.valueOf(rootType), background));
                    break;
                }
        }
        return packet;
    }

    // Builds an SEI NAL unit: start code, NAL type 6, payload type and size (255-byte runs), payload, trailing bits.
    private byte[] buildNalUnit(int msgType, SeiUuidType config, byte[] jsonData) {
        byte[] msgData = prependPrefix(config, jsonData);
        int nalLen = (6 + msgData.length) + ((msgType / 255) + 1);
        byte[] nalData = new byte[(nalLen + ((msgData.length / 255) + 1))];
        nalData[0] = (byte) 0;
        nalData[1] = (byte) 0;
        nalData[2] = (byte) 0;
        nalData[3] = (byte) 1;
        nalData[4] = (byte) 6;
        int sz = 0;
        int pos = 5;
        while (sz < msgType / 255) {
            nalData[pos] = (byte) -1;
            sz++;
            pos++;
        }
        sz = pos + 1;
        nalData[pos] = (byte) (msgType % 255);
        pos = 0;
        while (pos < msgData.length / 255) {
            nalData[sz] = (byte) -1;
            pos++;
            sz++;
        }
        pos = sz + 1;
        nalData[sz] = (byte) (msgData.length % 255);
        System.arraycopy(msgData, 0, nalData, pos, msgData.length);
        nalData[pos + msgData.length] = (byte) Byte.MIN_VALUE;
        return nalData;
    }

    public static JSONObject parseSeiPayload(int msgType, byte[] msgData) {
        if (msgType != 5) {
            return null;
        }
        if (msgData.length < 16) {
            AppLogger.log("LiveStreamVideoSeiFilter", "parse too short, length:" + msgData.length);
            return null;
        }
        byte[] uuid = new byte[16];
        int jsonLen = msgData.length - 16;
        int offset = 16;
        System.arraycopy(msgData, 0, uuid, 0, 16);
        if (Arrays.equals(uuid, ttPrefix)) {
            if (34 > msgData.length) {
                AppLogger.log("LiveStreamVideoSeiFilter", "parse too short, length:" + msgData.length);
                return null;
            }
            offset = (msgData[32] & 255) << 8;
            jsonLen = offset + (msgData[33] & 255);
            offset = 34;
        } else if (!Arrays.equals(uuid, smPrefix)) {
            AppLogger.log("LiveStreamVideoSeiFilter", "parse unknown uuid");
            return null;
        }
        if (offset + jsonLen > msgData.length || jsonLen <= 0) {
            AppLogger.log("LiveStreamVideoSeiFilter", "parse error json_len:" + jsonLen + ",length:" + msgData.length);
            return null;
        }
        try {
            return JSONObject.parseObject(new String(msgData, offset, jsonLen));
        } catch (JSONException e) {
            AppLogger.log("LiveStreamVideoSeiFilter", "parse error:" + e.getMessage());
            return null;
        }
    }
}
