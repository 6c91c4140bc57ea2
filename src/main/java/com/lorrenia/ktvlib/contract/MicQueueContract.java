/*
 * Contract for a mic queue. Presenter, bound to View2 through BaseView, loads, shows, joins,
 * leaves and clears the queue and sets a lock flag. View2 switches between the empty and content
 * states.
 */
package com.lorrenia.ktvlib.contract;

import com.lorrenia.framework.fragment.BasePresenter;
import com.lorrenia.framework.fragment.BaseView;

import java.util.List;

public interface MicQueueContract {
    interface Presenter extends BaseView<View2> {
        void loadQueue();

        /**
         * Queue entries arrive as List<Object>, so no element type is fixed here.
         */
        void showQueue(List<Object> beans);

        void joinQueue();

        void leaveQueue();

        void clearQueue();

        void setLocked(boolean locked);
    }

    interface View2 extends BasePresenter {
        void showEmpty();

        void showContent();
    }
}
