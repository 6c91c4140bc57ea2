/*
 * Drives a live room activity against StartRunner's server and gateway. The signed-in user 1002
 * watches host 1001's live 7001, while a second gateway client logged in as 1003 joins the same
 * room to send and receive. @Before keeps this order: boot, reset LiveManager, sign in, post a
 * LoginEvent and wait for the gateway token. Then it logs in the second client, sets its listener
 * and joins it, then opens the room and waits until 1002 is a member. Room messages for the second
 * client queue in toLina, and room notices are polled through incremental sync. Tests read and
 * change the server's JSON data directly to check balances, gifts and red packets.
 */
package com.lorrenia.livelib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.lorrenia.framework.smgateway.GatewayClient;
import com.lorrenia.framework.smgateway.GatewayRoomTest;
import com.lorrenia.framework.smgateway.proto.ChatProto;
import com.lorrenia.framework.smgateway.proto.GatewayProto;
import com.lorrenia.framework.smgateway.proto.SmGatewayProto;
import com.lorrenia.live.config.AppConfigHolder;
import com.lorrenia.live.module.gift.view.select.GiftSendLayout;
import com.lorrenia.livelib.bean.RoomChatMsgBean;
import com.lorrenia.livelib.room.adapter.LiveChatAdapter;
import com.lorrenia.quasato.StartRunner;
import com.lorrenia.framework.utils.rx.RxBus;
import com.lorrenia.quasato.live.manager.LiveManager;
import com.lorrenia.quasato.live.model.LiveModel;
import com.lorrenia.quasato.user.model.UserModel;
import com.lorrenia.quasato.user.model.LoginEvent;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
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

    /**
     * The dispatch type that the second client's listener keeps; messages of any other type are
     * dropped.
     */
    private static final int ROOM_MESSAGE = 33554697;
    /**
     * The request type that notices passes along with its sync request.
     */
    private static final int INCR_SYNC = 33554945;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Activity room;
    /**
     * A gateway client of its own for member 1003, logged out after each test.
     */
    private GatewayClient lina;
    /**
     * Returned by join, and needed by say to post in the room.
     */
    private String linaToken;
    /**
     * Filled on the client's dispatch thread and polled by the tests; ArrayBlockingQueue.add
     * throws once its 64 slots are full.
     */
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
        // it keeps the new session's token once it is logged in
        StartRunner.settleUntil(() -> !com.lorrenia.quasato.user.UserPreferences.INSTANCE.getGatewayToken().isEmpty());
        // Logged in straight on the gateway, apart from the app's own connection.
        lina = GatewayRoomTest.loggedIn(StartRunner.gateway(), 1003L);
        // The listener is set before joining, so room messages sent after the join are queued.
        lina.dispatch((data, type) -> {
            if (type == ROOM_MESSAGE) {
                toLina.add(data);
            }
        });
        // Room type 1 and id 7001, the same pair that members(1, 7001L) checks below.
        linaToken = GatewayRoomTest.join(lina, 1, 7001L, "Lina Park");
        // The query becomes the activity's extras: host 1001, live 7001.
        room = StartRunner.perform("start:com.lorrenia.livelib.room.LiveRoomActivity?uid=1001&liveId=7001");
        // Polls up to 100 times at 100 each, about 10 s, since the room joins asynchronously.
        for (int i = 0; i < 100 && !StartRunner.gateway().members(1, 7001L).contains(1002L); i++) {
            StartRunner.settle(100);
        }
        assertTrue("Tomas joined the live's room", StartRunner.gateway().members(1, 7001L).contains(1002L));
    }

    @After
    public void leave() {
        // Each test logs in a new client, so the old one is logged out here.
        lina.logout();
    }

    @Test
    public void aCommentReachesTheOtherMemberAndTheirsShowsInTheChat() throws Exception {
        StartRunner.perform("tap:img_msg");
        StartRunner.perform("type:live_input_edit=Lovely song, Mira");
        // Opens the input with the message button, types the comment and sends it.
        StartRunner.perform("tap:live_input_send");

        // poll waits up to 10 s. Other room message types may reach the client first, so the loop
        // skips them until a CHAT message arrives.
        GatewayProto.RoomMessageCommand command = GatewayProto.RoomMessageCommand.parseFrom(toLina.poll(10, TimeUnit.SECONDS));
        while (command.getMessage().getType() != ChatProto.MessageType.CHAT) {
            command = GatewayProto.RoomMessageCommand.parseFrom(toLina.poll(10, TimeUnit.SECONDS));
        }
        assertEquals(7001L, command.getRoomId());
        assertEquals(1002L, command.getFromUid());
        // The chat text sits in the message's data and is decoded as a ChatMessage.
        assertEquals("Lovely song, Mira", ChatProto.ChatMessage.parseFrom(command.getMessage().getData()).getContent());

        // A return code of 0 means the gateway accepted the comment.
        assertEquals(0, GatewayRoomTest.say(lina, linaToken, "Hello from Lina").getBase().getRetCode());
        View chat = room.findViewById(R.id.listview_public_chat);
        for (int i = 0; i < 100 && !LiveRoomTest.holds(chat, "Hello from Lina"); i++) {
            StartRunner.settle(100);
        }
        assertTrue("Lina's comment shows in the room's chat", LiveRoomTest.holds(chat, "Hello from Lina"));
    }

    @Test
    public void aGiftFromThePanelIsPaidAndReachesTheOtherMember() throws Exception {
        // This is the JsonObject held in the server's data, so reading it later sees the server's
        // own changes.
        JsonObject balance = StartRunner.server().data().getAsJsonObject("live").getAsJsonObject("balances").getAsJsonObject("1002");
        long gold = balance.get("current_gold").getAsLong();
        View root = giftPanel();
        // the panel's first gift, the rose, is picked
        ((GiftSendLayout) root.findViewById(com.lorrenia.live.R.id.gift_send_layout)).getChildAt(1).performClick();
        // Waits up to 60 × 250, about 15 s, for the payment to change the balance.
        for (int i = 0; i < 60 && balance.get("current_gold").getAsLong() == gold; i++) {
            StartRunner.settle(250);
        }
        assertEquals("a rose costs 30 gold", gold - 30, balance.get("current_gold").getAsLong());

        SmGatewayProto.RoomGiftProto gift = null;
        // Polls notices up to 40 times. Each pass keeps the last send_gift notice, parsed as a
        // RoomGiftProto, until one is found.
        for (int i = 0; i < 40 && gift == null; i++) {
            StartRunner.settle(250);
            for (SmGatewayProto.IncrSyncProto notice : notices("send_gift")) {
                gift = SmGatewayProto.RoomGiftProto.parseFrom(notice.getData());
            }
        }
        // The gift goes from the signed-in user to the host, with gift id 1.
        assertEquals(1002L, gift.getFromUid());
        assertEquals(1001L, gift.getToUid());
        assertEquals(1, gift.getGiftId());
    }

    @Test
    public void theRoomJoinsAgainWhenTheGatewayIsLost() throws Exception {
        // The header's visibility is what this test reads as the room being joined.
        View header = room.findViewById(R.id.live_room_header);
        StartRunner.gateway().dropConnections();
        // Waits up to about 5 s for the header to hide after the connections drop.
        for (int i = 0; i < 50 && header.getVisibility() == View.VISIBLE; i++) {
            StartRunner.settle(100);
        }
        assertFalse("the room shows that it is not joined", header.getVisibility() == View.VISIBLE);

        // the gateway connection comes back within 1 to 11 s
        for (int i = 0; i < 200 && !(StartRunner.gateway().members(1, 7001L).contains(1002L) && header.getVisibility() == View.VISIBLE); i++) {
            StartRunner.settle(100);
        }
        // The wait above allows up to 200 × 100, about 20 s, and stops only once both the
        // membership and the shown header hold.
        assertTrue("the room joined again", StartRunner.gateway().members(1, 7001L).contains(1002L));
        assertEquals(View.VISIBLE, header.getVisibility());
    }

    @Test
    public void aGiftBeyondTheBalanceIsRefusedAndNotHeard() throws Exception {
        JsonObject live = StartRunner.server().data().getAsJsonObject("live");
        // The number of gifts the server had recorded before this test.
        int sent = live.getAsJsonArray("gifts").size();
        View root = giftPanel();
        // Waits until AppConfigHolder's previous gold balance equals the server's, so the cut
        // below comes after the panel has read the balance.
        for (int i = 0; i < 40 && AppConfigHolder.INSTANCE.getPreviousGoldBalance() != live.getAsJsonObject("balances").getAsJsonObject("1002").get("current_gold").getAsLong(); i++) {
            StartRunner.settle(250);
        }
        // the panel took the balance; since then it was spent elsewhere, down to less than a rose
        live.getAsJsonObject("balances").getAsJsonObject("1002").addProperty("current_gold", 10);
        ((GiftSendLayout) root.findViewById(com.lorrenia.live.R.id.gift_send_layout)).getChildAt(1).performClick();
        // The refusal text is read from resources, so the check follows the app's own string.
        String refusal = room.getString(com.lorrenia.quasato.general.R.string.not_enough_coins_please_recharge);
        // Waits up to about 15 s for the latest dialog to show the refusal.
        for (int i = 0; i < 60 && !(ShadowDialog.getLatestDialog() != null && LiveRoomTest.holds(ShadowDialog.getLatestDialog().getWindow().getDecorView(), refusal)); i++) {
            StartRunner.settle(250);
        }
        assertTrue("the server's refusal shows", LiveRoomTest.holds(ShadowDialog.getLatestDialog().getWindow().getDecorView(), refusal));
        // The balance stays at 10, no gift is recorded, and no send_gift notice is synced.
        assertEquals(10, live.getAsJsonObject("balances").getAsJsonObject("1002").get("current_gold").getAsLong());
        assertEquals(sent, live.getAsJsonArray("gifts").size());
        assertTrue("the room hears no gift", notices("send_gift").isEmpty());
    }

    @Test
    public void aRedPacketHandedToTheUserIsGrabbedOnce() throws Exception {
        JsonObject balance = StartRunner.server().data().getAsJsonObject("live").getAsJsonObject("balances").getAsJsonObject("1002");
        long gold = balance.get("current_gold").getAsLong();
        // Lina hands the room's packet 9001 (100 gold in three shares, one grabbed: 30) to Tomas
        assertEquals(200, handRedPacket(9001, 1002));
        assertTrue("the room grabs Tomas's share", grabShows("You got 35 gold"));
        assertEquals(gold + 35, balance.get("current_gold").getAsLong());
        // The grab is the second entry in the packet's grabs, after the one recorded before.
        assertEquals("{\"user\":\"1002\",\"gold\":35}", StartRunner.server().data().getAsJsonObject("live").getAsJsonArray("red_packets")
                .get(0).getAsJsonObject().getAsJsonArray("grabs").get(1).toString());
        ((DialogFragment) ((FragmentActivity) room).getSupportFragmentManager().findFragmentByTag("RedEnvelopeGrabDialog")).dismiss();
        StartRunner.settleUntil(() -> ((FragmentActivity) room).getSupportFragmentManager().findFragmentByTag("RedEnvelopeGrabDialog") == null);

        // The server still answers 200 to handing the packet again, yet the grab is refused and
        // the balance does not move.
        assertEquals(200, handRedPacket(9001, 1002));
        assertTrue("a second grab is refused", grabShows("You have grabbed this red packet already"));
        assertEquals(gold + 35, balance.get("current_gold").getAsLong());
    }

    @Test
    public void theHostsChatShowsAnEntryInTheHostsTextSize() {
        LiveModel own = new LiveModel();
        own.creator = new UserModel();
        own.creator.userID = "1002";
        // The live's creator is the signed-in user 1002, so the adapter shows the host's own chat.
        LiveChatAdapter adapter = new LiveChatAdapter(own);
        RoomChatMsgBean entry = new RoomChatMsgBean();
        entry.chatType = 300;
        entry.chatActionType = 301;
        entry.fromNickName = "Lina Park";
        adapter.addMessage(entry);
        // The row is created and bound straight through the adapter, with a FrameLayout parent and
        // no RecyclerView.
        RecyclerView.ViewHolder row = adapter.onCreateViewHolder(new FrameLayout(room), adapter.getItemViewType(0));
        adapter.onBindViewHolder(row, 0);
        TextView content = row.itemView.findViewById(R.id.live_chat_txv_content);
        // Compared in pixels with a tolerance of 0.01.
        assertEquals(room.getResources().getDimension(R.dimen.text_size_12), content.getTextSize(), 0.01f);
    }

    /** Whether the room's red packet grab dialog shows text (within 10 s). */
    private boolean grabShows(String text) {
        // Looks the fragment up again on each pass, since it may not exist yet or may have no
        // dialog. The loop gives up after 100 × 100, about 10 s.
        for (int i = 0; i < 100; i++) {
            DialogFragment grab = (DialogFragment) ((FragmentActivity) room).getSupportFragmentManager().findFragmentByTag("RedEnvelopeGrabDialog");
            if (grab != null && grab.getDialog() != null && LiveRoomTest.holds(grab.getDialog().getWindow().getDecorView(), text)) {
                return true;
            }
            StartRunner.settle(100);
        }
        return false;
    }

    /** Lina, in her own app, hands the room's packet to a user: the server's HTTP status. */
    private static int handRedPacket(long packet, long to) throws IOException {
        // Adds a session token to the server's data, so that the request below is authenticated as
        // 1003.
        JsonObject session = new JsonObject();
        session.addProperty("token", "lina-session");
        session.addProperty("user_id", "1003");
        StartRunner.server().data().getAsJsonArray("sessions").add(session);
        // type 1 with to_uid hands the packet to one user in room 7001.
        String body = "{\"red_envelope_id\":" + packet + ",\"room_id\":\"7001\",\"type\":1,\"to_uid\":" + to + "}";
        Request request = new Request.Builder().url(StartRunner.server().getAddress() + "/red-packets").header("X-Auth-Token", "lina-session")
                .post(RequestBody.create(MediaType.parse("application/json"), body)).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            // Only the status code is returned; try-with-resources closes the response.
            return response.code();
        }
    }

    /** The room's notices of that type that Lina syncs. */
    private List<SmGatewayProto.IncrSyncProto> notices(String type) throws Exception {
        // Asks the gateway through the second client for the incremental sync of room type 1, room
        // 7001, source "notice_source", and parses the reply.
        GatewayProto.IncrSyncResponse notices = GatewayProto.IncrSyncResponse.parseFrom((byte[]) GatewayRoomTest.request(lina,
                GatewayProto.IncrSyncRequest.newBuilder().setBase(GatewayProto.ProtoRequestHeader.newBuilder().setRoomTypeValue(1))
                        .setUuid(7001L).setSource("notice_source").build().toByteArray(), INCR_SYNC));
        List<SmGatewayProto.IncrSyncProto> found = new ArrayList<>();
        // Keeps the packets whose type equals the given string; the list is empty when none match.
        for (SmGatewayProto.IncrSyncProto notice : notices.getPacketsList()) {
            if (type.equals(notice.getType())) {
                found.add(notice);
            }
        }
        return found;
    }

    /** Opens the room's gift panel from its gift button; the panel's view, once its gifts show. */
    private View giftPanel() throws Exception {
        // The panel opens as a DialogFragment found by its tag; polling waits up to 10 s until its
        // dialog shows.
        StartRunner.perform("tap:img_gift");
        DialogFragment panel = null;
        for (int i = 0; i < 40 && (panel == null || panel.getDialog() == null || !panel.getDialog().isShowing()); i++) {
            StartRunner.settle(250);
            panel = (DialogFragment) ((FragmentActivity) room).getSupportFragmentManager().findFragmentByTag("GiftSelectorFragment");
        }
        // Searching starts at the dialog's decor view, since the panel is in its own window.
        View root = panel.getDialog().getWindow().getDecorView();
        // Waits up to 10 s for "Rose" to show, so the panel's gifts have loaded before a test
        // clicks one.
        for (int i = 0; i < 40 && !LiveRoomTest.holds(root, "Rose"); i++) {
            StartRunner.settle(250);
        }
        return root;
    }
}
