/*
 * Dialog-style prompt asking the user to join another singer's chorus. The user can leave it only
 * through its two buttons or an incoming SingCommandNotifyEvent. Confirming posts ChorusStartEvent
 * and opens the party transit screen. Cancelling, whether by button or by bus event, posts the
 * room id as a LongValue. Both paths finish the activity and log a "join_collab_window" event with
 * the current room's id and index, and opening the dialog logs the same event without a status.
 */
package com.lorrenia.ktvlib;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lorrenia.framework.fragment.BaseActivity;
import com.lorrenia.framework.log.EventLogger;
import com.lorrenia.framework.utils.rx.RxBus;
import com.lorrenia.framework.utils.rx.RxCache;
import com.lorrenia.framework.log.model.LogRecordBean;
import com.lorrenia.ktvlib.event.ChorusStartEvent;
import com.lorrenia.ktvlib.event.LongValue;
import com.lorrenia.ktvlib.event.SingCommandNotifyEvent;
import com.lorrenia.ktvlib.helper.PartyStatusUtils;
import com.lorrenia.quasato.general.bean.SMMediaBean;
import com.lorrenia.quasato.ktv.bean.RoomBean;

import io.reactivex.functions.Consumer;

import java.util.HashMap;
import java.util.Map;

public class PartyChorusJoinDialogActivity extends BaseActivity {

	/**
	 * Intent keys: the user name fills the tip text, and the room id is posted back when the join
	 * is cancelled.
	 */
	public static final String EXTRA_USER_NAME = "EXTRA_USER_NAME";
	public static final String EXTRA_ROOM_ID = "EXTRA_ROOM_ID";

	@BindView(R2.id.sing_tips)
	TextView singTips;

	/**
	 * 0 when the launching intent has no EXTRA_ROOM_ID.
	 */
	private long roomId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With outside-touch dismissal turned off here and back presses ignored, the dialog stays
		// open until a button or bus event closes it.
		setFinishOnTouchOutside(false);
		setContentView(R.layout.dialog_ktv_chorus_join_layout);
		ButterKnife.bind(this);
		String userName = getIntent().getStringExtra(EXTRA_USER_NAME);
		roomId = getIntent().getLongExtra(EXTRA_ROOM_ID, 0);
		singTips.setText(getString(R.string.party_chorus_singer_ready_tips, userName));

		// Held through addDisposable. Any SingCommandNotifyEvent, whatever its content, cancels
		// the join.
		addDisposable(RxBus.getInstance()
				.toObservable(SingCommandNotifyEvent.class)
				.compose(RxCache.passThroughTransformer())
				.subscribe((Consumer<SingCommandNotifyEvent>) event ->
						onChorusJoinEvent(event)
				));

		Map<String, Object> params = new HashMap<>();
		RoomBean roomBean = PartyStatusUtils.getRoomBean();
		// Without a current RoomBean, both keys are logged as empty strings rather than left out.
		params.put("room_id", roomBean != null ? roomBean.id : "");
		params.put("room_index", roomBean != null ? roomBean.index : "");
		EventLogger.getInstance().logEvent(getCurrentPageName(), "join_collab_window", getSourceName(), params);

	}

	/**
	 * Swallows the back key so that it cannot close the dialog.
	 */
	@Override
	public void onBackPressed() {

	}

	@Override
	public String getCurrentPageName() {
		return "party_room";
	}

	/**
	 * Declares Exception to match Consumer.accept. The event's fields are not read.
	 */
	private void onChorusJoinEvent(SingCommandNotifyEvent event) throws Exception {
		cancelJoin();
	}

	@OnClick(R2.id.join_sing_start)
	public void clickSingStart(View v) {
		// The order is: announce the chorus start, open the transit screen with no song and no log
		// record, then finish this dialog before logging the confirm status.
		postChorusStartEvent();
		startSinging();
		closeDialog();

		Map<String, Object> params = new HashMap<>();
		RoomBean roomBean = PartyStatusUtils.getRoomBean();
		params.put("room_id", roomBean != null ? roomBean.id : "");
		params.put("room_index", roomBean != null ? roomBean.index : "");
		params.put("status", "confirm");
		EventLogger.getInstance().logEvent(getCurrentPageName(), "join_collab_window", getSourceName(), params);

	}

	@OnClick(R2.id.join_sing_cancel)
	public void clickCancel(View v) {
		cancelJoin();
	}

	/**
	 * Public, and reached both from the cancel button and from the bus. Each call posts the room
	 * id, finishes the activity and logs a cancel record.
	 */
	public void cancelJoin() {
		RxBus.getInstance().post(new LongValue(roomId));
		closeDialog();

		Map<String, Object> params = new HashMap<>();
		RoomBean roomBean = PartyStatusUtils.getRoomBean();
		params.put("room_id", roomBean != null ? roomBean.id : "");
		params.put("room_index", roomBean != null ? roomBean.index : "");
		params.put("status", "cancel");
		EventLogger.getInstance().logEvent(getCurrentPageName(), "join_collab_window", getSourceName(), params);
	}

	private void startSinging() {
		ActivityJumpUtil.startPartyTransitWithSong((Context) this, (SMMediaBean) null, (LogRecordBean) null);
	}

	private void closeDialog() {
		finish();
	}

	private void postChorusStartEvent() {
		RxBus.getInstance().post(new ChorusStartEvent());
	}
}
