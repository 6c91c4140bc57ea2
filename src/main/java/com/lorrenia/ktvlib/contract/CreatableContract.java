/*
 * Contract for creating something from a draft and a form. Presenter, bound to View2 through
 * BaseView, creates, cancels, loads config, sets a count and a draft state, shows a CreatableBean
 * and submits form data. View2 reports the result as a room id or an error message.
 */
package com.lorrenia.ktvlib.contract;

import com.lorrenia.framework.fragment.BasePresenter;
import com.lorrenia.framework.fragment.BaseView;
import com.lorrenia.quasato.ktv.bean.CreatableBean;

import java.util.List;
import java.util.Map;

public interface CreatableContract {
    interface Presenter extends BaseView<View2> {
        void create();

        void setDraft(String type, boolean empty);

        void showCreatable(CreatableBean bean);

        /**
         * Each form key maps to a list of values, so one key can carry several entries.
         */
        void submitForm(String formId, Map<String, List<Object>> data);

        void setCount(int count);

        void cancel();

        void loadConfig();
    }

    interface View2 extends BasePresenter {
        void showCreated(String roomId);

        void showCreateError(String msg);
    }
}
