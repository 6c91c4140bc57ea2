/*
 * Deprecated artist page that shows a horizontal row of recommended artists, three top-ranked
 * artists and a list of artist labels, all fed by a RecommendArtistPresenter assigned from outside
 * through setPresenter. The presenter calls back into the show methods, which fill the adapters
 * and rank views. Rank avatars and tvMore store their data in view tags, which onClick reads back:
 * an Artist tag opens that artist's detail page, and a String id on tvMore goes to followArtist.
 * Label clicks also call followArtist, and showUnfollowResult opens the artist list.
 */
package com.lorrenia.quasato.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.lorrenia.common.view.ContentContainer;
import com.lorrenia.framework.fragment.BaseMvpFragment;
import com.lorrenia.framework.fragment.BasePresenter;
import com.lorrenia.framework.utils.ResourceUtils;
import com.lorrenia.framework.view.CircleImageView;
import com.lorrenia.glidesdk.ImageLoader2;
import com.lorrenia.recorderinterfacelib.RecorderFacade;
import com.lorrenia.quasato.R;
import com.lorrenia.quasato.adapter.ArtistLabelAdapter;
import com.lorrenia.quasato.adapter.RecommendArtistAdapter;
import com.lorrenia.quasato.bean.Artist;
import com.lorrenia.quasato.bean.SingArtistBean;
import com.lorrenia.quasato.bean.local.RecommendArtistBean;
import com.lorrenia.quasato.settings.RecommendArtistContract.RecommendArtistPresenter;
import com.lorrenia.quasato.settings.RecommendArtistContract.RecommendArtistView;
import com.lorrenia.quasato.util.ProfileNavigator;
import com.lorrenia.quasato.view.decoration.HorizontalDividerItemDecoration;

import java.util.List;

@Deprecated
public class SingArtistFragment extends BaseMvpFragment implements RecommendArtistView {

    @BindView(R.id.rv_artist_recommend) RecyclerView   rvRecommend;
    @BindView(R.id.rv_artist_label_list) RecyclerView   rvArtistLabelList;
    @BindView(R.id.container) ContentContainer mContainer;
    @BindView(R.id.tv_more) TextView    tvMore;
    @BindView(R.id.tv_recommend) TextView    tvRecommend;
    @BindView(R.id.tv_hot)       TextView    tvHot;
    @BindView(R.id.tv_rank1) TextView tvRank1;
    @BindView(R.id.tv_rank2) TextView    tvRank2;
    @BindView(R.id.tv_rank3) TextView    tvRank3;
    @BindView(R.id.iv_rank_1) CircleImageView ivRank1;
    @BindView(R.id.iv_rank_2) CircleImageView ivRank2;
    @BindView(R.id.iv_rank_3) CircleImageView ivRank3;
    /**
     * Assigned only through setPresenter or bindPresenter; start() and stop() are skipped while it
     * is null.
     */
    private RecommendArtistPresenter presenter;
    private Unbinder unbinder;
    private ArtistLabelAdapter         labelAdapter;
    private RecommendArtistAdapter        recommendAdapter;

    /**
     * Parallel arrays built in initViews, where index i is rank i+1, so showArtists can fill each
     * avatar and name in one loop.
     */
    private TextView[]  rankNames;
    private ImageView[] rankImages;

    @Override public void setPresenter(RecommendArtistPresenter presenter) {
        bindPresenter(presenter);
    }

