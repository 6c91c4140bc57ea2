/*
 * Holds the share title, text, image URL, link and openInApp flag that showShareButton hands to
 * the fragment's share sheet.
 */
package com.lorrenia.quasato.web;

public class WebShareData {
    public String title;
    public String content;
    public String imageUrl;
    public String link;
    public boolean openInApp;

    public WebShareData(String title, String content, String imageUrl, String link, boolean openInApp) {
        this.title = title;
        this.content = content;
        this.imageUrl = imageUrl;
        this.link = link;
        this.openInApp = openInApp;
    }
}
