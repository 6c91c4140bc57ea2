/*
 * Process-wide store of parsed face themes keyed by theme name, holding a map of weight maps and a
 * map of theme strings behind one lazily created instance. FaceThemeEffect fills and reads the
 * weights, so each theme file is parsed only once.
 */
package com.lorrenia.stvideosdk.core.effect;

import java.util.HashMap;
import java.util.Map;

public class FaceThemeCache {
  private Map<String, Map<String, Float>> themeWeights = new HashMap<>();
  private Map<String, String> themeStrings = new HashMap<>();

  private FaceThemeCache() {

  }

  /**
   * Creates the instance on the first getInstance call, relying on JVM class initialization to run
   * it once.
   */
  private static class Holder {
    private final static FaceThemeCache instance = new FaceThemeCache();
  }

  public static FaceThemeCache getInstance() {
    return Holder.instance;
  }

  Map<String, Float> getThemeWeights(String themeName) {
    return themeWeights.get(themeName);
  }

  /**
   * Stores the given map itself, so later changes the caller makes to it show through the cache.
   */
  void putThemeWeights(String themeName, Map<String, Float> weights) {
    themeWeights.put(themeName, weights);
  }

  String getThemeString(String themeName) {
    return themeStrings.get(themeName);
  }

  void putThemeString(String themeName, String json) {
    themeStrings.put(themeName, json);
  }
}
