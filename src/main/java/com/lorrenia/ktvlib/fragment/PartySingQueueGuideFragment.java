package com.lorrenia.ktvlib.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorrenia.framework.fragment.BaseFragment3;
import com.lorrenia.ktvlib.R;
import com.lorrenia.ktvlib.R2;

import butterknife.ButterKnife;
import butterknife.OnClick;

/**
 * Full-screen guide shown once, when the user's first song joins the room's queue; a tap anywhere
 * leaves it as a back press would.
 */
public class PartySingQueueGuideFragment extends BaseFragment3 {

    public static PartySingQueueGuideFragment newInstance(PartyFragment fragment) {
        return new PartySingQueueGuideFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.party_sing_queue_guide_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
    }

    @OnClick(R2.id.guide_root_view)
    public void clickRootView(View view) {
        if (getActivity() != null) {
            getActivity().onBackPressed();
        }
    }
}
