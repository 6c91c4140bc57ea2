/*
 * Tabbed page for a room, with pages from PartyStarPagerAdapter built from the RoomBean in the
 * "ktv_room_bean" extra. The toolbar serves as the action bar, and its navigation icon closes the
 * activity. The pager starts on its first page.
 */
package com.lorrenia.ktvlib;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.flyco.tablayout.SlidingTabLayout;
import com.lorrenia.framework.fragment.BaseActivity;
import com.lorrenia.framework.log.model.LogRecordBean;
import com.lorrenia.ktvlib.adapter.PartyStarPagerAdapter;
import com.lorrenia.quasato.ktv.bean.RoomBean;

public class PartyStarActivity extends BaseActivity {

	@BindView(R2.id.tabLayout)
	SlidingTabLayout tabLayout;
	@BindView(R2.id.viewPager)
	ViewPager mViewPager;
	@BindView(R2.id.toolbar)
	Toolbar mToolbar;

	PartyStarPagerAdapter pagerAdapter;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.party_star_activity);
		ButterKnife.bind(this);
		setSupportActionBar(mToolbar);
		mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		Intent intent = getIntent();
		// Null when the extra is absent, and the adapter receives it as is.
		RoomBean roomBean = intent.getParcelableExtra("ktv_room_bean");
		LogRecordBean logRecordBean = intent.getParcelableExtra("logBean");
		pagerAdapter = new PartyStarPagerAdapter( getSupportFragmentManager(), roomBean);
		mViewPager.setAdapter(pagerAdapter);
		tabLayout.setViewPager(mViewPager);
		// Keeps every page alive: with 3 pages the limit is 2, so all other pages stay loaded from
		// any position. With a single page, ViewPager raises the value 0 to its default of 1.
		mViewPager.setOffscreenPageLimit(pagerAdapter.getCount() - 1);

		selectPage(0, false);
	}

	/**
	 * Ignores the call while the pager is not bound. Passing false for smooth jumps to the page
	 * without animation.
	 */
	private void selectPage(int page, boolean smooth) {
		if (mViewPager == null) {
			return;
		}
		mViewPager.setCurrentItem(page, smooth);
	}
}
