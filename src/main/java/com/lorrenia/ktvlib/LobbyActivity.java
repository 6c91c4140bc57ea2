/*
 * Lobby screen with a title bar. It logs a page view tagged with the caller-supplied "source"
 * extra and sets its title. The back icon closes it, and the search icon opens room search. Views
 * are bound in onContentChanged, which setContentView triggers inside onCreate.
 */
package com.lorrenia.ktvlib;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lorrenia.framework.fragment.BaseActivity;
import com.lorrenia.framework.log.EventLogger;

public class LobbyActivity extends BaseActivity {

    @BindView(R2.id.back_iv)
    ImageView mImgBackward;
    @BindView(R2.id.search_iv)
    ImageView mImgSearch;
    @BindView(R2.id.title_tv)
    TextView mTxtTitle;

	@Override
	public String getCurrentPageName() {
		return "party_home";
	}

    @Override
    public String getSourceName() {
        // Null when the launching intent carries no "source" extra, and that null is passed on to
        // the page-view log.
        return getIntent().getStringExtra("source");
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ktv_lobby);

        EventLogger.getInstance().logPageView(getCurrentPageName(), null, getSourceName(), null);
	}

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        ButterKnife.bind(this);
        mTxtTitle.setText(R.string.party_lobby_title);
    }

    @OnClick({R2.id.back_iv})
    public void clickBack(View view) {
        finish();
    }

    @OnClick({R2.id.search_iv})
    public void clickSearch(View view) {
        ActivityJumpUtil.startSearchRoom(this);
    }
}
