/*
 * Maps KTVMemberRole ordinals to case numbers 1 to 3 for CoFounder, Admin and ContractSinger;
 * every other role's slot stays 0, matching no numbered case.
 */
package com.lorrenia.ktvlib.fragment;

import com.lorrenia.quasato.online.bean.KTVMemberRole;

public final class KTVMemberRoleSwitchMap {
  public static final int[] $SwitchMap$com$lorrenia$quasato$online$bean$KTVMemberRole = new int[KTVMemberRole.values().length];

  static {
    $SwitchMap$com$lorrenia$quasato$online$bean$KTVMemberRole[KTVMemberRole.CoFounder.ordinal()] = 1;
    $SwitchMap$com$lorrenia$quasato$online$bean$KTVMemberRole[KTVMemberRole.Admin.ordinal()] = 2;
    $SwitchMap$com$lorrenia$quasato$online$bean$KTVMemberRole[KTVMemberRole.ContractSinger.ordinal()] = 3;
  }
}
