/*
 * Groups user card callbacks under one host type, adding no members of its own.
 */
package com.lorrenia.ktvlib.presenter;

import com.lorrenia.ktvlib.fragment.UserInfoAdvanceFragment;

public interface MultiVoiceHost extends UserInfoAdvanceFragment.UserCardCallback {
}
