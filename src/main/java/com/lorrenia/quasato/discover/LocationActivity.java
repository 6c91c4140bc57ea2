/*
 * Lets the user pick a country from a grouped list and returns it to the calling activity.
 * onCreate creates a CountriesPresenter after the layout is bound. Text typed in the search field
 * is passed to the presenter's filterCountries, and lists arrive in showCountries, which rebuilds
 * one section per group. Tapping a country finishes with RESULT_OK and the country under the
 * "data" extra, while the back icon finishes with RESULT_CANCELED. onStart and onStop start and
 * tear down presenter work.
 */
package com.lorrenia.quasato.discover;
import com.jakewharton.rxbinding2.widget.RxTextView;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jakewharton.rxbinding2.widget.TextViewTextChangeEvent;
import com.lorrenia.framework.fragment.BaseActivity;
import com.lorrenia.quasato.R;
import com.lorrenia.quasato.discover.adapter.LocationSection;
import com.lorrenia.quasato.discover.bean.CountriesBean;
import com.lorrenia.quasato.discover.bean.CountryBean;
import com.lorrenia.quasato.discover.contract.LocationView;
import com.lorrenia.quasato.discover.presenter.CountriesPresenter;
import com.lorrenia.quasato.general.collab.ListContract;
import com.lorrenia.quasato.general.view.recyclerview.loadstate.SectionAdapter;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * 地区列表页面
 */
public class LocationActivity extends BaseActivity implements LocationView {

    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.title_tv)
    TextView titleTv;
    @BindView(R.id.search_iv)
    ImageView searchIv;
    @BindView(R.id.input_tv)
    EditText inputTv;
    @BindView(R.id.lyt_loading)
    View lytLoading;
    @BindView(R.id.lyt_error)
    View lytError;

    private SectionAdapter adapter;
    private CountriesPresenter presenter;

    @Override
    public void setPresenter(Object presenter) {
        attachPresenter((ListContract.ListPresenter) presenter);
    }

    public void attachPresenter(ListContract.ListPresenter presenter) {

    }

    /**
     * The caller reads the picked country from the "data" extra in onActivityResult when the
     * result code is RESULT_OK.
     */
    public static void startForResult(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, LocationActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView has already run onContentChanged, which subscribed to the search field
        // before the presenter existed; the subscriber reads presenter only when the text changes,
        // by which time this line has run.
        setContentView(R.layout.activity_chart_location);
        presenter = new CountriesPresenter(this);
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        ButterKnife.bind(this);
        // The search icon is hidden; filtering runs from the text field below.
        searchIv.setVisibility(View.GONE);
        titleTv.setText(R.string.chart_location_title);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new SectionAdapter();
        recyclerView.setAdapter(adapter);

        // skip(1) drops the event RxBinding emits with the current text on subscription, so no
        // filter runs when the screen opens. debounce waits for 200 ms without changes, so typing
        // "fra" quickly gives one call. debounce emits on a background scheduler, so observeOn
        // moves the result to the main thread before the presenter is called.
        RxTextView.textChangeEvents(inputTv)
                .skip(1L)
                .debounce(200L, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<TextViewTextChangeEvent>() {
                    @Override
                    public void accept(TextViewTextChangeEvent charSequence) throws Exception {
                        // The text is trimmed, so "  ja " filters by "ja", and an entry of only
                        // spaces becomes empty.
                        String countryName = charSequence.text().toString().trim();
                        presenter.filterCountries(countryName);
                    }
                });
    }

    @OnClick({R.id.back_iv})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.back_iv:
                // The cancelled result tells the caller that no country was picked.
                setResult(Activity.RESULT_CANCELED);
                finish();
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        presenter.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Presenter work ends on every stop and restarts on the next onStart.
        presenter.onDestroy();
    }

    @Override
    public void onLoadingChanged(boolean loading) {

    }

    @Override
    public void onCountriesLoaded(List<CountriesBean> list) {

    }

    @Override
    public void showLoading() {
        lytError.setVisibility(View.GONE);
        // Loading hides both the list and the error layout; hideLoading only hides the spinner,
        // and the list comes back in showCountries.
        recyclerView.setVisibility(View.GONE);
        lytLoading.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading() {
        lytLoading.setVisibility(View.GONE);
    }

    @Override
    public void showCountries(List<CountriesBean> countries) {
        recyclerView.setVisibility(View.VISIBLE);
        // Old sections are cleared first so each call replaces the list; an empty list leaves the
        // list visible with no sections.
        adapter.clear();
        for (CountriesBean item : countries) {
            LocationSection section = new LocationSection(item.countries, item.title, new LocationSection.OnCountryClickListener() {
                @Override
                public void onCountryClick(CountryBean data) {
                    Intent intent = new Intent();
                    // The picked CountryBean is returned under "data", the key the caller reads.
                    intent.putExtra("data", data);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            });
            adapter.addSection(section);
        }
        // One full refresh runs after all sections are added.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showError(String error) {
        // The error text itself is not displayed; only the error layout appears, and the list's
        // visibility is left as it is.
        lytError.setVisibility(View.VISIBLE);
    }

    @Override
    public void showErrorState() {
        lytError.setVisibility(View.VISIBLE);
    }
}
