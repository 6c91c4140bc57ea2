package com.lorrenia.quasato.profile.bean;

import com.google.gson.annotations.SerializedName;
import com.lorrenia.quasato.familyinterface.bean.FamilyInfoBean;
import com.lorrenia.quasato.general.bean.MedalDataEntity;
import com.lorrenia.quasato.general.bean.UserProfileBean;
import com.lorrenia.quasato.user.model.UsherUserBean;

import java.util.List;

/**
 * A user's profile page as the server sends it: the profile (UserProfileBean) plus whether the
 * viewer may see it (permission 0) or is blocked (1), the user's family, medals and usher, and
 * whether search is offered on it.
 */
public class UserProfileFamilyBean extends UserProfileBean {
    @SerializedName("permission")
    public int permission;

    @SerializedName("is_support_search")
    public boolean isSupportSearch;

    @SerializedName("family_group")
    public FamilyGroup mFamilyGroup;

    @SerializedName("medal_list")
    public List<MedalDataEntity> medalList;

    @SerializedName("usher")
    public UsherUserBean usher;

    public static class FamilyGroup {
        @SerializedName("family_info")
        public FamilyInfoBean familyInfo;
    }
}
