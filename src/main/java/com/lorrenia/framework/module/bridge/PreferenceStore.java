package com.lorrenia.framework.module.bridge;

import com.lorrenia.framework.loader.router.RouterManager;

/**
 * The bridge through which framework code calls into the app's modules without depending on them.
 */
public final class PreferenceStore {

    private PreferenceStore() {
    }

    public static final class LogBridge {

        private LogBridge() {
        }

        /**
         * Calls path on the named module ("app", "user", ...) and returns its answer, or null when
         * no module of that name is registered or the module does not know the path.
         */
        public static Object call(String module, String path, Object... args) {
            return RouterManager.INSTANCE.call(module, path, args);
        }
    }
}
