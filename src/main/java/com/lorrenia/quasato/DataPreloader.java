package com.lorrenia.quasato;

import com.lorrenia.quasato.config.ConfigManager2;
import com.lorrenia.quasato.general.manager.GeneralManager;

/**
 * Reads the app's stored lists (the search history, the recommended artists) once on a worker
 * thread at start-up, so that their preference files are in memory before a page asks for them.
 */
public class DataPreloader {

    private final GeneralManager generalManager;
    private final ConfigManager2 configManager;

    public DataPreloader(GeneralManager generalManager, ConfigManager2 configManager) {
        this.generalManager = generalManager;
        this.configManager = configManager;
    }

    public void preload() {
        if (generalManager != null) {
            generalManager.getHistory();
        }
        if (configManager != null) {
            configManager.getRecommendArtists();
        }
    }
}
