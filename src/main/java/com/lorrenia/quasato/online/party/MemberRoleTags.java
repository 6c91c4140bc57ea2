/*
 * Builds the small badge items shown beside a party member's name. The role list becomes text
 * tags, each with its own gradient background: founder (broadcaster wording in live mode), then
 * admin. getUserTailLights joins these tags with level, VIP, noble, anchor-level, family and entry
 * badges built by TailLightManager, then removes the requested types. In live mode, live-aware
 * items are also gated on whether LiveManager reports anchor or admin. The noble badge image comes
 * from looking up the user's noble privilege id in EffectManager.
 */
package com.lorrenia.quasato.online.party;

import android.text.TextUtils;

import com.lorrenia.framework.App;
import com.lorrenia.framework.utils.ResourceUtils;
import com.lorrenia.live.module.effect.EffectManager;
import com.lorrenia.quasato.general.view.taillight.TailLightManager;
import com.lorrenia.quasato.general.view.taillight.item.LiveAwareTailLightItem;
import com.lorrenia.quasato.general.view.taillight.item.TailLightItem;
import com.lorrenia.quasato.general.view.taillight.item.TextTailLightItem;
import com.lorrenia.quasato.live.manager.LiveManager;
import com.lorrenia.quasato.online.bean.KTVMemberRole;
import com.lorrenia.quasato.online.smgateway.bean.UserInfo;
import com.lorrenia.quasato.onlinelib.R;
import com.lorrenia.quasato.user.model.EffectModel;

import java.util.ArrayList;
import java.util.List;

public class MemberRoleTags {
    public static List<TextTailLightItem> getRoleTags(List<Integer> roles) {
        return getRoleTags(roles, false);
    }

    public static List<TextTailLightItem> getRoleTags(List<Integer> roles, boolean isLive){
        // A null role list yields an empty mutable list rather than null, so getUserTailLights can
        // addAll it directly.
        if (roles != null) {
            return buildRoleTags(roles.contains(KTVMemberRole.Founder.getId()),
                    roles.contains(KTVMemberRole.CoFounder.getId()),
                    roles.contains(KTVMemberRole.Admin.getId()),
                    roles.contains(KTVMemberRole.ContractSinger.getId()), isLive);
        } else {
            return new ArrayList<>(0);
        }
    }

    public static List<TextTailLightItem> buildRoleTags(boolean isFounder, boolean isCoFounder, boolean isAdmin, boolean isContractSinger) {
        return buildRoleTags(isFounder, isCoFounder, isAdmin, isContractSinger, false);
    }

    private static List<TextTailLightItem> buildRoleTags(boolean isFounder, boolean isCoFounder, boolean isAdmin, boolean isContractSinger, boolean isLive) {
        List<TextTailLightItem> tailLightItems = new ArrayList<>();
        if (isFounder) {
            // In live mode the founder tag uses the broadcaster string from ResourceUtils;
            // otherwise it uses the party founder string.
            tailLightItems.add(new TextTailLightItem(isLive ?ResourceUtils.getString(R.string.live_room_role_broadcaster) : App.INSTANCE.getString(R.string.party_room_info_founder), R.drawable.bg_party_owner_rectangle_gradient));
        }
        if (isAdmin) {
            tailLightItems.add(new TextTailLightItem(App.INSTANCE.getString(R.string.party_room_info_admin), R.drawable.bg_party_admin_rectangle_gradient));
        }
        return tailLightItems;
    }

    public static List<TailLightItem> getUserTailLights(UserInfo userInfo, int... excludeTypes) {
        return getUserTailLights(userInfo, false, excludeTypes);
    }

    public static List<TailLightItem> getUserTailLights(UserInfo userInfo,boolean isLive, int... excludeTypes) {
        // Returns null, not an empty list, for a missing user, so callers must check for null.
        if (userInfo == null) {
            return null;
        }
        // Reads userInfo.extraBean fields directly, so extraBean must be non-null from here on.
        List<TailLightItem> tailLightItems = TailLightManager.buildTailLights(userInfo.vipLevel, userInfo.level, getNobelIcon(userInfo), getAnchorLevelIcon(userInfo), userInfo.extraBean.family, userInfo.extraBean.tailLightEntry);
        tailLightItems.addAll(getRoleTags(userInfo.roles, isLive));
        // Exclusion runs on the combined list, so role tags are filtered too.
        TailLightManager.removeExcludedTypes(tailLightItems, excludeTypes);
        if (isLive){
            for (TailLightItem tailLightItem:tailLightItems){
                 if (tailLightItem instanceof LiveAwareTailLightItem){
                     // The lambda runs whenever the condition is checked, so it reflects
                     // LiveManager's state at that moment, not at build time.
                     tailLightItem.setCondition(()->isLiveManager());
                 }
            }
        }
        return tailLightItems;
    }

    private static boolean isLiveManager(){
        return LiveManager.INSTANCE.isAnchor() || LiveManager.INSTANCE.isAdmin();
    }

    private static String getAnchorLevelIcon(UserInfo userInfo){
        // An empty or null icon string becomes null.
        if (!TextUtils.isEmpty(userInfo.extraBean.anchorLevelIcon)){
            return userInfo.extraBean.anchorLevelIcon;
        }
        return null;
    }

    private static String getNobelIcon(UserInfo userInfo) {
        // Yields null when there is no privilege id, no matching noble effect, or an effect with
        // no image.
        if (userInfo != null && userInfo.extraBean != null && !TextUtils.isEmpty(userInfo.extraBean.nobelPrivilegeInfoId)) {
            EffectModel effectModel = EffectManager.getInstance().findNoble(userInfo.extraBean.nobelPrivilegeInfoId);
            if (effectModel != null && !TextUtils.isEmpty(effectModel.img)) {
                return effectModel.img;
            }
        }
        return null;
    }

}
