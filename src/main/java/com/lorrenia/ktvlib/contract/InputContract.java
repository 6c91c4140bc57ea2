/*
 * Contract for a text input. Presenter, bound to View2 through BaseView, sets, checks, submits and
 * returns the input and shows errors or hints. View2 clears the input, validates a given string
 * and reports the current text.
 */
package com.lorrenia.ktvlib.contract;

import com.lorrenia.framework.fragment.BasePresenter;
import com.lorrenia.framework.fragment.BaseView;

public interface InputContract {
    public interface Presenter extends BaseView<View2> {
        void setInput(String text);

        /**
         * Returns its answer with no argument, while View2.validateInput takes the text to check.
         */
        boolean isInputValid();

        void submitInput();

        void showInputError(String errorMsg);

        void showHint(String hintMsg);

        String getInputContent();
    }

    public interface View2 extends BasePresenter {
        void clearInput();

        boolean validateInput(String input);

        String currentInput();
    }
}
