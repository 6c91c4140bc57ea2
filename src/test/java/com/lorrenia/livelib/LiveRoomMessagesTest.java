package com.lorrenia.livelib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonObject;
import com.lorrenia.framework.smgateway.GatewayClient;
import com.lorrenia.framework.smgateway.GatewayRoomTest;
import com.lorrenia.framework.smgateway.proto.ChatProto;
import com.lorrenia.framework.smgateway.proto.GatewayProto;
import com.lorrenia.framework.smgateway.proto.SmGatewayProto;
import com.lorrenia.live.module.gift.view.select.GiftSendLayout;
import com.lorrenia.quasato.StartRunner;
import com.lorrenia.framework.utils.rx.RxBus;
import com.lorrenia.quasato.live.manager.LiveManager;
import com.lorrenia.quasato.user.model.LoginEvent;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * A live room's messages between its members, against the server and gateway stand-ins: Tomas
 * Reyes (1002) watches Mira Stone's live 7001, where Lina Park (1003) is a member through a client
 * of her own; chat, gifts and red packets pass between them, and the room outlives a lost gateway.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveRoomMessagesTest {

    private static final int ROOM_MESSAGE = 33554697;
    private static final int INCR_SYNC = 33554945;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Activity room;
    private GatewayClient lina;
    private String linaToken;
    private final BlockingQueue<byte[]> toLina = new ArrayBlockingQueue<>(64);

    @BeforeClass
    public static void startServer() throws IOException {
        StartRunner.startServer();
    }

    @AfterClass
    public static void stopServer() {
        StartRunner.stopServer();
    }

    @Before
    public void enterTheLive() throws Exception {
        StartRunner.boot(folder.getRoot());
        // the room's state is the process's (LiveManager): a room that an earlier test left open would stay in it
        LiveManager.INSTANCE.reset();
        StartRunner.signIn("tomas@example.com", "duets22");
        // as the login page does: the app's gateway connection logs in again as the user
        RxBus.getInstance().post(new LoginEvent("1002"));
        StartRunner.settle(2000);
        lina = GatewayRoomTest.loggedIn(StartRunner.gateway(), 1003L);
        lina.dispatch((data, type) -> {
            if (type == ROOM_MESSAGE) {
                toLina.add(data);
            }
        });
        linaToken = GatewayRoomTest.join(lina, 1, 7001L, "Lina Park");
        room = StartRunner.perform("start:com.lorrenia.livelib.room.LiveRoomActivity?uid=1001&liveId=7001");
        for (int i = 0; i < 100 && !StartRunner.gateway().members(1, 7001L).contains(1002L); i++) {
            StartRunner.settle(100);
        }
        assertTrue("Tomas joined the live's room", StartRunner.gateway().members(1, 7001L).contains(1002L));
    }

    @After
    public void leave() {
        lina.logout();
    }

    @Test
    public void aCommentReachesTheOtherMemberAndTheirsShowsInTheChat() throws Exception {
        StartRunner.perform("tap:img_msg");
        StartRunner.perform("type:live_input_edit=Lovely song, Mira");
        StartRunner.perform("tap:live_input_send");

        GatewayProto.RoomMessageCommand command = GatewayProto.RoomMessageCommand.parseFrom(toLina.poll(10, TimeUnit.SECONDS));
        while (command.getMessage().getType() != ChatProto.MessageType.CHAT) {
            command = GatewayProto.RoomMessageCommand.parseFrom(toLina.poll(10, TimeUnit.SECONDS));
        }
        assertEquals(7001L, command.getRoomId());
        assertEquals(1002L, command.getFromUid());
        assertEquals("Lovely song, Mira", ChatProto.ChatMessage.parseFrom(command.getMessage().getData()).getContent());

        assertEquals(0, GatewayRoomTest.say(lina, linaToken, "Hello from Lina").getBase().getRetCode());
        View chat = room.findViewById(R.id.listview_public_chat);
        for (int i = 0; i < 100 && !LiveRoomTest.holds(chat, "Hello from Lina"); i++) {
            StartRunner.settle(100);
        }
        assertTrue("Lina's comment shows in the room's chat", LiveRoomTest.holds(chat, "Hello from Lina"));
    }

    @Test
    public void aGiftFromThePanelIsPaidAndReachesTheOtherMember() throws Exception {
        JsonObject balance = StartRunner.server().data().getAsJsonObject("live").getAsJsonObject("balances").getAsJsonObject("1002");
        long gold = balance.get("current_gold").getAsLong();
        View root = giftPanel();
        // the panel's first gift, the rose, is picked
        ((GiftSendLayout) root.findViewById(com.lorrenia.live.R.id.gift_send_layout)).getChildAt(1).performClick();
        for (int i = 0; i < 60 && balance.get("current_gold").getAsLong() == gold; i++) {
            StartRunner.settle(250);
        }
        assertEquals("a rose costs 30 gold", gold - 30, balance.get("current_gold").getAsLong());

        SmGatewayProto.RoomGiftProto gift = null;
        for (int i = 0; i < 40 && gift == null; i++) {
            StartRunner.settle(250);
            GatewayProto.IncrSyncResponse notices = GatewayProto.IncrSyncResponse.parseFrom((byte[]) GatewayRoomTest.request(lina,
                    GatewayProto.IncrSyncRequest.newBuilder().setBase(GatewayProto.ProtoRequestHeader.newBuilder().setRoomTypeValue(1))
                            .setUuid(7001L).setSource("notice_source").build().toByteArray(), INCR_SYNC));
            for (SmGatewayProto.IncrSyncProto notice : notices.getPacketsList()) {
                gift = "send_gift".equals(notice.getType()) ? SmGatewayProto.RoomGiftProto.parseFrom(notice.getData()) : gift;
            }
        }
        assertEquals(1002L, gift.getFromUid());
        assertEquals(1001L, gift.getToUid());
        assertEquals(1, gift.getGiftId());
    }

    @Test
    public void theRoomJoinsAgainWhenTheGatewayIsLost() throws Exception {
        View header = room.findViewById(R.id.live_room_header);
        StartRunner.gateway().dropConnections();
        for (int i = 0; i < 50 && header.getVisibility() == View.VISIBLE; i++) {
            StartRunner.settle(100);
        }
        assertFalse("the room shows that it is not joined", header.getVisibility() == View.VISIBLE);

        // the gateway connection comes back within 1 to 11 s
        for (int i = 0; i < 200 && !(StartRunner.gateway().members(1, 7001L).contains(1002L) && header.getVisibility() == View.VISIBLE); i++) {
            StartRunner.settle(100);
        }
        assertTrue("the room joined again", StartRunner.gateway().members(1, 7001L).contains(1002L));
        assertEquals(View.VISIBLE, header.getVisibility());
    }

    /** Opens the room's gift panel from its gift button; the panel's view, once its gifts show. */
    private View giftPanel() throws Exception {
        StartRunner.perform("tap:img_gift");
        DialogFragment panel = null;
        for (int i = 0; i < 40 && (panel == null || panel.getDialog() == null || !panel.getDialog().isShowing()); i++) {
            StartRunner.settle(250);
            panel = (DialogFragment) ((FragmentActivity) room).getSupportFragmentManager().findFragmentByTag("GiftSelectorFragment");
        }
        View root = panel.getDialog().getWindow().getDecorView();
        for (int i = 0; i < 40 && !LiveRoomTest.holds(root, "Rose"); i++) {
            StartRunner.settle(250);
        }
        return root;
    }
}
