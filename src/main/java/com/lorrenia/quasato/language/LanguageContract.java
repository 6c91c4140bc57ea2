/*
 * Declares the view and presenter pair for the language picker: the view adds nothing to MvpView,
 * and the presenter must supply the language list and apply a chosen Locale.
 */
package com.lorrenia.quasato.language;

import com.lorrenia.framework.fragment.mvp.BasePresenter;
import com.lorrenia.framework.fragment.mvp.MvpView;
import com.lorrenia.quasato.language.model.LanguageItem;

import java.util.List;
import java.util.Locale;

public interface LanguageContract {

    interface View2 extends MvpView {

    }

    abstract class Presenter extends BasePresenter<LanguageContract.View2> {

        public abstract List<LanguageItem> getLanguages();

        public abstract void changeLanguage(Locale locale);

    }

}
