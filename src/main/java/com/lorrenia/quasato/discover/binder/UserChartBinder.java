/*
 * Renders a user chart row whose nested sublist is backed by a UserChartAdapter and whose summary
 * text depends on the chart's country. The holder gets the adapter once and sends item clicks to
 * the item action listener. Each bind casts the item to UserChartModel, binds the common fields
 * through the parent, sets the list, and then shows or hides the summary by comparing the model's
 * country code with the chart country stored in AppSettings.
 */
package com.lorrenia.quasato.discover.binder;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorrenia.quasato.QuasaToApplication;
import com.lorrenia.quasato.adapter.AdapterCallbacks;
import com.lorrenia.quasato.common.AppSettings;
import com.lorrenia.quasato.discover.adapter.UserChartAdapter;
import com.lorrenia.quasato.discover.chart.ChartItem;
import com.lorrenia.quasato.discover.chart.UserChartModel;
import com.lorrenia.quasato.general.binder.BaseBinder;

import java.util.List;

public class UserChartBinder extends ChartBinder {
    public UserChartBinder(Context context, BaseBinder.ItemActionListener listener, OnChartClickListener chartListener) {
        super(context, listener, chartListener);
    }

    @Override
    protected ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
        ViewHolder viewHolder = super.createViewHolder(inflater, parent);
        UserChartAdapter adapter = new UserChartAdapter(context, new AdapterCallbacks.AdapterItemClickListener() {
            @Override
            public void onItemClick(List list, int position) {
                if (listener != null) {
                    // The holder's item field is read at click time, so it reflects the chart
                    // currently bound; a null listener drops the click.
                    listener.onItemAction(UserChartBinder.class, list, position, viewHolder.item);
                }
            }
        });
        viewHolder.sublist.setAdapter(adapter);
        return viewHolder;
    }

    @Override
    protected void bindItem(ViewHolder holder, ChartItem item) {
        // The item must be a UserChartModel, otherwise ClassCastException is thrown.
        UserChartModel userChartModel = (UserChartModel) item;
        bindChartData(holder, userChartModel);
    }

    protected void bindChartData(ViewHolder holder, UserChartModel model) {
        super.bindItem(holder, model);
        ((UserChartAdapter) holder.sublist.getAdapter()).setData(model.list);
        AppSettings appSettings = QuasaToApplication.getAppComponent().getAppSettings();
        // Appending "" turns a null code into "null", so a null code never matches; "GLOBAL"
        // lowercases to "global" and hides the summary when no chart country is set, while "US"
        // shows it.
        String countryCode = model.countryCode;
        // No summary for the global chart while no chart country is chosen
        if (appSettings.getChartCountry() == null && TextUtils.equals("global", (countryCode + "").toLowerCase())) {
            holder.summary.setVisibility(View.GONE);
        } else {
            // Visibility is set in both branches so a holder hidden for a global chart becomes
            // visible again when rebound to another chart.
            holder.summary.setVisibility(View.VISIBLE);
            holder.summary.setText(model.summary);
        }
    }
}
