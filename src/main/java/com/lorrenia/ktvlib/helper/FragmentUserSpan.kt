package com.lorrenia.ktvlib.helper

import com.lorrenia.ktvlib.fragment.PartyFragment2
import com.lorrenia.quasato.online.smgateway.bean.UserInfo

/**
 * A member's name in a message of a room fragment: its card opens over that fragment, with the
 * fragment's permissions.
 */
class FragmentUserSpan(fragment: PartyFragment2, userInfo: UserInfo?) :
    FragmentManagerUserSpan(fragment.childFragmentManager, fragment.advanceListener ?: fragment, userInfo)
