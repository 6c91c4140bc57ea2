package com.lorrenia.quasato.trend.bean;

import java.util.List;

/** The label chips above the popular feed. */
public class TrendTabLabelViewModel {
    public List<TrendTabLabel> tabLabels;
}
