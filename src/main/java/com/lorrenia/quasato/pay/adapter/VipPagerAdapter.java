/*
 * Feeds a ViewPager from the tab list given to setTabList. It builds one VipPrivilegeFragment per
 * tab, and that tab's titleName becomes the page title.
 */
package com.lorrenia.quasato.pay.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.lorrenia.quasato.pay.bean.VipLevelInfoBean;
import com.lorrenia.quasato.pay.fragment.VipPrivilegeFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * One page per VIP level tab, each showing that tab's privileges.
 */
public class VipPagerAdapter extends FragmentStatePagerAdapter {
    private List<VipLevelInfoBean.TabBean> tabList = new ArrayList<>();

    public VipPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    public void setTabList(List<VipLevelInfoBean.TabBean> tabs) {
        // A null list becomes an empty pager instead of failing in getCount.
        tabList = tabs == null ? new ArrayList<>() : tabs;
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        // A new fragment is made on each call and handed the tab together with that tab's own
        // privilege list.
        VipLevelInfoBean.TabBean tab = tabList.get(position);
        VipPrivilegeFragment fragment = new VipPrivilegeFragment();
        fragment.setPrivileges(tab, tab.vipPrivileges);
        return fragment;
    }

    @Override
    public int getCount() {
        return tabList.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // Treating every page as changed makes the pager rebuild all of its fragments after
        // setTabList, so no page keeps an old tab.
        return POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabList.get(position).titleName;
    }
}
