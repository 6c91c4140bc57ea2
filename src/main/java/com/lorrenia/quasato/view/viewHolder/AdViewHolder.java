/*
 * Manages one ad row in a RecyclerView list. The constructor finds the SongDetailAdView inside the
 * row and wires its close and mute callbacks. bindAd pushes a NativeAdBean into that view and then
 * reports an impression. The set of reported unit ids belongs to the holder, so it carries over
 * when the holder is recycled onto other rows.
 */
package com.lorrenia.quasato.view.viewHolder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.lorrenia.framework.utils.rx.RxBus;
import com.lorrenia.quasato.R;
import com.lorrenia.quasato.general.event.IntWrapper;
import com.lorrenia.quasato.nativead.NativeAdTracker;
import com.lorrenia.quasato.nativead.bean.NativeAdBean;
import com.lorrenia.quasato.nativead.view.SongDetailAdView;

import java.util.HashSet;

public class AdViewHolder extends RecyclerView.ViewHolder {
    public SongDetailAdView adView;
    /**
     * Keyed by ad unit id and never cleared. Rebinding the same unit on this holder reports
     * nothing, while another holder showing that unit reports it again.
     */
    private HashSet<String> reportedAdUnitIds = new HashSet<>();

    public interface OnAdCloseListener {
        void onAdClosed(int position);
    }

    public AdViewHolder(View view, final OnAdCloseListener onAdCloseListener) {
        super(view);
        // The row must contain R.id.song_detail_ad as a SongDetailAdView. If the id is missing,
        // the next call hits null; if the class is wrong, the cast fails.
        this.adView = (SongDetailAdView) view.findViewById(R.id.song_detail_ad);
        this.adView.setOnCloseListener(() -> closeAd(onAdCloseListener));
        this.adView.setMMuteListener(mute -> onMuteChanged(mute));
    }

    private void closeAd(OnAdCloseListener onAdCloseListener) {
        if (onAdCloseListener != null) {
            // getAdapterPosition returns RecyclerView.NO_POSITION (-1) while the holder has no
            // current adapter slot, and the listener receives that value unchanged.
            onAdCloseListener.onAdClosed(getAdapterPosition());
        }
    }

    // Broadcasts an event on the bus when the ad stops being muted.
    private static void onMuteChanged(boolean mute) {
        if (!mute) {
            RxBus.getInstance().post(new IntWrapper(0));
        }
    }

    public void bindAd(NativeAdBean nativeAdBean) {
        this.adView.bindAd(nativeAdBean);
        // The view is bound first, so an exception from adView.bindAd means no impression is
        // recorded.
        reportAdImpression(nativeAdBean);
    }

    // Each ad unit is reported only once per holder.
    private void reportAdImpression(NativeAdBean nativeAdBean) {
        if (this.reportedAdUnitIds.contains(nativeAdBean.getAdUnitId())) {
            return;
        }
        this.reportedAdUnitIds.add(nativeAdBean.getAdUnitId());
        NativeAdTracker.trackImpression(nativeAdBean.getPage(), nativeAdBean.getAdUnitId(), nativeAdBean.getShowIndex());
    }
}
