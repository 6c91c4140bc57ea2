package com.lorrenia.quasato.discover.mapper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorrenia.quasato.discover.bean.DiscoverBean;
import com.lorrenia.quasato.discover.chart.ChartItem;
import com.lorrenia.quasato.general.entity.BannerEntityList;
import com.lorrenia.quasato.general.entity.LabelEntityCollection;
import com.lorrenia.quasato.general.entity.ListEntity;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.functions.Function;

/**
 * Turns the discover sections into the list the page shows: banners, labels and one chart item
 * per chart, in the server's order. Sections of a kind this client does not know are left out.
 */
public class DiscoverSectionMapper implements Function<List<DiscoverBean>, List<ListEntity>> {

    private static final Gson GSON = new Gson();

    @Override
    public List<ListEntity> apply(List<DiscoverBean> sections) {
        List<ListEntity> result = new ArrayList<>();
        for (DiscoverBean bean : sections) {
            if ("banner".equals(bean.type)) {
                BannerEntityList banners = new BannerEntityList();
                banners.list = GSON.fromJson(bean.list, new TypeToken<List<com.lorrenia.quasato.general.bean.BannerBean>>() {}.getType());
                result.add(banners);
            } else if ("label".equals(bean.type)) {
                LabelEntityCollection labels = new LabelEntityCollection();
                labels.list = GSON.fromJson(bean.list, new TypeToken<List<com.lorrenia.quasato.general.bean.LabelBean>>() {}.getType());
                result.add(labels);
            } else {
                ChartItem item = ChartMapper.map(bean);
                if (item != null) {
                    result.add(item);
                }
            }
        }
        return result;
    }
}
