/*
 * Runs a RoomServer subclass, LiveRoom, against a local AppServer and a RoomGatewayStandIn, with a
 * second member on a plain GatewayClient. startServer connects to the gateway address taken from
 * ADDRESS_SETTING. onRoomReady then sends joinRoom, and a successful join starts sync in the
 * room's mode. Member lists and chats come back through onUserListChanged and onRoomChat into
 * fields the test polls with waitFor. Before each test the user signs in and the gateway's join
 * check is reset to accept. After each test the room is stopped and the other client logged out.
 */
package com.lorrenia.quasato.online.smgateway.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;

import com.lorrenia.config.AppConfig;
import com.lorrenia.framework.smgateway.GatewayClient;
import com.lorrenia.framework.smgateway.GatewayRoomTest;
import com.lorrenia.framework.smgateway.proto.ChatProto;
import com.lorrenia.framework.smgateway.proto.GatewayProto;
import com.lorrenia.framework.smgateway.server.RoomGatewayStandIn;
import com.lorrenia.quasato.StartRunner;
import com.lorrenia.quasato.online.smgateway.bean.UserInfo;
import com.lorrenia.quasato.online.smgateway.bean.command.RoomMessageCommand;
import com.lorrenia.quasato.online.smgateway.bean.response.JoinRoomRes;
import com.lorrenia.quasato.online.smgateway.bean.response.SendRoomMessageRes;
import com.lorrenia.quasato.online.smgateway.handler.TypedResponseHandler;
import com.lorrenia.quasato.online.smgateway.request.BaseRoomRequest;
import com.lorrenia.quasato.online.smgateway.request.RoomMessageSender;
import com.lorrenia.quasato.online.userlist2.OnlineUserListDialog;
import com.lorrenia.quasato.onlinelib.R;
import com.quavarex.lego.LegoAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.function.BooleanSupplier;

import localserver.AppServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A live room's gateway side as the app runs it (GatewayServer's connection, RoomServer's join on
 * login, RoomSyncClient's member list and room messages, RoomMessageSender's requests) against the
 * gateway stand-in, with a second member on a plain gateway client.
 */
@RunWith(RobolectricTestRunner.class)
public class RoomServerTest {

    /**
     * Returned as LiveRoom's room type and passed to the gateway's join and members calls, so both
     * members meet in the same room.
     */
    private static final int LIVE = 1;
    private static final long ROOM = 501L;
    /**
     * Dispatch type on which the other client's handler keeps the pushed bytes; those bytes are
     * parsed as a GatewayProto.RoomMessageCommand.
     */
    private static final int ROOM_MESSAGE = 33554697;

    private static AppServer server;
    private static RoomGatewayStandIn gateway;

    /**
     * Set by each test and torn down in leave; left null by tests that never create it, which is
     * why leave checks for null.
     */
    private LiveRoom room;
    private GatewayClient other;

    /**
     * A room as the live and party parts start one: it joins on each login and then keeps its
     * member list (mode 1 by asking for it, mode 0 by incremental sync).
     */
    static class LiveRoom extends RoomServer {
        /**
         * One sender serves as the sync listener and also joins and sends chat, so requests and
         * sync go through the same object.
         */
        final RoomMessageSender sender = new RoomMessageSender();
        final List<JoinRoomRes> joins = new ArrayList<>();
        /**
         * Holds up to 4 chats; add throws IllegalStateException when full, and the tests push
         * fewer than that.
         */
        final BlockingQueue<RoomMessageCommand> chats = new ArrayBlockingQueue<>(4);
        /**
         * Volatile because gateway callbacks write these fields while the test thread polls them
         * in waitFor.
         */
        volatile List<UserInfo> members = new ArrayList<>();
        volatile int refused;
        final int mode;

        LiveRoom(long roomId, int mode) {
            super(roomId);
            this.mode = mode;
        }

        @Override
        public int getRoomType() {
            return LIVE;
        }

        @Override
        public int getClientVersion() {
            return 0;
        }

        @Override
        protected BaseRoomRequest createSyncListener() {
            return sender;
        }

