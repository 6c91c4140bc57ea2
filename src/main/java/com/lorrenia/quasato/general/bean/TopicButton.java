package com.lorrenia.quasato.general.bean;

import java.io.Serializable;
import com.google.gson.annotations.SerializedName;

/**
 * A button on a topic's page: what it starts (type: "sing", "album", ...), its icon and link.
 */
public class TopicButton implements Serializable {

    @SerializedName("type")
    public String type;

    @SerializedName("icon")
    public String icon;

    @SerializedName("action_url")
    public String actionUrl;
}
