/*
 * A guide overlay fragment that inflates its own layout and binds its views with ButterKnife once
 * the view exists. It then sizes the header by a ratio computed from the screen width. A tap
 * anywhere on the guide, or on its floating button, hands control to the activity's back handling
 * to dismiss it. The header field is usable only after onViewCreated has bound it.
 */
package com.lorrenia.ktvlib.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lorrenia.framework.fragment.BaseFragment3;
import com.lorrenia.framework.utils.ScreenUtils2;
import com.lorrenia.framework.view.EnhancedRelativeLayout;
import com.lorrenia.ktvlib.R;
import com.lorrenia.ktvlib.R2;
import com.lorrenia.ktvlib.helper.KtvRoomHelper;

public class PartySingButtonGuideFragment extends BaseFragment3 {

    @BindView(R2.id.lyt_header)
    EnhancedRelativeLayout enhancedRelativeLayout;

    /**
     * Builds a fresh fragment with no arguments bundle, so the new instance carries no state from
     * the fragment passed in.
     */
    public static PartySingButtonGuideFragment newInstance(PartyFragment fragment) {
        return new PartySingButtonGuideFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.party_sing_button_guide_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding must come before applyRatio, because applyRatio dereferences
        // enhancedRelativeLayout, which stays null until ButterKnife assigns it here.
        ButterKnife.bind(this, view);
        applyRatio();
    }

    // Sizes the header from the current screen width
    private void applyRatio() {
        int screenWidth = ScreenUtils2.getScreenWidth();
        // The helper turns the context and pixel width into the ratio the header layout uses to
        // size itself.
        enhancedRelativeLayout.setRatio(KtvRoomHelper.INSTANCE.calcAvailableRatio(getContext(), screenWidth));
    }


    @OnClick(R2.id.guide_root_view)
    public void clickRootView(View view) {
        // Both tap targets end the same way, closing the guide exactly as the system back key
        // would.
        getActivity().onBackPressed();
    }

    @OnClick(R2.id.fab_button)
    public void clickFabView(View view) {
        getActivity().onBackPressed();
    }

}
