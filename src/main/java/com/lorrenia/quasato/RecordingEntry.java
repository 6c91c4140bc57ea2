package com.lorrenia.quasato;

/**
 * Entity mapped to table "SMCOMPRESS_CONTROLLER_DBENTRY".
 * Each row is the saved compress controller (JSON) of one recording, keyed by the recording's id.
 */
public class RecordingEntry {

    private Long id;
    private String json;

    public RecordingEntry() {
    }

    public RecordingEntry(Long id, String json) {
        this.id = id;
        this.json = json;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }


    /** The saved compress controller (JSON). */
    public String getCompressJson() {
        return json;
    }

}
