/*
 * Shows a 15-second countdown before the user takes the mic, ticking once a second on a Timer
 * thread and updating the text on the UI thread. Tapping start posts a SINGING SingerUpdateEvent
 * with the seconds waited and opens the party transit screen. Tapping cancel or reaching zero
 * posts GIVEUP, while a KickOutSingerEvent from RxBus posts nothing; every exit cancels the
 * countdown before finishing.
 */
package com.lorrenia.ktvlib;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lorrenia.framework.fragment.BaseActivity;
import com.lorrenia.framework.utils.ResourceUtils;
import com.lorrenia.framework.utils.ToastUtilsKt;
import com.lorrenia.framework.utils.rx.RxBus;
import com.lorrenia.ktvlib.event.KickOutSingerEvent;
import com.lorrenia.ktvlib.event.SingerUpdateEvent;
import com.lorrenia.quasato.online.smgateway.bean.Singer;

import io.reactivex.functions.Consumer;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 将要上麦唱歌的倒计时提示界面
 */
public class SingCountDownActivity extends BaseActivity {

    @BindView(R.id.sing_tips)
    TextView countDownView;

    CountDownTask countDownTask;
    /**
     * One Timer per activity; once cancelled it cannot schedule again.
     */
    Timer timer = new Timer();
    private int countDown;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Touches outside the window do not close it.
        setFinishOnTouchOutside(false);
        setContentView(R.layout.dialog_ktv_sing_count_down);
        ButterKnife.bind(this);
        // A kick-out ends the countdown without posting GIVEUP.
        addDisposable(RxBus.getInstance().toObservable(KickOutSingerEvent.class).subscribe((Consumer<KickOutSingerEvent>) this::handleRoomEvent));
        countDownTask = new CountDownTask(this);
        countDown = 15;
        countDownView.setText(getCountDownTip());
        // With delay 0 the first tick runs at once, so 15 becomes 14 almost immediately and zero
        // comes about 14 seconds after start.
        timer.schedule(countDownTask, 0, 1000);
    }

    private void handleRoomEvent(KickOutSingerEvent event) throws Exception {
        cancelCountDown();
        finishWithAnimation();
    }

    private static class CountDownTask extends TimerTask {


        /**
         * Weak so the Timer thread does not keep a closed activity alive; once it is collected the
         * task cancels itself.
         */
        private WeakReference<SingCountDownActivity> activityRef;

        CountDownTask(SingCountDownActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void run() {
            final SingCountDownActivity activity = activityRef.get();
            if (activity == null) {
                cancel();
                return;
            }
            // Decremented on the Timer thread; the text update and zero check are posted to the UI
            // thread.
            activity.countDown--;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.countDownView.setText(activity.getCountDownTip());
                    // At zero a toast explains the timeout, then giveUp cancels the timer, posts
                    // GIVEUP and closes.
                    if (activity.countDown == 0) {
                        ToastUtilsKt.showLongToastResId(R.string.party_room_time_out_give_up_sing);
                        activity.giveUp();
                    }
                }
            });
        }
    }

    private String getCountDownTip() {
        return ResourceUtils.getString(R.string.party_sing_count_down_tip, countDown);
    }

    @OnClick
    public void clickStartSing(View button) {
        cancelCountDown();
        startSinging();
        finishWithAnimation();
    }

    @OnClick
    public void clickCancel(View button) {
        giveUp();
    }

    private void giveUp() {
        cancelCountDown();
        sendGiveUpCommand();
        finishWithAnimation();
    }

    private void finishWithAnimation(){
        finish();
        overridePendingTransition(R.anim.enter_bottom_to_up, R.anim.exit_up_to_bottom);
    }

    /**
     * Cancels the task, then the whole Timer; repeated calls change nothing further.
     */
    public void cancelCountDown() {
        if (countDownTask != null) {
            countDownTask.cancel();
        }
        if (timer != null) {
            timer.cancel();
        }
    }

    private void startSinging() {
        RxBus.getInstance()
                .post(new SingerUpdateEvent(Singer.SingCommand.SINGING, 15 - countDown));
        // Returns to PartyTransitActivity with no song or log extras.
        ActivityJumpUtil.startPartyTransitWithSong(this, null, null);
    }

    private void sendGiveUpCommand() {
        // Give-up carries 0 instead of the elapsed time.
        RxBus.getInstance().post(new SingerUpdateEvent(Singer.SingCommand.GIVEUP, 0));
    }

    @Override
    public void onBackPressed() {
        //back press is ignored while counting down
    }
}
