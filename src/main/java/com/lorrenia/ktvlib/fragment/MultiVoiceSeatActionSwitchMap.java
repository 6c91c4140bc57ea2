/*
 * Holds two lookup tables indexed by MultiVoiceSeatFragment.DialogType ordinal that give
 * CLOSE_SEAT_CONFIRM, REMOVE_USER_FROM_SEAT, RECEIVE_INVITE_NOTICE and SHOW_INVITE_USER the case
 * numbers 1 to 4 in that order. Both are filled identically in the static block, and any other
 * constant reads 0, which matches no numbered case.
 */
package com.lorrenia.ktvlib.fragment;

public final class MultiVoiceSeatActionSwitchMap {
  /**
   * Sized from values().length, so every ordinal is a valid index.
   */
  public static final int[] $SwitchMap$com$lorrenia$ktvlib$fragment$MultiVoiceSeatFragment$DialogType = new int[MultiVoiceSeatFragment.DialogType.values().length];
  /**
   * Declared final without a value, so the static block must assign it exactly once.
   */
  public static final int[] $SwitchMap$com$lorrenia$ktvlib$fragment$MultiVoiceSeatFragment$DialogType$;

  static {
    $SwitchMap$com$lorrenia$ktvlib$fragment$MultiVoiceSeatFragment$DialogType[MultiVoiceSeatFragment.DialogType.CLOSE_SEAT_CONFIRM.ordinal()] = 1;
    $SwitchMap$com$lorrenia$ktvlib$fragment$MultiVoiceSeatFragment$DialogType[MultiVoiceSeatFragment.DialogType.REMOVE_USER_FROM_SEAT.ordinal()] = 2;
    $SwitchMap$com$lorrenia$ktvlib$fragment$MultiVoiceSeatFragment$DialogType[MultiVoiceSeatFragment.DialogType.RECEIVE_INVITE_NOTICE.ordinal()] = 3;
    $SwitchMap$com$lorrenia$ktvlib$fragment$MultiVoiceSeatFragment$DialogType[MultiVoiceSeatFragment.DialogType.SHOW_INVITE_USER.ordinal()] = 4;
    $SwitchMap$com$lorrenia$ktvlib$fragment$MultiVoiceSeatFragment$DialogType$ = new int[MultiVoiceSeatFragment.DialogType.values().length];
    $SwitchMap$com$lorrenia$ktvlib$fragment$MultiVoiceSeatFragment$DialogType$[MultiVoiceSeatFragment.DialogType.CLOSE_SEAT_CONFIRM.ordinal()] = 1;
    $SwitchMap$com$lorrenia$ktvlib$fragment$MultiVoiceSeatFragment$DialogType$[MultiVoiceSeatFragment.DialogType.REMOVE_USER_FROM_SEAT.ordinal()] = 2;
    $SwitchMap$com$lorrenia$ktvlib$fragment$MultiVoiceSeatFragment$DialogType$[MultiVoiceSeatFragment.DialogType.RECEIVE_INVITE_NOTICE.ordinal()] = 3;
    $SwitchMap$com$lorrenia$ktvlib$fragment$MultiVoiceSeatFragment$DialogType$[MultiVoiceSeatFragment.DialogType.SHOW_INVITE_USER.ordinal()] = 4;
  }
}
