package com.lorrenia.quasato;

/**
 * Entity mapped to table "LATENCY_DBENTITY".
 * Each row is the measured audio latency (ms) of one device model.
 */
public class LatencyRecord {

    private Long id;
    private String deviceModel;
    private Integer latency;

    public LatencyRecord() {
    }

    public LatencyRecord(Long id, String deviceModel, Integer latency) {
        this.id = id;
        this.deviceModel = deviceModel;
        this.latency = latency;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public Integer getLatency() {
        return latency;
    }

    public void setLatency(Integer latency) {
        this.latency = latency;
    }


}
