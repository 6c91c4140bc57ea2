package com.lorrenia.quasato.trend.bean;

import java.util.List;

/** The label chips above the popular feed. */
public class TrendTabLabelViewModel {
    public String id;
    public List<TrendTabLabel> tabLabels;
    /** The selected tab, or null while none is. */
    public Integer currentIndex;
}
