/*
 * Mutable holder for a title and subtitle, both public fields.
 */
package com.lorrenia.livelib.event;

public class LiveLabel {
    public String title;
    public String subtitle;
}
