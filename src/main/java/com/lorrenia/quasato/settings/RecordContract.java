/*
 * Pairs a record view, which shows a RecordContainerBean, an error state or the end of loading,
 * with a presenter declaring nothing beyond BasePresenter.
 */
package com.lorrenia.quasato.settings;

import com.lorrenia.framework.fragment.BasePresenter;
import com.lorrenia.framework.fragment.BaseView;
import com.lorrenia.quasato.bean.RecordContainerBean;

public interface RecordContract {

    interface RecordView extends BaseView<RecordPresenter> {
        void showRecords(RecordContainerBean data);

        void showRecordError();

        void hideLoading();
    }

    interface RecordPresenter extends BasePresenter {
        
    }

}
