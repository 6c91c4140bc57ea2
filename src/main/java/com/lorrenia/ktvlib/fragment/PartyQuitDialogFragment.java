/*
 * Shows a two-button dialog when the user leaves a party room, with its text chosen from the
 * caller's quit type and the current room state, and routes each button to exiting, minimizing or
 * just closing. The static show methods reuse the instance held by the given PartyFragment2, put
 * the quit type in its arguments and attach it under the tag "quit". onStart then reads that
 * argument back in updateContent into the quitType field, which both click handlers branch on.
 * Exit and minimize act through the partyFragment reference set in show, and the right button does
 * nothing while that reference is null.
 */
package com.lorrenia.ktvlib.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lorrenia.common.view.dialog.BaseDialogFragment;
import com.lorrenia.framework.fragment.BaseActivity;
import com.lorrenia.framework.log.EventLogger;
import com.lorrenia.framework.utils.Logger2;
import com.lorrenia.framework.utils.ResourceUtils;
import com.lorrenia.ktvlib.R;
import com.lorrenia.ktvlib.R2;
import com.lorrenia.ktvlib.contract.BaseContract;
import com.lorrenia.ktvlib.data.PartyPrefs;
import com.lorrenia.ktvlib.manager.RoomManager;
import com.lorrenia.quasato.ktv.bean.RoomBean;

public class PartyQuitDialogFragment extends BaseDialogFragment implements BaseContract.Presenter {
    private static final String TAG = PartyQuitDialogFragment.class.getSimpleName();
    @BindView(R2.id.txt_info)
    TextView tvInfo;
    @BindView(R2.id.bt_left)
    TextView tv_left;
    @BindView(R2.id.bt_right)
    TextView tv_right;
    /**
     * Set only by show and not restored from the arguments, so it is null on an instance that show
     * has not configured.
     */
    private PartyFragment2 partyFragment;
    /**
     * Starts at 0 and takes the QUIT_KEY argument once updateContent has run in onStart; the click
     * handlers read it, so they see the caller's type only after the dialog has started.
     */
    private int quitType = 0;

    /**
     * Uses quit type 1, the float-window permission prompt, where both buttons record a refusal.
     */
    public static void show(FragmentManager fragmentManager, PartyFragment2 partyFragment) {
        show(fragmentManager, partyFragment, 1);
    }

