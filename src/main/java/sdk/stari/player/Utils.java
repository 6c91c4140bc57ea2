/*
 * Static helpers that forward the version lookup to Stari and URL preloading to JNIPlayer.
 */
package sdk.stari.player;

import sdk.stari.Stari;

public class Utils {
  public static final String LOG_TAG = "stari";

  public static String getVersion() {
    return Stari.version();
  }

  public static void playUrlPreload(byte[] url, byte[] ext) {
    JNIPlayer.preload(url, ext);
  }
}
