/*
 * Holds one user row of search results, read through getters. page and pos record where the row
 * sat, and getLogIndex hands pos to the logs; show and isFollow are flags that callers change
 * through setShow and setFollow. It is Serializable, but the noble, family and verified models are
 * transient, so a copy made by Java serialization comes back with those three null.
 */
package com.lorrenia.quasato.general.bean;

import java.io.Serializable;
import com.lorrenia.quasato.user.model.Family;
import com.lorrenia.quasato.user.model.NobleUserModel;
import com.lorrenia.quasato.user.model.VerifiedInfoModel;

/**
 * A user in search results.
 */
public class SearchUser implements Serializable {

    public String id;

    public String name;

    public String profileImage;

    public String signature;

    public long sid;

    public int vipLevel;

    public boolean isNoble;

    public boolean isNobleVisiable;

    /**
     * Transient, like family and verifiedInfoModel, so getNobleUserModel returns null on an
     * instance rebuilt by Java serialization.
     */
    public transient NobleUserModel nobleUserModel;

    public transient Family family;

    public transient VerifiedInfoModel verifiedInfoModel;

    public String rInfo;

    public boolean isFollow;

    public boolean show;

    public int page;

    public int pos;

    /** Whether the current user follows this user. */
    public boolean getFollowState() {
        return isFollow;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getProfileImage() {
        return profileImage;
    }

    public String getSignature() {
        return signature;
    }

    public long getSid() {
        return sid;
    }

    public int getVipLevel() {
        return vipLevel;
    }

    public boolean isNoble() {
        return isNoble;
    }

    public boolean isNobleVisiable() {
        return isNobleVisiable;
    }

    public NobleUserModel getNobleUserModel() {
        return nobleUserModel;
    }

    public Family getFamily() {
        return family;
    }

    public String getRInfo() {
        return rInfo;
    }

    /**
     * Changes only this object's flag, which getFollowState then returns.
     */
    public void setFollow(boolean Follow) {
        this.isFollow = Follow;
    }

    public boolean isShow() {
        return show;
    }

    public void setShow(boolean show) {
        this.show = show;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    /** The index the user is logged with: its place in the list. */
    public int getLogIndex() {
        // Returns pos unchanged, so it always equals getPos.
        return pos;
    }

    public int getPos() {
        return pos;
    }

    public void setPos(int pos) {
        this.pos = pos;
    }
}
