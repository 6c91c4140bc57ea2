package com.lorrenia.quasato.bean;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The ad setting of one place (page): the network ("google", "facebook"), where in a list the
 * first ad goes and how many items lie between two ads, and the ad units to take in turn or at
 * random.
 */
public class AdConfigBean {

    @SerializedName("place")
    public String place;

    @SerializedName("ad_type")
    public String adType;

    @SerializedName("ad_unit_id")
    public String adUnitId;

    @SerializedName("custom_data")
    public String customData;

    /** The user whom the ad's reward goes to. */
    public transient String userId;

    @SerializedName("start")
    private int start;

    @SerializedName("skip")
    private int skip;

    @SerializedName("ad_unit_ids")
    private List<AdItemBean> adUnitIds;

    /** The next unit in turn; it moves on by {@link #addIndex()}. */
    private transient int index;

    /** The units not yet handed out at random since the last reset. */
    private transient List<AdItemBean> randomList;

    public int getStart() {
        return start;
    }

    public int getSkip() {
        return skip;
    }

    public List<AdItemBean> getAdUnitIds() {
        return adUnitIds;
    }

    /** The unit in turn, or null when there is none. */
    public AdItemBean getNextAdUnitItem() {
        if (adUnitIds == null || adUnitIds.isEmpty()) {
            return null;
        }
        return adUnitIds.get(index % adUnitIds.size());
    }

    public void addIndex() {
        index++;
    }

    public void resetAdUnitIndex() {
        index = 0;
    }

    /** Takes one unit out of the random pool; null once the pool is used up. */
    public AdItemBean getRandomAdUnit() {
        if (randomList == null) {
            resetAdUnitRandomList();
        }
        if (randomList.isEmpty()) {
            return null;
        }
        return randomList.remove(0);
    }

    public boolean randomListIsEmpty() {
        return randomList == null || randomList.isEmpty();
    }

    /** Refills the random pool with all units in a new order. */
    public void resetAdUnitRandomList() {
        randomList = adUnitIds == null ? new ArrayList<>() : new ArrayList<>(adUnitIds);
        Collections.shuffle(randomList);
    }
}
