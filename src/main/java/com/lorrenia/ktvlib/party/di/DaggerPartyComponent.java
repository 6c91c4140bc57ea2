/*
 * Wires fragment field injection for the party screen from one PartyModule. The builder requires
 * the module; the constructor then builds an activity provider, a room-state provider that depends
 * on it, and one members injector per fragment type, each fed the room state. Each inject method
 * hands the fragment to its prebuilt injector, except the plain party and multi-voice fragments,
 * which get a no-op injector. None of the providers cache, so each injection asks the module for
 * the activity and reads the room state from it afresh.
 */
package com.lorrenia.ktvlib.party.di;

import com.lorrenia.ktvlib.PartyActivity;
import com.lorrenia.ktvlib.data.KtvRoomState;
import com.lorrenia.ktvlib.fragment.MultiVoiceFragment;
import com.lorrenia.ktvlib.fragment.MultiVoiceHeadFragment;
import com.lorrenia.ktvlib.fragment.MultiVoiceHeadFragmentInjector;
import com.lorrenia.ktvlib.fragment.MultiVoiceTaskPlayFragment;
import com.lorrenia.ktvlib.fragment.MultiVoiceTaskPlayFragmentInjector;
import com.lorrenia.ktvlib.fragment.PartyFragment;
import com.lorrenia.ktvlib.fragment.PartyGuardianFragment;
import com.lorrenia.ktvlib.fragment.PartyGuardianFragmentMembersInjector;
import com.lorrenia.ktvlib.fragment.PartyInformationFragment;
import com.lorrenia.ktvlib.fragment.PartyInformationFragmentMembersInjector;
import com.lorrenia.ktvlib.fragment.PartyLyricDownloadFragment;
import com.lorrenia.ktvlib.fragment.PartyLyricDownloadFragmentMembersInjector;
import com.lorrenia.ktvlib.fragment.PartySingFragment;
import com.lorrenia.ktvlib.fragment.PartySingFragmentMembersInjector;
import com.lorrenia.ktvlib.fragment.PartySingerQueueFragment;
import com.lorrenia.ktvlib.fragment.PartySingerQueueFragmentMembersInjector;
import com.lorrenia.ktvlib.fragment.UserInfoAdvanceFragment;
import com.lorrenia.ktvlib.fragment.UserInfoAdvanceFragmentInjector;

import javax.inject.Provider;

import dagger.MembersInjector;
import dagger.internal.MembersInjectors;
import dagger.internal.Preconditions;

public final class DaggerPartyComponent implements PartyComponent {
    /**
     * Yields the module's activity, checked non-null on every get.
     */
    private Provider<PartyActivity> partyActivityProvider;
    /**
     * Built on the activity provider; each get reads the room state off the current activity.
     */
    private Provider<KtvRoomState> partyRoomProvider;
    /**
     * The eight injectors below all share partyRoomProvider, the only dependency this component
     * supplies to fragments.
     */
    private MembersInjector<PartySingFragment> partySingInjector;
    private MembersInjector<PartyInformationFragment> partyInformationInjector;
    private MembersInjector<PartyGuardianFragment> partyGuardianInjector;
    private MembersInjector<PartySingerQueueFragment> partySingerQueueInjector;
    private MembersInjector<UserInfoAdvanceFragment> userInfoAdvanceInjector;
    private MembersInjector<PartyLyricDownloadFragment> partyLyricDownloadInjector;
    private MembersInjector<MultiVoiceHeadFragment> multiVoiceHeadInjector;
    private MembersInjector<MultiVoiceTaskPlayFragment> multiVoiceTaskPlayInjector;

    private DaggerPartyComponent(Builder builder) {
        // Evaluated only when the JVM runs with assertions enabled; build already rejects a
        // missing module.
        assert builder != null;
        initialize(builder);
    }

    public static Builder builder() {
        return new Builder();
    }

