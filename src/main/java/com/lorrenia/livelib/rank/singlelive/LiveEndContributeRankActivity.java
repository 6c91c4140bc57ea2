/*
 * Hosts a SingleLiveFragment for the user and live named in the intent, with a tip line shown
 * above it. The activity registers itself as the fragment's description listener. Each description
 * update goes into the tip, which falls back to a template filled with the star count from the
 * intent.
 */
package com.lorrenia.livelib.rank.singlelive;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.lorrenia.framework.fragment.BaseActivity;
import com.lorrenia.framework.utils.ResourceUtils;
import com.lorrenia.framework.utils.StringUtils;
import com.lorrenia.livelib.R;

public class LiveEndContributeRankActivity extends BaseActivity implements SingleLiveFragment.DescriptionListener {
    private TextView tipView;
    private SingleLiveFragment fragment;
    private String stars="0";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_end_contribute_rank);
        initView();

    }

    @Override
    protected void onDestroy() {
        fragment = null;
        super.onDestroy();
    }

    private void initView() {
        String userId=getIntent().getStringExtra("userId");
        // liveId is 0 when missing; when KEY_STARS is absent, stars becomes null and the "0"
        // default is lost.
        long liveId=getIntent().getLongExtra("liveId",0l);
        stars=getIntent().getStringExtra("KEY_STARS");
        tipView = findViewById(R.id.live_guide_list_tip);
        findViewById(R.id.imb_backward).setOnClickListener(v -> onBackClick(v));
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // The fragment is created once per activity instance and then replaces whatever the
        // container holds.
        if (fragment == null) {
            fragment = SingleLiveFragment.newInstance(StringUtils.toLong(userId),liveId);
            fragment.onSubscribe(this);
        }
        fragmentTransaction.replace(R.id.fl_container, fragment);
        fragmentTransaction.commit();

    }

    private void onBackClick(View v) {
        finish();
    }
    private void showTipText(String stars, String des) {

        // The tip becomes visible even when both values are empty, and its text is then left
        // unchanged.
        tipView.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(des)) {
            tipView.setText(des);
        } else if (!TextUtils.isEmpty(stars)) {
            tipView.setText(ResourceUtils.getString(R.string.live_list_guide_tip, stars));
        }
    }

    @Override
    public void onDescriptionChanged(String des) {
        showTipText(stars, des);
    }
}
