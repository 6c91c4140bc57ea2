/*
 * Binds a lobby banner row: it inflates the row layout, fills its BannerView with the entity's
 * list, and turns banner clicks and selections into item-action callbacks and click or show log
 * events tagged with the banner id. The binder keeps the last holder it created, so pause() and
 * resume() can stop and start auto-scroll on that holder's banner only.
 */
package com.lorrenia.ktvlib.binder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.lorrenia.framework.log.EventLogger;
import com.lorrenia.framework.log.source.LogSource;
import com.lorrenia.ktvlib.R;
import com.lorrenia.quasato.general.bean.BannerBean;
import com.lorrenia.quasato.general.binder.BaseBinder;
import com.lorrenia.quasato.general.entity.BannerEntityList;
import com.lorrenia.quasato.general.view.banner.BannerView;

import java.util.List;

/**
 * 广告binder
 */

public class BannerBinder extends BaseBinder<BannerEntityList, BannerBinder.BannerHolder> {

    /**
     * Supplies the page name for every click and show event, so it must be non-null once a banner
     * is clicked or selected.
     */
    private LogSource logParams;
    /**
     * Each createHolder call overwrites this, so pause() and resume() reach only the most recently
     * created holder's banner.
     */
    private BannerHolder holder;

    /**
     * @param context 上下文
     * @param logParams 记录日志参数
     */
    public BannerBinder(Context context, LogSource logParams, ItemActionListener listener) {
        super(context, listener);
        this.logParams = logParams;
    }

    protected BannerHolder createHolder(LayoutInflater inflater, ViewGroup parent) {
        View root = inflater.inflate(R.layout.item_ktv_lobby_banner, parent, false);
        BannerHolder holder = new BannerHolder(root);
        this.holder = holder;
        holder.banner.setListener(new BannerView.BannerListener() {
            @Override
            public void onBannerClick(BannerBean bean) {
                if(listener != null) {
                    // The index is looked up in the banner's current list; indexOf yields -1 if
                    // the clicked bean is not in it, and that -1 is passed on unchanged.
                    List<BannerBean> list = holder.banner.getBanner();
                    listener.onItemAction(BannerBinder.class, list, list.indexOf(bean));
                }
                // A null bean gives null params, so the click is still logged, just without a
                // banner id.
                androidx.b.a_2<String, Object> params = buildLogParams(bean);
                EventLogger.getInstance().logClick(logParams.getPageName(), "banner", null, params);
            }

            @Override
            public void onBannerSelected(BannerBean bean) {
                // Logs one show event for each selection the banner reports, with the same
                // banner-id params as a click.
                androidx.b.a_2<String, Object> params = buildLogParams(bean);
                EventLogger.getInstance().logShow(logParams.getPageName(), "banner", null, params);
            }
        });
        return holder;
    }

    @Override
    protected void bindViewHolder(BannerHolder holder, BannerEntityList data) {
        bindBanners(holder,data);
    }

    @Override
    protected BannerHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        return createHolder(inflater, parent);
    }

    protected void bindBanners(BannerHolder holder, BannerEntityList data) {
        // Each bind replaces the banner's contents with the entity's list.
        holder.banner.setBanner(data.list);
    }

    private androidx.b.a_2<String, Object> buildLogParams(BannerBean bean) {
        androidx.b.a_2<String, Object> params = null;
        if(bean != null) {
            params = new androidx.b.a_2<>(1);
            params.put("banner_id", bean.id);
        }
        return params;
    }

    /**
     * Does nothing until a holder has been created and its banner found.
     */
    public void pause() {
        if(holder != null && holder.banner != null) {
            holder.banner.stopAutoScroll();
        }
    }

    public void resume() {
        if(holder != null && holder.banner != null) {
            holder.banner.startAutoScroll();
        }
    }

    static final class BannerHolder extends RecyclerView.ViewHolder {
        public BannerView banner;

        public BannerHolder(View itemView) {
            super(itemView);
            // findViewById returns null when the id is absent from the inflated layout; pause()
            // and resume() check for that before use.
            banner = (BannerView) itemView.findViewById(R.id.bnr_contest);
        }
    }

}
