/*
 * Shows a tab strip over a view pager whose pages come from SingFreeVIPPagerAdapter, chosen by a
 * page type passed in the fragment arguments. newInstance stores the type, onCreate reads it back,
 * and onViewCreated binds the views. It then builds the adapter from that type and the child
 * fragment manager, and ties the tabs to the pager.
 */
package com.lorrenia.quasato.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.tabs.TabLayout;
import com.lorrenia.framework.fragment.BaseFragment3;
import com.lorrenia.quasato.R;
import com.lorrenia.quasato.adapter.SingFreeVIPPagerAdapter;

public class SingFreeVIPFragment extends BaseFragment3 {
    @BindView(R.id.fragmentSinglistTabLayout)
    TabLayout tabLayout;
    @BindView(R.id.fragmentSinglistViewPager)
    ViewPager viewPager;
    /**
     * This value is used when the fragment has no arguments at all; if arguments exist but lack
     * the key, getInt returns 0 instead.
     */
    private int pageType = 1;
    SingFreeVIPPagerAdapter pagerAdapter;

    public static SingFreeVIPFragment newInstance(int type) {
        SingFreeVIPFragment fragment = new SingFreeVIPFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            pageType = getArguments().getInt("type");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sing_song_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The views must be bound before setupViewPager, which dereferences viewPager and
        // tabLayout.
        ButterKnife.bind(this, view);
        setupViewPager();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private void setupViewPager() {
        // The child fragment manager scopes the page fragments to this fragment rather than to the
        // activity.
        pagerAdapter = new SingFreeVIPPagerAdapter(pageType, getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
    }
}
