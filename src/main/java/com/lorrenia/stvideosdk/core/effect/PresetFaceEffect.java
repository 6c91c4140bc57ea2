/*
 * Maps fixed preset names to an effect type and effect id and reports each application as a
 * listener event. applyEffect(name, param) looks the name up in a static table, stores the type,
 * id and param as the current state, and calls notifyEffect. FaceThemeEffect uses it to apply each
 * weight of a theme.
 */
package com.lorrenia.stvideosdk.core.effect;

import java.util.HashMap;

class PresetFaceEffect extends FaceEffect {
  /**
   * Several names share a type, such as type 1 with ids 100 to 107 and type 17 with ids 1700 to
   * 1704, but each effect id appears only once.
   */
  private static HashMap<String, PresetValue> presets = new HashMap<>();
  static {
    presets.put("a_mopi", new PresetValue(0, 0, 0));
    presets.put("a_xiaolian", new PresetValue(1, 100, 0));
    presets.put("a_shoulian", new PresetValue(1, 101, 0));
    presets.put("a_xiaba", new PresetValue(1, 102, 0.5f));
    presets.put("a_shoubi", new PresetValue(1, 103, 0));
    presets.put("a_biyi", new PresetValue(1, 107, 0));
    presets.put("a_smallface", new PresetValue(1, 104, 0));
    presets.put("a_shoue", new PresetValue(1, 105, 0.5f));
    presets.put("a_dayan", new PresetValue(2, 200, 0));
    presets.put("a_liangyan", new PresetValue(17, 1703, 0));
    presets.put("a_fuse", new PresetValue(14, 1400, 0));
    presets.put("a_zuixing", new PresetValue(9, 900, 0.5f));
    presets.put("a_yanju", new PresetValue(9, 901, 0.5f));
    presets.put("a_yanjiao", new PresetValue(9, 902, 0.5f));
    presets.put("a_changbi", new PresetValue(9, 903, 0.5f));
    presets.put("a_yandai", new PresetValue(17, 1700, 0));
    presets.put("a_meiya", new PresetValue(17, 1701, 0));
    presets.put("a_wocan", new PresetValue(17, 1702, 0));
    presets.put("a_changtui", new PresetValue(1, 106, 0));
    presets.put("a_xianming", new PresetValue(0, 1, 0));
    presets.put("a_falingwen", new PresetValue(17, 1704, 0));
  }

  public PresetFaceEffect() {
    super();
  }

  /**
   * Always returns false, so only the two-argument form applies a preset.
   */
  public boolean applyEffect(String effectName) {
    return false;
  }

  public boolean applyEffect(String effectName, float param) {
    // Unknown names return false with no event and leave the previous type, id and value in place.
    // For example, "a_dayan" with 0.7 calls onEvent(2, 200, "0.7").
    PresetValue value = presets.get(effectName);
    if (value != null) {
      effectType = value.effectType;
      effectId = value.effectId;
      this.value = String.valueOf(param);

      notifyEffect(effectType, effectId, this.value);
      return true;
    }
    return false;
  }

  private static class PresetValue {
    public int effectType;
    public int effectId;
    public float scale;

    public PresetValue(int effectType, int effectId, float scale) {
      this.effectType = effectType;
      this.effectId = effectId;
      this.scale = scale;
    }
  }
}