    private void initialize(final Builder builder) {
        // Must come first: the room provider on the next line takes this provider as its input.
        this.partyActivityProvider = PartyActivityFactory.create(builder.partyModule);
        this.partyRoomProvider = PartyRoomFactory.create(builder.partyModule, partyActivityProvider);
        this.partySingInjector = PartySingFragmentMembersInjector.create(partyRoomProvider);
        this.partyInformationInjector = PartyInformationFragmentMembersInjector.create(partyRoomProvider);
        this.partyGuardianInjector = PartyGuardianFragmentMembersInjector.create(partyRoomProvider);
        this.partySingerQueueInjector = PartySingerQueueFragmentMembersInjector.create(partyRoomProvider);
        this.userInfoAdvanceInjector = UserInfoAdvanceFragmentInjector.create(partyRoomProvider);
        this.partyLyricDownloadInjector = PartyLyricDownloadFragmentMembersInjector.create(partyRoomProvider);
        this.multiVoiceHeadInjector = MultiVoiceHeadFragmentInjector.create(partyRoomProvider);
        this.multiVoiceTaskPlayInjector = MultiVoiceTaskPlayFragmentInjector.create(partyRoomProvider);
    }

    @Override
    public void injectPartyFragment(PartyFragment partyFragment) {
        // No-op injector: nothing is written into a PartyFragment, so the call has no effect.
        MembersInjectors.noOp().injectMembers(partyFragment);
    }

    @Override
    public void injectPartySingFragment(PartySingFragment partySingFragment) {
        partySingInjector.injectMembers(partySingFragment);
    }

    @Override
    public void injectPartyInformationFragment(PartyInformationFragment partyInformationFragment) {
        partyInformationInjector.injectMembers(partyInformationFragment);
    }

    @Override
    public void injectPartyGuardianFragment(PartyGuardianFragment partyGuardianFragment) {
        partyGuardianInjector.injectMembers(partyGuardianFragment);
    }

    @Override
    public void injectPartySingerQueueFragment(PartySingerQueueFragment partySingerQueueFragment) {
        partySingerQueueInjector.injectMembers(partySingerQueueFragment);
    }

    @Override
    public void injectUserInfoAdvanceFragment(UserInfoAdvanceFragment userInfoAdvanceFragment) {
        userInfoAdvanceInjector.injectMembers(userInfoAdvanceFragment);
    }

    @Override
    public void injectPartyLyricDownloadFragment(PartyLyricDownloadFragment partyLyricDownloadFragment) {
        partyLyricDownloadInjector.injectMembers(partyLyricDownloadFragment);
    }

    @Override
    public void injectMultiVoiceFragment(MultiVoiceFragment multiVoiceFragment) {
        // Same no-op as for PartyFragment: a MultiVoiceFragment receives no fields.
        MembersInjectors.noOp().injectMembers(multiVoiceFragment);
    }

    @Override
    public void injectMultiVoiceHeadFragment(MultiVoiceHeadFragment multiVoiceHeadFragment) {
        multiVoiceHeadInjector.injectMembers(multiVoiceHeadFragment);
    }

    @Override
    public void injectMultiVoiceTaskPlayFragment(MultiVoiceTaskPlayFragment multiVoiceTaskPlayFragment) {
        multiVoiceTaskPlayInjector.injectMembers(multiVoiceTaskPlayFragment);
    }

    /**
     * Collects the single module before construction; build may be called more than once, each
     * time creating an independent component with its own providers.
     */
    public static final class Builder {
        private PartyModule partyModule;

        private Builder() {
        }

        public PartyComponent build() {
            // A builder whose setter was never called cannot build; the message names the module's
            // canonical class name.
            if (partyModule == null) {
                throw new IllegalStateException(PartyModule.class.getCanonicalName() + " must be set");
            }
            return new DaggerPartyComponent(this);
        }

        public Builder setPartyModule(PartyModule partyModule) {
            // A null module throws here instead of being stored, so the check in build only
            // catches a setter that was never called.
            this.partyModule = Preconditions.checkNotNull(partyModule);
            return this;
        }
    }
}
