/*
 * Checks how ChartMapper turns a DiscoverBean, parsed by Gson from JSON, into a ChartItem. A
 * "collab_chart" type gives a CollabChartItem whose id, chart key, region, title, callback and
 * list all survive a write to and read from a Parcel; an unknown type gives a DiscoverRecordings
 * with no entries.
 */
package com.lorrenia.quasato.discover.mapper;

import android.app.Application;
import android.os.Parcel;

import com.google.gson.Gson;
import com.lorrenia.quasato.discover.bean.DiscoverBean;
import com.lorrenia.quasato.discover.chart.ChartItem;
import com.lorrenia.quasato.discover.chart.CollabChartItem;
import com.lorrenia.quasato.discover.chart.DiscoverRecordings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChartMapperTest {

    private static DiscoverBean bean(String json) {
        return new Gson().fromJson(json, DiscoverBean.class);
    }

    @Test
    public void chartKeepsItsIdLogKeyRegionAndEntriesThroughAParcel() throws Exception {
        ChartItem item = new ChartMapper().apply(bean("{\"id\":\"12\",\"type\":\"collab_chart\",\"title\":\"Duets\","
                + "\"chart_key\":\"collab_weekly\",\"region\":\"IN-MH\",\"callback\":\"/discover/12?page=2\",\"list\":[{},{}]}"));

        assertTrue(item instanceof CollabChartItem);
        Parcel parcel = Parcel.obtain();
        item.writeToParcel(parcel, 0);
        // The parcel is rewound to its start before reading, then recycled once the copy exists.
        parcel.setDataPosition(0);
        CollabChartItem copy = CollabChartItem.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        // Both the mapped item and its parcel copy are checked: "id" maps to chartId, "chart_key"
        // to chartKey, "callback" to nextUrl, and the two empty list objects to two entries.
        for (ChartItem chart : new ChartItem[]{item, copy}) {
            assertEquals("12", chart.chartId);
            assertEquals("collab_weekly", chart.chartKey);
            assertEquals("IN-MH", chart.region);
            assertEquals("Duets", chart.title);
            assertEquals("/discover/12?page=2", chart.nextUrl);
            assertEquals(2, chart.list.size());
        }
    }

    @Test
    public void unknownKindGivesAnEmptyRecordingChart() throws Exception {
        // The bean's list holds one entry, yet the result must have a null or empty list, so an
        // unknown kind carries none of its entries.
        ChartItem item = new ChartMapper().apply(bean("{\"id\":\"7\",\"type\":\"poll_chart\",\"list\":[{}]}"));

        assertTrue(item instanceof DiscoverRecordings);
        assertTrue(item.list == null || item.list.isEmpty());
    }
}
