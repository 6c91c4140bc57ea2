/*
 * Shows contest banners as list rows with an image, a status badge and a title. onBindViewHolder
 * casts the item to BannerBean and fills the row. Tapping the row opens the banner's URL, tagged
 * with the source when one was given, and logs an event with the banner id and its index.
 */
package com.lorrenia.quasato.discover.binder;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lorrenia.framework.log.EventLogger;
import com.lorrenia.framework.utils.UrlRouter;
import com.lorrenia.glidesdk.ImageLoader2;
import com.lorrenia.quasato.R;
import com.lorrenia.quasato.helper.UrlHelper;
import com.lorrenia.quasato.general.bean.BannerBean;
import com.lorrenia.quasato.general.view.recyclerview.multitype.ItemViewBinder;

import java.util.HashMap;
import java.util.Map;

public class ContestBinder extends ItemViewBinder {

    private Context context;
    /**
     * Null when built with the one-argument constructor, in which case URLs open without a source.
     */
    private String  source;

    @Override
    protected void onBindViewHolder(RecyclerView.ViewHolder holder, Object item) {
        bindBanner((ViewHolder) holder, (BannerBean) item);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        return createViewHolder(inflater, parent);
    }

    public ContestBinder(Context context) {
        this.context = context;
    }

    public ContestBinder(Context context, String source) {
        this.context = context;
        this.source = source;
    }

    protected ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.item_discover_contest, parent, false);
        final ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    protected void bindBanner(final ViewHolder holder, final BannerBean banner) {
        ImageLoader2.with(context).load(banner.bannerImage).into(holder.icon);
        // Status 0 shows the hot icon; any other value shows the completed one.
        holder.status.setImageResource(banner.status == 0 ? R.drawable.icon_hot : R.drawable.discover_contest_complete);
        holder.title.setText(banner.title);
        // The listener is set on every bind, replacing the previous one, so it captures the banner
        // now shown.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The index is the adapter position minus one: the row at position 3 logs index 2,
                // and an unbound holder (position -1) would log -2.
                onBannerClick(v, banner, holder.getAdapterPosition() - 1);
            }
        });
    }

    private void onBannerClick(View view, BannerBean banner, int index) {
        String url = banner.url;
        // An empty source or an empty URL skips appendSource and passes the URL through unchanged.
        if (TextUtils.isEmpty(source) || TextUtils.isEmpty(url)) {
            UrlRouter.INSTANCE.openUrl(context, url);
        } else {
            UrlRouter.INSTANCE.openUrl(context, UrlHelper.INSTANCE.appendSource(url, source));
        }
        // The event is logged after the open call, whichever branch ran.
        Map<String, Object> eventMap = new HashMap<>();
        eventMap.put("events_id", banner.id);
        eventMap.put("index", index);
        EventLogger.getInstance().logEvent("events", null, null, eventMap);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.img_icon)
        public ImageView icon;
        @BindView(R.id.img_status)
        public ImageView status;
        @BindView(R.id.txt_title)
        public TextView  title;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
