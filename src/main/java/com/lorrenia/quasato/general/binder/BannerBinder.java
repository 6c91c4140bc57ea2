/*
 * Binds a BannerEntityList row in a multi-type RecyclerView to a BannerView. Each holder made in
 * createViewHolder wires the banner's click and selection callbacks once, and bindData later
 * supplies the banners and stores the same list as a view tag. A click reads that tagged list to
 * report the clicked banner's position to the ItemActionListener. Clicks and selections are both
 * logged through EventLogger under the LogSource page name, with a banner_id parameter.
 */
package com.lorrenia.quasato.general.binder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lorrenia.framework.log.EventLogger;
import com.lorrenia.framework.log.source.LogSource;
import com.lorrenia.quasato.general.R;
import com.lorrenia.quasato.general.bean.BannerBean;
import com.lorrenia.quasato.general.entity.BannerEntityList;
import com.lorrenia.quasato.general.view.banner.BannerView;

import java.util.List;

public class BannerBinder extends BaseBinder<BannerEntityList, BannerBinder.BannerViewHolder> {
    private LogSource logPage;
    /**
     * Only ever assigned, in createViewHolder, so it refers to the most recently created holder.
     */
    private BannerViewHolder holder;

    public BannerBinder(Context context, LogSource logPage, ItemActionListener listener) {
        super(context, listener);
        this.logPage = logPage;
    }

    @NonNull
    @Override
    protected BannerViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return createViewHolder(inflater, parent);
    }

    @Override
    protected void onBindViewHolder(@NonNull BannerViewHolder holder, @NonNull BannerEntityList item) {
        bindData(holder, item);
    }

    static final class BannerViewHolder extends RecyclerView.ViewHolder {

        public BannerView banner;

        public BannerViewHolder(View itemView) {
            super(itemView);
            // The cast requires the view with id bnr_contest in item_discover_banner to be a
            // BannerView.
            banner = (BannerView) itemView.findViewById(R.id.bnr_contest);
        }

    }

    protected BannerViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
        View rootView = inflater.inflate(R.layout.item_discover_banner, parent, false);
        BannerViewHolder viewHolder = new BannerViewHolder(rootView);
        holder = viewHolder;
        viewHolder.banner.setListener(new BannerView.BannerListener() {
            @Override
            public void onBannerClick(BannerBean banner) {
                if (listener != null) {
                    // The listener is created once per holder while the bound data changes on
                    // recycling, so the position comes from the list bindData last tagged on this
                    // view; indexOf returns -1 if the banner is not in it.
                    List list = (List) viewHolder.banner.getTag(R.id.key_model);
                    listener.onItemAction(BannerBinder.class, list, list.indexOf(banner));
                }
                // Logging runs whether or not an item listener is set.
                androidx.collection.ArrayMap<String, Object> args = buildLogParams(banner);
                EventLogger.getInstance().logClick(logPage.getPageName(), "banner", null, args);

            }

            @Override
            public void onBannerSelected(BannerBean banner) {
                androidx.collection.ArrayMap<String, Object> args = buildLogParams(banner);
                EventLogger.getInstance().logShow(logPage.getPageName(), "banner", null, args);
            }
        });
        return viewHolder;
    }

    protected void bindData(BannerViewHolder viewHolder, BannerEntityList data) {
        viewHolder.banner.setBanner(data.list);
        // The click callback reads this tag, so it must be refreshed together with setBanner on
        // every bind.
        viewHolder.banner.setTag(R.id.key_model, data.list);
    }

    /**
     * Returns null for a null banner, so the event is then logged with no parameters; otherwise a
     * one-entry map holding the banner id.
     */
    private androidx.collection.ArrayMap<String, Object> buildLogParams(BannerBean banner) {
        androidx.collection.ArrayMap<String, Object> args = null;
        if (banner != null) {
            args = new androidx.collection.ArrayMap<>(1);
            args.put("banner_id", banner.id);
        }
        return args;
    }
}
