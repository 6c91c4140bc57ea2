/*
 * Declares one injection entry point per party fragment type; each call fills the injectable
 * fields of the given fragment from the component's graph. DaggerPartyComponent is the shown
 * implementation, where the room state is the only value supplied and PartyFragment and
 * MultiVoiceFragment receive nothing. Callers obtain an instance from
 * DaggerPartyComponent.builder() with a PartyModule set before any of these can be called.
 */
package com.lorrenia.ktvlib.party.di;

import com.lorrenia.ktvlib.fragment.MultiVoiceFragment;
import com.lorrenia.ktvlib.fragment.MultiVoiceHeadFragment;
import com.lorrenia.ktvlib.fragment.MultiVoiceTaskPlayFragment;
import com.lorrenia.ktvlib.fragment.PartyFragment;
import com.lorrenia.ktvlib.fragment.PartyGuardianFragment;
import com.lorrenia.ktvlib.fragment.PartyInformationFragment;
import com.lorrenia.ktvlib.fragment.PartyLyricDownloadFragment;
import com.lorrenia.ktvlib.fragment.PartySingFragment;
import com.lorrenia.ktvlib.fragment.PartySingerQueueFragment;
import com.lorrenia.ktvlib.fragment.UserInfoAdvanceFragment;

public interface PartyComponent {
    void injectPartyFragment(PartyFragment partyFragment);
    void injectPartySingFragment(PartySingFragment partySingFragment);
    void injectPartyInformationFragment(PartyInformationFragment partyInformationFragment);
    void injectPartyGuardianFragment(PartyGuardianFragment partyGuardianFragment);
    void injectPartySingerQueueFragment(PartySingerQueueFragment partySingerQueueFragment);
    void injectUserInfoAdvanceFragment(UserInfoAdvanceFragment userInfoAdvanceFragment);
    void injectPartyLyricDownloadFragment(PartyLyricDownloadFragment partyLyricDownloadFragment);
    void injectMultiVoiceFragment(MultiVoiceFragment multiVoiceFragment);
    void injectMultiVoiceHeadFragment(MultiVoiceHeadFragment multiVoiceHeadFragment);
    void injectMultiVoiceTaskPlayFragment(MultiVoiceTaskPlayFragment multiVoiceTaskPlayFragment);
}
