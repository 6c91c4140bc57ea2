/*
 * Applies a named face theme by turning it into a set of preset adjustments. A theme is a map from
 * preset name to weight, read from components/face_theme/<name>/index.json, completed from the
 * face_theme_nothing theme and cached in FaceThemeCache. Each entry is then sent to an inner
 * PresetFaceEffect, which raises one listener event per known preset name. setListener forwards
 * the listener to that inner effect, which is what delivers those events.
 */
package com.lorrenia.stvideosdk.core.effect;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

import com.lorrenia.stvideosdk.core.util.FileUtil;
import com.lorrenia.stvideosdk.core.util.JsonUtil;

class FaceThemeEffect extends FaceEffect {
  private PresetFaceEffect presetEffect = new PresetFaceEffect();
  private String currentTheme = null;

  @Override
  public void setListener(EffectListener listener) {
    super.setListener(listener);
    this.presetEffect.setListener(listener);
  }

  public boolean applyEffect(String effectName) {
    return applyEffect(effectName, 1.f);
  }
  public boolean applyEffect(String effectName, float param) {
    value = String.valueOf(param);
    // Reapplying the current theme returns true without sending anything, even when param changed;
    // param only updates value and never scales the weights.
    if (effectName.equals(currentTheme)) {
      return true;
    }
    Map<String, Float> postures = FaceThemeCache.getInstance().getThemeWeights(effectName);
    if (postures == null) {
      // A cache miss reads and parses the file. A missing or broken file returns false and leaves
      // currentTheme unchanged.
      postures = loadTheme(effectName);
    }
    if (postures == null) {
      return false;
    }

    for (String key : postures.keySet()) {
      Float value = postures.get(key);
      if (value != null) {
        // Keys unknown to PresetFaceEffect are skipped there without an event.
        presetEffect.applyEffect(key, value);
      }
    }
    currentTheme = effectName;

    return true;
  }

  /**
   * Returns null on any failure rather than throwing, since every exception is caught below.
   */
  private Map<String, Float> loadTheme(String effectName) {
    String template = "components/face_theme/%s/index.json";
    String filePath = String.format(template, effectName);
    try {
      Map<String, Float> posture = new HashMap<>();
      byte[] buffer = FileUtil.readBytes(filePath);
      if (buffer == null) {
        return null;
      }
      String json = new String(buffer);
      JSONObject object = new JSONObject(json);

      Set<String> keys;
      Map<String, Float> defPosture = null;
      // The base theme supplies the full key set. Every other theme takes its keys from the base,
      // loading the base first, so keys found only in the other file are ignored.
      if (effectName.equals("face_theme_nothing")) {
        keys = JsonUtil.toSet(object.keys());
      } else {
        defPosture = FaceThemeCache.getInstance().getThemeWeights("face_theme_nothing");
        if (defPosture == null) {
          defPosture = loadTheme("face_theme_nothing");
        }
        if (defPosture == null) {
          return null;
        }
        keys = defPosture.keySet();
      }
      if (keys == null) {
        return null;
      }

      for (String key : keys) {
        // Missing or non-numeric keys read as -1, and any negative weight falls back to the base
        // value, or to 0 in the base itself. For example, base {a_mopi: 0.3, a_dayan: 0.2} and
        // file {a_mopi: 0.8} give {a_mopi: 0.8, a_dayan: 0.2}.
        float value = (float) object.optDouble(key, -1);
        if (value < 0) {
          if (!effectName.equals("face_theme_nothing") && defPosture != null) {
            value = defPosture.get(key);
          } else {
            value = 0;
          }
        }
        posture.put(key, value);
      }
      FaceThemeCache.getInstance().putThemeWeights(effectName, posture);
      return posture;
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }
}
