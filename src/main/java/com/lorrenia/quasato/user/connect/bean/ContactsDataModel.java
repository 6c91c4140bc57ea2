/*
 * Pairs a my_mobile string with a list of contacts and packs them into a gzip-compressed UTF-8
 * JSON RawBody.
 */
package com.lorrenia.quasato.user.connect.bean;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.lorrenia.framework.network.converter.RawBody;
import com.lorrenia.framework.utils.Logger2;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import okhttp3.MediaType;

public class ContactsDataModel {

    @SerializedName("my_mobile")
    public String userPhone;
    @SerializedName("contact_list")
    public List<ContactsModel> contactUserList;

    public RawBody toTypedByteArray() {
        RawBody body = new RawBody();
        body.mediaType = MediaType.parse("application/gzjson");
        try {
            String jsonString = new Gson().toJson(this);
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            GZIPOutputStream gzipOutputStream = new GZIPOutputStream(os);
            gzipOutputStream.write(jsonString.getBytes("utf-8"));
            // finish writes the gzip trailer into os; without it, toByteArray would return an
            // incomplete stream.
            gzipOutputStream.finish();
            body.content = os.toByteArray();
        } catch (Exception e) {
            Logger2.e(e.getMessage());
        }
        return body;
    }
}
