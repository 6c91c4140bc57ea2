package com.lorrenia.quasato.general.bean.tweet;

import com.google.gson.annotations.SerializedName;

/**
 * A video template of a group: its id, name, cover, the address of its template file and the
 * template format version that the file is written in, and how many videos use it.
 */
public class GroupTplBean {

    @SerializedName("tpl_id")
    public long tplId;

    @SerializedName("tpl_name")
    public String tplName;

    @SerializedName("tpl_cover")
    public String tplCover;

    @SerializedName("tpl_file_url")
    public String tplFileLUrl;

    @SerializedName("tpl_version")
    public String tplVersion;

    /** How many videos were made with the template. */
    @SerializedName("use_num")
    public long useNum;
}
