/*
 * Shows the presenter's language choices in a list and forwards a tap to the presenter. onCreate
 * binds the toolbar and list, then setupViews fills the adapter with the presenter's LanguageItem
 * list. A row tap saves the item's display name and passes its Locale to the presenter, while the
 * toolbar navigation button closes the screen with RESULT_CANCELED.
 */
package com.lorrenia.quasato.language;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lorrenia.framework.fragment.mvp.BaseMvpActivity;
import com.lorrenia.framework.preferences.AppPreferences;
import com.lorrenia.quasato.R;
import com.lorrenia.quasato.general.view.recyclerview.multitype.MultiTypeAdapter;
import com.lorrenia.quasato.general.view.recyclerview.multitype.TypeRecyclerView;
import com.lorrenia.quasato.language.adapter.LanguageAdapter;
import com.lorrenia.quasato.language.holder.LanguageHolder;
import com.lorrenia.quasato.language.model.LanguageItem;

public class SelectLanguageAct extends BaseMvpActivity<LanguageContract.Presenter, LanguageContract.View2> implements LanguageContract.View2, LanguageAdapter.OnLanguageClickListener {

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.activity_select_language_rv)
    TypeRecyclerView recyclerView;

    MultiTypeAdapter adapter;

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, SelectLanguageAct.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_language);

        ButterKnife.bind(this);

        // Must come after ButterKnife.bind, because setupViews uses toolbar and recyclerView.
        setupViews();
    }

    @Override
    public LanguageContract.Presenter createPresenter() {
        // The presenter keeps this activity so it can finish it after a language switch that
        // reports success.
        return new SelectLanguagePresenter(this);
    }

    public void setupViews() {
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(this::onNavigationClick);
        // The adapter holds the presenter's own list, so the selected flags set in getLanguages
        // are the ones the radio buttons show.
        adapter = new MultiTypeAdapter(getPresenter().getLanguages());
        // Rows for LanguageItem are bound by LanguageAdapter, and this activity receives their
        // taps.
        adapter.register(LanguageItem.class, new LanguageAdapter(this));
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        // The list is fixed and short, so paging and the empty view of TypeRecyclerView are
        // switched off.
        recyclerView.disableLoadMore();
        recyclerView.hideEmpty();
    }


    private void onNavigationClick(View view) {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onLanguageClick(LanguageHolder holder) {
        // Stores the tapped entry's display name, then passes its Locale on; the selected flags in
        // the list are not changed here.
        AppPreferences.INSTANCE.setSettingLanguageShowName(holder.item.name);
        getPresenter().changeLanguage(holder.item.locale);
    }
}
