package com.lorrenia.quasato.bean;

import com.google.gson.annotations.SerializedName;
import com.lorrenia.quasato.publish.draft.Draft;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Tells the server that all parts of a multipart upload are up, so that it joins them: the upload
 * id and each part's number with the tag that its upload returned.
 */
public class MuiltiPartFileUploadRequest {

    @SerializedName("upload_id")
    public String uploadId;

    @SerializedName("action")
    public int action;

    @SerializedName("parts")
    public List<Part> parts = new ArrayList<>();

    public MuiltiPartFileUploadRequest(Draft draft, int action) {
        this.uploadId = draft.getMediaPath();
        this.action = action;
        Map<String, Draft.DraftPart> draftParts = draft.getParts();
        if (draftParts != null) {
            for (Map.Entry<String, Draft.DraftPart> entry : draftParts.entrySet()) {
                parts.add(new Part(entry.getKey(), entry.getValue().getContent()));
            }
        }
    }

    public static class Part {
        @SerializedName("part_number")
        public String partNumber;

        @SerializedName("etag")
        public String etag;

        Part(String partNumber, String etag) {
            this.partNumber = partNumber;
            this.etag = etag;
        }
    }
}