    /**
     * Does nothing but log when fragmentManager is null. partyFragment must be non-null, because
     * its instance is fetched before the try block. Any exception from the transactions is caught
     * and only logged, so the caller gets no sign that the dialog failed to appear.
     */
    public static void show(FragmentManager fragmentManager, PartyFragment2 partyFragment, int quitKey) {
        if (fragmentManager == null) {
            Logger2.e(TAG, "fragmentManager is null");
            return;
        }

        // The same dialog instance is reused across calls, so the arguments and partyFragment set
        // next replace those from any earlier show.
        PartyQuitDialogFragment fragment = partyFragment.getPartyQuitDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("QUIT_KEY", quitKey);
        fragment.setArguments(bundle);
        fragment.partyFragment = partyFragment;
        try {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // An instance that is already added is removed and then added again with the new content.
            if (fragment.isAdded()) {
                // The removal is committed and executed at once so the fragment is detached before
                // the add below; adding a fragment that is still added throws.
                fragmentManager.beginTransaction().remove(fragment).commit();
                fragmentManager.executePendingTransactions();
                transaction.add(fragment, "quit");
                transaction.commit();
                fragmentManager.executePendingTransactions();
            } else {
                // A fragment that is not added is attached only when its dialog is not showing and
                // no fragment already holds the "quit" tag, so this path does not stack a second
                // quit dialog.
                if (fragment.getDialog() == null || !fragment.getDialog().isShowing()) {
                    if (fragmentManager.findFragmentByTag("quit") == null) {
                        transaction.add(fragment, "quit");
                        transaction.commit();
                        fragmentManager.executePendingTransactions();
                    }
                }
            }
        } catch (Exception e) {
            Logger2.e(TAG, "PartyQuitDialogFragment error " + e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getDialog() is dereferenced here without a check, so it must be non-null before the view is
        // created. requestFeature has to run before content is set, which is why this comes before
        // inflation.
        Window window = this.getDialog().getWindow();
        if (window != null) {
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.setWindowAnimations(android.R.style.Animation_Dialog);
        }
        // ButterKnife.bind fills tvInfo, tv_left and tv_right and wires both button clicks;
        // updateContent in onStart relies on these fields being bound.
        View view = inflater.inflate(R.layout.fragment_party_quit_dialog, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The text is rebuilt on every start, so a reused instance shown again with a new QUIT_KEY
        // picks up the new type.
        updateContent();
    }

    /**
     * Checks room state first and quit type second. For example, a user with a queue item and
     * quitType 5 sees the in-queue text with a minimize label. With quitType 2 the same user
     * matches none of the first three types, so the labels keep whatever text they had. A user who
     * is only seated uses types 2 and 3. Everyone else gets type 7's leave text or, for any other
     * type, the permission prompt, which also logs a close event.
     */
    private void updateContent() {
        Bundle bundle = getArguments();
        // Falls back to 1 when the key is absent; getArguments must return a bundle, which show
        // always sets.
        quitType = bundle.getInt("QUIT_KEY", 1);
        if (RoomManager.INSTANCE.getRoomData().isMeSinging()
                || RoomManager.INSTANCE.getRoomData().isMeReadyChorus()
                || RoomManager.INSTANCE.getRoomData().hasQueueItem()) {
            if (quitType == 4) {
                tvInfo.setText(ResourceUtils.getString(R.string.dialog_float_window_tip_ktv_content));
                tv_left.setText(ResourceUtils.getString(R.string.party_sing_cancel_tip));
                tv_right.setText(ResourceUtils.getString(R.string.dialog_exit));
            } else if (quitType == 5) {
                tvInfo.setText(ResourceUtils.getString(R.string.party_float_window_ktv_in_queue));
                tv_left.setText(ResourceUtils.getString(R.string.party_sing_cancel_tip));
                tv_right.setText(ResourceUtils.getString(R.string.dialog_float_window_tip_minimize));
            } else if (quitType == 6) {
                tvInfo.setText(ResourceUtils.getString(R.string.party_float_window_ktv_singing));
                tv_left.setText(ResourceUtils.getString(R.string.party_sing_cancel_tip));
                tv_right.setText(ResourceUtils.getString(R.string.dialog_float_window_tip_minimize));
            }
            return;
        } else if (RoomManager.INSTANCE.getRoomData().isUserOnSeat()) {
            if (quitType == 2) {
                tvInfo.setText(ResourceUtils.getString(R.string.dialog_float_window_tip_multichat_content));
                tv_left.setText(ResourceUtils.getString(R.string.party_sing_cancel_tip));
                tv_right.setText(ResourceUtils.getString(R.string.dialog_exit));
            } else if (quitType == 3) {
                tvInfo.setText(ResourceUtils.getString(R.string.party_float_window_multi_chat_on_seat));
                tv_left.setText(ResourceUtils.getString(R.string.party_sing_cancel_tip));
                tv_right.setText(ResourceUtils.getString(R.string.dialog_float_window_tip_minimize));
            }
            return;
        } else if (quitType == 7) {
            tvInfo.setText(ResourceUtils.getString(R.string.ktvlib_multi_audience_leave_tips));
            tv_left.setText(ResourceUtils.getString(R.string.party_sing_cancel_tip));
            tv_right.setText(ResourceUtils.getString(R.string.dialog_exit));
        } else {
            tvInfo.setText(ResourceUtils.getString(R.string.party_float_window_premission_apply));
            tv_left.setText(ResourceUtils.getString(R.string.online_refuse));
            tv_right.setText(ResourceUtils.getString(R.string.online_enable));
            EventLogger.getInstance().log("party_room", "close_party_room", "", null);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @OnClick(R2.id.bt_left)
    public void clickLeftBtn(View view) {
        // For type 1 the left button is the refusal: it is counted and time-stamped, and then the
        // user leaves the room. For every other type the left button only closes the dialog.
        if (quitType == 1) {
            PartyPrefs.INSTANCE.setFloatWindowPermissionRefuseCount(PartyPrefs.INSTANCE.getFloatWindowPermissionRefuseCount() + 1);
            PartyPrefs.INSTANCE.setFloatWindowPermissionRefuseTime(System.currentTimeMillis());

            exitParty();
        } else {
            dismissAllowingStateLoss();
        }
    }

    // 结束房间
    private void exitParty() {
        dismissAndExit();
        EventLogger.getInstance().log("party_room", "exit", "", null);
    }

    /**
     * Dismisses and posts to partyFragment only when it is set; otherwise the dialog stays open,
     * although exitParty still logs the exit event.
     */
    private void dismissAndExit() {
        if (partyFragment != null) {
            dismissAllowingStateLoss();
            partyFragment.postTask(null);
        }
    }

    @OnClick(R2.id.bt_right)
    public void clickRightBtn(View view) {
        BaseActivity activity = (BaseActivity) getActivity();
        // With no partyFragment or no activity, the click is ignored and the dialog stays open.
        if (partyFragment == null || activity == null) {
            return;
        }
        dismissAllowingStateLoss();

        // Types 1, 3, 5 and 6 minimize. Types 3, 5 and 6 label this button with the minimize text,
        // while type 1 labels it with the enable text. Every other type, including 2, 4 and 7,
        // exits the room.
        if (quitType == 1
                || quitType == 3
                || quitType == 5
                || quitType == 6) {
            minimize(activity);

            // Type 1 still counts as a refusal here, even though this path minimizes instead of
            // exiting.
            if (quitType == 1) {
                PartyPrefs.INSTANCE.setFloatWindowPermissionRefuseCount(PartyPrefs.INSTANCE.getFloatWindowPermissionRefuseCount() + 1);
                PartyPrefs.INSTANCE.setFloatWindowPermissionRefuseTime(System.currentTimeMillis());
            }
        } else {
            exitParty();
        }
    }

    private void minimize(BaseActivity activity) {
        // Minimizing is handed to partyFragment as a message code, and a Minimize event is logged
        // afterwards.
        partyFragment.sendMessageWhat(740003);
        EventLogger.getInstance().log("party_room", "Minimize", "", null);
    }

    @Override
    public void setPresenter(Object o) {
        // The cast throws ClassCastException for any object that is not a BaseContract.View2.
        setView((BaseContract.View2) o);
    }

    public void setView(BaseContract.View2 view) {
    }
}
