package com.lorrenia.quasato.discover.mapper;

import com.lorrenia.quasato.discover.bean.DiscoverBean;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.functions.Function;

/**
 * Keeps the sections that have something to show: entries, or (for a banner) a cover image.
 * The server sends every section it knows, empty ones included.
 */
public class DiscoverCoverMapper implements Function<List<DiscoverBean>, List<DiscoverBean>> {

    @Override
    public List<DiscoverBean> apply(List<DiscoverBean> sections) {
        List<DiscoverBean> result = new ArrayList<>();
        for (DiscoverBean bean : sections) {
            boolean hasEntries = bean.list != null && bean.list.isJsonArray() && bean.list.getAsJsonArray().size() > 0;
            if (hasEntries || (bean.cover != null && !bean.cover.isEmpty())) {
                result.add(bean);
            }
        }
        return result;
    }
}
