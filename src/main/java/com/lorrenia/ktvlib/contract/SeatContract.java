/*
 * Generic seat contract. Presenter updates seats from a list of T, locks, opens, closes and resets
 * seats, sets an open flag and shows errors. View2 shows or hides seats and gives a seat name.
 */
package com.lorrenia.ktvlib.contract;

import com.lorrenia.framework.fragment.BasePresenter;
import com.lorrenia.framework.fragment.BaseView;

import java.util.List;

public interface SeatContract {
    /**
     * T types the list elements in updateSeats only; the other methods do not depend on it.
     */
    interface Presenter<T> extends BaseView<View2> {
        void lockSeat();

        void updateSeats(List<T> beans);

        void setSeatOpen(boolean open);

        /**
         * Error is passed as an int code and a message.
         */
        void showSeatError(int code, String msg);

        void closeSeats();

        void openSeats();

        void resetSeats();
    }

    interface View2 extends BasePresenter {
        void showSeats();

        void hideSeats();

        String seatName();
    }
}