    @OnClick({R.id.tv_more, R.id.iv_rank_1, R.id.iv_rank_2, R.id.iv_rank_3})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_more:
                // This is the url string that showFollowResult stored; until then the tag is null
                // and the click does nothing.
                String artistId = (String) tvMore.getTag();
                if (!TextUtils.isEmpty(artistId)) {
                    RecorderFacade.initRecorderPage("library:artist_detail",
                            "library:artist_most_popular",
                            -1);
                    // Sends the localized hot-artist title together with the stored id to
                    // followArtist.
                    presenter.followArtist(ResourceUtils.getString(R.string.artist_hot), artistId);
                }
                break;
            case R.id.iv_rank_1:
                // The tag is the Artist that showArtists set; it stays null until a list of three
                // or more artists arrives, so earlier taps do nothing.
                Artist artist = (Artist) ivRank1.getTag();
                if(artist != null){
                    RecorderFacade.initRecorderPage("library:artist_detail",
                            "library:artist_most_popular",
                            -1);
                    ProfileNavigator.launchArtistDetail(getContext(), artist.name, artist.id, 0);
                }
                break;
            case R.id.iv_rank_2:
                artist = (Artist) ivRank2.getTag();
                if(artist != null){
                    RecorderFacade.initRecorderPage("library:artist_detail",
                            "library:artist_most_popular",
                            -1);
                    ProfileNavigator.launchArtistDetail(getContext(), artist.name, artist.id, 0);
                }
                break;
            case R.id.iv_rank_3:
                artist = (Artist) ivRank3.getTag();
                if(artist != null){
                    RecorderFacade.initRecorderPage("library:artist_detail",
                            "library:artist_most_popular",
                            -1);
                    ProfileNavigator.launchArtistDetail(getContext(), artist.name, artist.id, 0);
                }
                break;
            default:
                break;
        }
    }

    public static SingArtistFragment newInstance() {
        return new SingArtistFragment();
    }

    /**
     * Gives the base fragment access to the presenter; it is null before setPresenter runs.
     */
    @Override public BasePresenter getBasePresenter() {
        return presenter;
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_artist, container, false);
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The Unbinder is kept so onDestroyView can clear the bindings; initViews needs the bound
        // fields.
        unbinder = ButterKnife.bind(this, view);
        initViews();
    }

    /** The presenter loads the artists and labels when the page is first seen. */
    @Override public void onLazyLoad(boolean isInit) {
        if (isInit && presenter != null) {
            presenter.start();
        }
    }

    @Override public void onStop() {
        super.onStop();
        // The presenter is stopped on every onStop, but onLazyLoad starts it only when isInit is
        // true.
        if (presenter != null) {
            presenter.stop();
        }
    }

    @Override public void onDestroyView() {
        super.onDestroyView();
        // Nulled after use so a repeated onDestroyView cannot call unbind() twice, which would
        // throw.
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
    }

    private void initViews() {
        rankImages = new ImageView[]{ivRank1, ivRank2, ivRank3};
        rankNames = new TextView[]{tvRank1, tvRank2, tvRank3};
        // Recommended artists scroll horizontally; the labels below use a vertical list with a
        // divider after every row, including the last.
        rvRecommend.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        recommendAdapter = new RecommendArtistAdapter(getContext());
        rvRecommend.setAdapter(recommendAdapter);

        rvArtistLabelList.setLayoutManager(new LinearLayoutManager(getContext()));
        HorizontalDividerItemDecoration childDecoration = new HorizontalDividerItemDecoration.Builder(getContext())
                .sizeResId(R.dimen.search_divider_size)
                .marginResId(R.dimen.search_divider_margin)
                .showLastDivider()
                .colorResId(R.color.search_divider)
                .build();
        rvArtistLabelList.addItemDecoration(childDecoration);
        labelAdapter = new ArtistLabelAdapter(getContext());
        // A label click sends its text and url to followArtist, the same call the tvMore click
        // makes.
        labelAdapter.setListener(new ArtistLabelAdapter.OnLabelClickListener() {
            @Override public void onLabelClick(SingArtistBean.Label label) {
                presenter.followArtist(label.text, label.url);
            }
        });
        rvArtistLabelList.setAdapter(labelAdapter);
        mContainer.setWarningClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                mContainer.hideWarning();
                presenter.loadMore();
                presenter.loadArtists();
            }
        });
    }

    /**
     * Only a non-empty list shows the section and switches the container to content. An empty list
     * hides the title and the row but leaves the container state unchanged.
     */
    @Override public void showRecommendArtists(List<RecommendArtistBean> beans) {
        if (beans.size() > 0) {
            tvRecommend.setVisibility(View.VISIBLE);
            rvRecommend.setVisibility(View.VISIBLE);
            recommendAdapter.setData(beans);
            hideLoading();
        } else {
            tvRecommend.setVisibility(View.GONE);
            rvRecommend.setVisibility(View.GONE);
        }
    }

    /**
     * text is unused; the url is kept as tvMore's tag, which onClick later reads back as the id
     * for followArtist.
     */
    @Override public void showFollowResult(String text, String url) {
        tvMore.setTag(url);
    }

    /**
     * Fills the rank slots only when at least three artists arrive; with two or fewer, the earlier
     * avatars, names and tags stay as they were. A null entry leaves its slot untouched. Example:
     * with five artists, entries 0 to 2 fill ranks 1 to 3 and entries 3 and 4 are ignored.
     */
    @Override public void showArtists(List<Artist> artists) {
        if (artists.size() >= 3) {
            Artist artist;
            for (int i = 0; i < 3; i++) {
                artist = artists.get(i);
               if(artist != null){
                   ImageLoader2.with(getContext())
                               .load(artist.profileImage)
                               .dontAnimate()
                               .placeholder(R.drawable.singer_place_holder)
                               .error(R.drawable.singer_place_holder).into(rankImages[i]);
                   rankNames[i].setText(artist.name);
                   // onClick reads this tag to open the detail page for this artist.
                   rankImages[i].setTag(artist);
               }
            }

        }
    }

    @Override public void showLabels(List<SingArtistBean.Label> labels) {
        labelAdapter.setData(labels);
    }

    /**
     * The recorder source is built from text and lower-cased as a whole, so a text of "Pop" gives
     * library:artists_pop.
     */
    @Override public void showUnfollowResult(String text, String url) {
        RecorderFacade.initRecorderPage("library:artist_detail",
                ("library:artists_" + text).toLowerCase(),
                -1);
        ProfileNavigator.launchArtistList(getContext(), text, url);
    }

    @Override public void showLoading() {
        mContainer.showLoading();
    }

    /**
     * Switches the container to its content view; showRecommendArtists also calls this after
     * filling its adapter.
     */
    @Override public void hideLoading() {
        mContainer.showContent();
    }

    /**
     * Only stores the reference; start() waits for the first onLazyLoad.
     */
    public void bindPresenter(RecommendArtistPresenter presenter) {
        this.presenter = presenter;
    }

}