        @Override
        protected void onRoomReady() {
            // Runs each time the room becomes ready, so a reconnect joins again and adds a second
            // JoinRoomRes. A refusal only records its code in refused and never starts sync.
            sender.joinRoom(getRoomId(), null, "Mira", new TypedResponseHandler<JoinRoomRes>() {
                @Override
                public void onResponse(JoinRoomRes response) {
                    joins.add(response);
                    startSync(mode);
                }

                @Override
                public void onFailure(int code, String message) {
                    refused = code;
                }
            });
        }

        @Override
        public void onUserListChanged(List<UserInfo> users, int userNum) {
            // Swaps in the new list instead of changing the old one, so a poll never sees a list
            // half updated.
            members = users;
        }

        @Override
        protected void onRoomChat(RoomMessageCommand command) {
            chats.add(command);
        }

        /**
         * Extras are not checked by these tests.
         */
        @Override
        public void onExtrasChanged(List<UserInfo> users) {
        }
    }

    @BeforeClass
    public static void startServers() throws IOException {
        server = AppServer.start();
        System.setProperty(AppConfig.SERVER_SETTING, server.getAddress());
        gateway = new RoomGatewayStandIn();
        // Set after the gateway is created, so the address is known before any room starts.
        System.setProperty(RoomGatewayStandIn.ADDRESS_SETTING, gateway.address());
    }

    @AfterClass
    public static void stopServers() {
        System.clearProperty(AppConfig.SERVER_SETTING);
        server.stop();
        System.clearProperty(RoomGatewayStandIn.ADDRESS_SETTING);
        gateway.close();
    }

    @Before
    public void signIn() {
        StartRunner.signIn("mira@example.com", "evening1");
        // Accepts every join by returning 0; aClosedRoomRefusesTheJoin replaces the check, and
        // this reset keeps that refusal out of later tests.
        gateway.setJoinCheck((roomType, roomId, uid, password) -> 0);
    }

    @After
    public void leave() {
        if (room != null) {
            room.stopServer();
        }
        if (other != null) {
            other.logout();
        }
    }

    /**
     * Polls up to 300 times at 100 ms, about 30 s, then asserts the condition so a timeout fails
     * here.
     */
    private static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            StartRunner.settle(100);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Sorted so comparisons ignore the order in which members are listed; members 1001 and 8 give
     * [8, 1001].
     */
    private static List<Long> uids(List<UserInfo> users) {
        List<Long> uids = new ArrayList<>();
        for (UserInfo user : users) {
            uids.add(user.uid);
        }
        uids.sort(null);
        return uids;
    }

    @Test
    public void enteringARoomListsItsMembersAndChatGoesBothWays() throws Exception {
        // Member 8 logs in and joins before the room starts, so the room's first member list
        // already holds two members.
        other = GatewayRoomTest.loggedIn(gateway, 8L);
        BlockingQueue<byte[]> toOther = new ArrayBlockingQueue<>(4);
        other.dispatch((data, type) -> {
            if (type == ROOM_MESSAGE) {
                toOther.add(data);
            }
        });
        // The returned token is needed later to speak as this member.
        String otherToken = GatewayRoomTest.join(other, LIVE, ROOM, "Bob");

        // the address that the app is given is replaced by the gateway.address setting
        room = new LiveRoom(ROOM, 1);
        room.startServer("203.0.113.7", 9000, 1);
        waitFor(() -> room.members.size() == 2);
        assertEquals(Arrays.asList(8L, 1001L), uids(room.members));
        // The join reply's onlineUser counts both members.
        assertEquals(2, room.joins.get(0).onlineUser);

        GatewayRoomTest.say(other, otherToken, "welcome");
        waitFor(() -> !room.chats.isEmpty());
        RoomMessageCommand heard = room.chats.poll();
        assertEquals("welcome", heard.chatContent);
        assertEquals(8L, heard.fromUid);

        List<Integer> answered = new ArrayList<>();
        // The handler records either the reply's retCode or the failure code, so answered is
        // filled on success or failure.
        room.sender.sendChat(0, "hello Bob", null, new TypedResponseHandler<SendRoomMessageRes>() {
            @Override
            public void onResponse(SendRoomMessageRes response) {
                answered.add(response.retCode);
            }

            @Override
            public void onFailure(int code, String message) {
                answered.add(code);
            }
        });
        // The push to the other member is checked first and the reply afterwards; the two arrive
        // independently.
        waitFor(() -> !toOther.isEmpty());
        GatewayProto.RoomMessageCommand pushed = GatewayProto.RoomMessageCommand.parseFrom(toOther.poll());
        assertEquals(1001L, pushed.getFromUid());
        // The pushed message's data is itself a ChatMessage whose content is the sent text.
        assertEquals("hello Bob", ChatProto.ChatMessage.parseFrom(pushed.getMessage().getData()).getContent());
        waitFor(() -> !answered.isEmpty());
        assertEquals(Integer.valueOf(0), answered.get(0));
    }

