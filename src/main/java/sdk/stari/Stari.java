package sdk.stari;

/**
 * Entry to the native stari library (libstari.so), which holds the streaming, player and codec
 * code that the JNI classes of this SDK call.
 */
public class Stari {
    public static final String LIBRARY = "stari";

    private static boolean _loaded;

    /**
     * Loads the library once; later calls do nothing.
     */
    public static synchronized void load() {
        if (!_loaded) {
            System.loadLibrary(LIBRARY);
            _loaded = true;
        }
    }

    public static native String version();
}
