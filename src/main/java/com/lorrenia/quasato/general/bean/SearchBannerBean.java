package com.lorrenia.quasato.general.bean;

import java.io.Serializable;

/**
 * A banner among search results: its picture, the link it opens, and the artist or song it
 * promotes (for the logs).
 */
public class SearchBannerBean implements Serializable {

    public String imagePath;

    public String deeplink;

    public String artistId;

    public String songId;
}
