/*
 * Supplies the objects that AppComponentImpl caches. The API client, general manager, config
 * manager and locker controller are built new on each call, while AppSettings, RxBus and
 * EventLogger come from getInstance methods.
 */
package com.lorrenia.quasato;

import android.content.Context;

import com.lorrenia.framework.utils.rx.RxBus;
import com.lorrenia.quasato.analytics.EventLogger;
import com.lorrenia.quasato.api.QuasatoApiClient;
import com.lorrenia.quasato.common.AppSettings;
import com.lorrenia.quasato.config.ConfigManager2;
import com.lorrenia.quasato.general.manager.GeneralManager;
import com.lorrenia.quasato.locker.LockerController;
import com.lorrenia.quasato.locker.LockerManager;
import com.lorrenia.quasato.locker.suggest.DefaultLockerSuggest;

public final class AppModule {
    private final Context context;

    public AppModule(Context context) {
        // The context is stored as given; if it is null, ContextFactory.get throws
        // NullPointerException the first time the context is requested.
        this.context = context;
    }

    Context getContext() {
        return context;
    }

    QuasatoApiClient provideApiComponent() {
        return new QuasatoApiClient(context);
    }


    AppSettings provideCommonComponent() {
        return AppSettings.getInstance();
    }

    public RxBus provideUtils() {
        return RxBus.getInstance();
    }

    public GeneralManager provideGeneralHelper() {
        return new GeneralManager();
    }

    public ConfigManager2 provideServiceComponent() {
        return new ConfigManager2(context);
    }

    public EventLogger provideConfigComponent() {
        return EventLogger.getInstance(context);
    }


    /**
     * The locker controller is a LockerManager built with a DefaultLockerSuggest and returned as
     * its LockerController type.
     */
    public LockerController provideLockerComponent() {
        return new LockerManager(new DefaultLockerSuggest());
    }

}