    @Test
    public void theRoomsOnlineUserListShowsItsMembersByName() throws Exception {
        other = GatewayRoomTest.loggedIn(gateway, 1002L);
        GatewayRoomTest.join(other, LIVE, ROOM, "Tomas");
        room = new LiveRoom(ROOM, 1);
        room.startServer("203.0.113.7", 9000, 1);
        waitFor(() -> room.members.size() == 2);

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The dialog is given the AppServer's address; the asserted names are not the ones passed
        // to join, so they come from that server's user data.
        OnlineUserListDialog dialog = new OnlineUserListDialog(activity, server.getAddress(), String.valueOf(ROOM), "live", 0, user -> { });
        dialog.show();
        RecyclerView list = dialog.findViewById(R.id.recycler_view);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        List<String> names = new ArrayList<>();
        // The adapter's items are cast to UserInfo and the names sorted, so the check ignores list
        // order.
        for (Object user : ((LegoAdapter) list.getAdapter()).getItems()) {
            names.add(((UserInfo) user).nickName);
        }
        names.sort(null);
        assertEquals(Arrays.asList("Mira Stone", "Tomas Reyes"), names);
        dialog.dismiss();
    }

    @Test
    public void anIncrementallySyncedMemberListFollowsMembersComingAndGoing() throws Exception {
        // Mode 0 with no other member yet: the first synced list holds only 1001.
        room = new LiveRoom(ROOM, 0);
        room.startServer("203.0.113.7", 9000, 1);
        waitFor(() -> uids(room.members).equals(Arrays.asList(1001L)));

        other = GatewayRoomTest.loggedIn(gateway, 8L);
        GatewayRoomTest.join(other, LIVE, ROOM, "Bob");
        waitFor(() -> uids(room.members).equals(Arrays.asList(8L, 1001L)));

        other.logout();
        // Set to null after logout so leave does not log this client out a second time.
        other = null;
        waitFor(() -> uids(room.members).equals(Arrays.asList(1001L)));
    }

    @Test
    public void aClosedRoomRefusesTheJoin() {
        // Every join now answers with ROOM_CLOSED_VALUE.
        gateway.setJoinCheck((roomType, roomId, uid, password) -> GatewayProto.ei.ROOM_CLOSED_VALUE);

        room = new LiveRoom(ROOM, 1);
        room.startServer("203.0.113.7", 9000, 1);

        waitFor(() -> room.refused != 0);
        assertEquals(GatewayProto.ei.ROOM_CLOSED_VALUE, room.refused);
        assertTrue(room.joins.isEmpty());
        // The refused room leaves no member behind on the gateway.
        assertTrue(gateway.members(LIVE, ROOM).isEmpty());
    }

    @Test
    public void aLostGatewayIsJoinedAgainOnReconnect() {
        room = new LiveRoom(ROOM, 1);
        room.startServer("203.0.113.7", 9000, 1);
        waitFor(() -> room.joins.size() == 1);

        gateway.dropConnections();
        // Waiting for the gateway to drop the member first shows that the second join is a new
        // one.
        waitFor(() -> gateway.members(LIVE, ROOM).isEmpty());

        // the client logs in again after 1 to 11 s and the room joins again
        waitFor(() -> room.joins.size() == 2);
        assertEquals(Arrays.asList(1001L), gateway.members(LIVE, ROOM));
        // The GatewayServer singleton is back to CONNECTED after the new login.
        assertEquals(ConnectionState.CONNECTED, GatewayServer.INSTANCE.getConnectionState());
    }
}
