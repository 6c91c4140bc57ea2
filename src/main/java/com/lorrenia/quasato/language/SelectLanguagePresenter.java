/*
 * Builds the fixed language list and carries out a language change for the picker. getLanguages
 * creates four entries once, marks the saved choice from AppPreferences, and returns that same
 * list on later calls. changeLanguage notifies the server and then switches the locale through
 * CommonUtils, finishing the activity passed to the constructor when the switch returns true.
 */
package com.lorrenia.quasato.language;

import android.app.Activity;
import android.text.TextUtils;

import com.lorrenia.framework.preferences.AppPreferences;
import com.lorrenia.framework.utils.ResourceUtils;
import com.lorrenia.framework.utils.rx.EmptyObserver;
import com.lorrenia.framework.utils.rx.RxCache;
import com.lorrenia.quasato.R;
import com.lorrenia.quasato.common.CommonUtils;
import com.lorrenia.quasato.general.network.AlbumApi;
import com.lorrenia.quasato.language.model.LanguageItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SelectLanguagePresenter extends LanguageContract.Presenter {

    private List<LanguageItem> languages;

    private Activity activity;

    @Override
    public Class getViewClass() {
        return LanguageContract.View2.class;
    }

    SelectLanguagePresenter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public List<LanguageItem> getLanguages() {
        // Later calls get the cached list, so its selected flags reflect the preferences as they
        // were on the first call.
        if (languages != null && !languages.isEmpty()) return languages;
        languages = new ArrayList<>();
        languages.add(new LanguageItem(ResourceUtils.getString(R.string.language_default), "", ""));
        languages.add(new LanguageItem(ResourceUtils.getString(R.string.language_en), "en", "US"));
        languages.add(new LanguageItem(ResourceUtils.getString(R.string.language_in), "in", "ID"));
        languages.add(new LanguageItem(ResourceUtils.getString(R.string.language_hi), "hi", "IN"));

        String languageCode = AppPreferences.INSTANCE.getSelectLanguageCode();
        String countryCode = AppPreferences.INSTANCE.getSelectCountryCode();
        // With nothing saved, the first entry (follow the system language) is selected
        if (TextUtils.isEmpty(countryCode) && TextUtils.isEmpty(languageCode)) {
            languages.get(0).selected = true;
        } else {
            // Starts at 1, so the default entry stays unselected. An entry is selected only if
            // both codes match: saved in and ID selects the third entry, while a saved pair not in
            // the list leaves every entry unselected.
            for (int i = 1, size = languages.size(); i < size; i++) {
                LanguageItem item = languages.get(i);
                item.selected = item.languageCode.equals(languageCode) && item.countryCode.equals(countryCode);
            }
        }
        return languages;
    }

    @Override
    public void changeLanguage(Locale locale) {
        // The response is discarded by EmptyObserver, and the local switch below does not depend
        // on it.
        AlbumApi.ApiHolder.getApi().updateDisplayLanguage()
                .compose(RxCache.passThroughTransformer())
                .subscribe(new EmptyObserver<>());
        // The activity is finished only when switchLanguage returns true.
        if (CommonUtils.switchLanguage(activity, locale)) {
            activity.finish();
        }
    }

}
