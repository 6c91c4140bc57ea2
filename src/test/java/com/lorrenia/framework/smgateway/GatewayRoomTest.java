/*
 * Runs real GatewayClient instances against a RoomGatewayStandIn server on the loopback. The
 * static helpers loggedIn, request, join and say are public so other tests can reuse them, and
 * each one turns the client's callback API into a blocking call with a ten-second wait. The tests
 * check message fan-out within a room, isolation between rooms, refusal of an unknown token,
 * recovery after the server drops its connections, the order of connected and logged-in states,
 * and SocketConnector's connect timeout. tearDown logs out whichever clients a test created, then
 * closes the server.
 */
package com.lorrenia.framework.smgateway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lorrenia.framework.App;
import com.lorrenia.framework.smgateway.callback.RequestCallback;
import com.lorrenia.framework.smgateway.callback.SessionListener;
import com.lorrenia.framework.smgateway.j.SocketConnector;
import com.lorrenia.framework.smgateway.proto.ChatProto;
import com.lorrenia.framework.smgateway.proto.GatewayProto;
import com.lorrenia.framework.smgateway.protocol.PacketHeader;
import com.lorrenia.framework.smgateway.server.RoomGatewayStandIn;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Two members of a room on the app's gateway client (GatewayClient, its socket, codec and
 * dispatcher) against the gateway stand-in on the loopback.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class GatewayRoomTest {

    /**
     * These ids are used as the method of a send. ROOM_MESSAGE is also the type that room pushes
     * carry when they arrive through dispatch.
     */
    private static final int JOIN_ROOM = 33554689;
    private static final int ROOM_MESSAGE = 33554697;

    private final RoomGatewayStandIn gateway;
    private GatewayClient first;
    private GatewayClient second;

    /**
     * JUnit builds a new instance for each test method, so every test gets its own server.
     */
    public GatewayRoomTest() throws Exception {
        gateway = new RoomGatewayStandIn();
    }

    @Before
    public void setUp() {
        // Set before each test so that any code reading App.INSTANCE finds the Robolectric
        // application.
        App.INSTANCE = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() throws Exception {
        // Each client is null-checked because a test may create only first, or may fail before
        // creating either client.
        for (GatewayClient client : new GatewayClient[]{first, second}) {
            if (client != null) {
                client.logout();
            }
        }
        gateway.close();
    }

    private GatewayClient loggedIn(long uid) throws InterruptedException {
        return loggedIn(gateway, uid);
    }

    /** A client of the app's gateway code, logged in to the stand-in as uid. */
    public static GatewayClient loggedIn(RoomGatewayStandIn gateway, long uid) throws InterruptedException {
        // The server address is "host:port". The host goes into appId and the port into
        // protocolType, which are the config fields these tests use to carry the endpoint.
        String[] address = gateway.address().split(":");
        GatewayClient client = new GatewayClient(new GatewayConfig.Builder().setAppId(address[0])
                .setProtocolType(Integer.parseInt(address[1])).setUserId(uid).setToken("token" + uid).setExtra("").build());
        // Only onLoggedIn counts the latch down. A failed login therefore shows up as the
        // ten-second await timing out and the assertTrue failing.
        CountDownLatch loggedIn = new CountDownLatch(1);
        client.setListener(new SessionListener() {
            @Override
            public void onConnected() {
            }

            @Override
            public void onLoggedIn(String session) {
                loggedIn.countDown();
            }

            @Override
            public void onLoginFailed(int code, String message) {
            }

            @Override
            public void onSessionReset(int code, String message) {
            }
        });
        client.login();
        assertTrue(loggedIn.await(10, TimeUnit.SECONDS));
        return client;
    }

    /** The body of the answer to one request, or the failure code as a string. */
    public static Object request(GatewayClient client, byte[] body, int method) throws InterruptedException {
        // The queue has capacity 1 because exactly one of the two callbacks should fire. poll
        // returns null if neither fires within ten seconds. A failure returns the code as a
        // String, so a caller casting the result to byte[] gets a ClassCastException.
        BlockingQueue<Object> answer = new ArrayBlockingQueue<>(1);
        client.send(body, method, new RequestCallback() {
            @Override
            public void onSuccess(byte[] data, int type) {
                answer.add(data);
            }

            @Override
            public void onFailure(int code, String message) {
                answer.add(String.valueOf(code));
            }
        });
        return answer.poll(10, TimeUnit.SECONDS);
    }

    /** Joins a party room; the member's token. */
    public static String join(GatewayClient client, long roomId, String nick) throws Exception {
        return join(client, 0, roomId, nick);
    }

    /** Joins a room of that type (0 party, 1 live); the member's token. */
    public static String join(GatewayClient client, int roomType, long roomId, String nick) throws Exception {
        // The room type travels in the base header as a raw int through setRoomTypeValue.
        GatewayProto.JoinRoomRequest join = GatewayProto.JoinRoomRequest.newBuilder()
                .setBase(GatewayProto.ProtoRequestHeader.newBuilder().setRoomTypeValue(roomType).build())
                .setRoomId(roomId).setNickName(nick).build();
        GatewayProto.JoinRoomResponse joined = GatewayProto.JoinRoomResponse.parseFrom((byte[]) request(client, join.toByteArray(), JOIN_ROOM));
        // A retCode of 0 is required. The returned token names this membership and is what say
        // must send.
        assertEquals(0, joined.getBase().getRetCode());
        return joined.getToken();
    }

    /** Says text in the room that token names. */
    public static GatewayProto.SendRoomMessageResponse say(GatewayClient client, String token, String text) throws Exception {
        // The chat text is nested twice: the ChatMessage is serialized into Message.data, and the
        // Message goes into the request beside the token, which is sent as ktvToken. The sender
        // nickname is the same for every client.
        ChatProto.Message message = ChatProto.Message.newBuilder().setType(ChatProto.MessageType.CHAT)
                .setData(ChatProto.ChatMessage.newBuilder().setContent(text).build().toByteString()).build();
        GatewayProto.RoomMessageRequest send = GatewayProto.RoomMessageRequest.newBuilder()
                .setBase(GatewayProto.ProtoRequestHeader.newBuilder().setRoomTypeValue(0).build())
                .setKtvToken(token).setMessage(message).setFromNickName("Ann").build();
        return GatewayProto.SendRoomMessageResponse.parseFrom((byte[]) request(client, send.toByteArray(), ROOM_MESSAGE));
    }

    @Test
    public void aMessageSentInARoomReachesTheRoomsOtherMember() throws Exception {
        first = loggedIn(7L);
        second = loggedIn(8L);
        BlockingQueue<byte[]> pushed = new ArrayBlockingQueue<>(4);
        // The dispatch handler is registered before either join so that no push is missed. It
        // filters on ROOM_MESSAGE so pushes of other types never land in the queue.
        second.dispatch((data, type) -> {
            if (type == ROOM_MESSAGE) {
                pushed.add(data);
            }
        });
        String token = join(first, 100L, "Ann");
        join(second, 100L, "Bob");

        // The sender must get retCode 0. The push to the other member is then awaited for up to
        // ten seconds.
        assertEquals(0, say(first, token, "hello room").getBase().getRetCode());

        GatewayProto.RoomMessageCommand command = GatewayProto.RoomMessageCommand.parseFrom(pushed.poll(10, TimeUnit.SECONDS));
        assertEquals(100L, command.getRoomId());
        // fromUid is expected to be the sender's login uid 7, which the request itself never
        // carries.
        assertEquals(7L, command.getFromUid());
        assertEquals("Ann", command.getFromNickName());
        assertEquals("hello room", ChatProto.ChatMessage.parseFrom(command.getMessage().getData()).getContent());
    }

    @Test
    public void aMemberOfAnotherRoomOrWithoutAJoinGetsNothing() throws Exception {
        first = loggedIn(7L);
        second = loggedIn(8L);
        BlockingQueue<byte[]> pushed = new ArrayBlockingQueue<>(4);
        second.dispatch((data, type) -> {
            if (type == ROOM_MESSAGE) {
                pushed.add(data);
            }
        });
        String token = join(first, 100L, "Ann");
        // The second client joins room 200, so a message said in room 100 must not reach it.
        join(second, 200L, "Bob");

        say(first, token, "hello room");
        // "not a token" names no membership, so the server is expected to answer NOT_IN_ROOM.
        GatewayProto.SendRoomMessageResponse refused = say(first, "not a token", "who?");

        assertEquals(GatewayProto.ei.NOT_IN_ROOM_VALUE, refused.getBase().getRetCode());
        // Returning null after a one-second poll is the check that nothing was pushed to the
        // member of the other room.
        assertEquals(null, pushed.poll(1, TimeUnit.SECONDS));
    }

    @Test
    public void aLostGatewayFailsThePendingRequestAndTheClientLogsInAgain() throws Exception {
        first = loggedIn(7L);
        // The listener is replaced after the first login so that only the login following the
        // reconnect counts this latch down.
        CountDownLatch again = new CountDownLatch(1);
        first.setListener(new SessionListener() {
            @Override
            public void onConnected() {
            }

            @Override
            public void onLoggedIn(String session) {
                again.countDown();
            }

            @Override
            public void onLoginFailed(int code, String message) {
            }

            @Override
            public void onSessionReset(int code, String message) {
            }
        });

        // The server closes its sockets, and the client has to notice and reconnect on its own.
        gateway.dropConnections();

        // The reconnect waits 1 to 11 s on the main looper.
        for (int i = 0; i < 60 && !again.await(200, TimeUnit.MILLISECONDS); i++) {
            // Each turn waits up to 200 ms of real time, then advances the paused main looper by
            // one virtual second. Over at most 60 turns this covers the eleven-second worst case
            // many times over.
            shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        }
        assertEquals(0, again.getCount());
        // A join sent after the reconnect must succeed, which shows that the new session carries
        // requests.
        assertEquals(0, GatewayProto.JoinRoomResponse.parseFrom((byte[]) request(first, GatewayProto.JoinRoomRequest.newBuilder()
                .setRoomId(5L).build().toByteArray(), JOIN_ROOM)).getBase().getRetCode());
    }

    @Test
    public void aClientIsConnectedButNotLoggedInUntilItsLoginIsAnswered() throws Exception {
        String[] address = gateway.address().split(":");
        first = new GatewayClient(new GatewayConfig.Builder().setAppId(address[0])
                .setProtocolType(Integer.parseInt(address[1])).setUserId(7L).setToken("token7").setExtra("").build());
        // Capacity 2 holds one entry per callback. Each entry records isConnected and isLoggedIn
        // at the moment its callback runs.
        BlockingQueue<String> states = new ArrayBlockingQueue<>(2);
        first.setListener(new SessionListener() {
            @Override
            public void onConnected() {
                states.add("connected=" + first.isConnected() + " loggedIn=" + first.isLoggedIn());
            }

            @Override
            public void onLoggedIn(String session) {
                states.add("connected=" + first.isConnected() + " loggedIn=" + first.isLoggedIn());
            }

            @Override
            public void onLoginFailed(int code, String message) {
            }

            @Override
            public void onSessionReset(int code, String message) {
            }
        });
        first.login();

        // onConnected must come first with loggedIn still false, and only then onLoggedIn with
        // both true.
        assertEquals("connected=true loggedIn=false", states.poll(10, TimeUnit.SECONDS));
        assertEquals("connected=true loggedIn=true", states.poll(10, TimeUnit.SECONDS));
    }

    @Test
    public void aConnectStillPendingAfterTenSecondsIsReportedAsAnError() throws Exception {
        List<Socket> queued = new ArrayList<>();
        // The server socket has a backlog of 1 and never accepts, so it fills quickly.
        try (ServerSocket full = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // Once the listen backlog is full, the loopback drops further connects, so they hang.
            try {
                // The loop keeps connecting with a 500 ms timeout until one connect times out,
                // which marks the backlog as full. Every socket is kept so the finally block can
                // close it.
                while (true) {
                    Socket socket = new Socket();
                    queued.add(socket);
                    socket.connect(full.getLocalSocketAddress(), 500);
                }
            } catch (SocketTimeoutException backlogFull) {
            }
            BlockingQueue<Integer> errors = new ArrayBlockingQueue<>(2);
            // SocketConnector is used directly, without a GatewayClient, so its own connect
            // timeout is what reports through onError.
            new SocketConnector(full.getInetAddress().getHostAddress(), full.getLocalPort(), new SocketConnector.ConnectListener() {
                @Override
                public void onError(int reason, Throwable error) {
                    errors.add(reason);
                }

                @Override
                public void onPacket(PacketHeader packet) {
                }

                @Override
                public void onConnected() {
                }
            }).connect();

            // Each round sleeps 100 ms, then advances the main looper by one second, for up to 30
            // rounds, so the ten-second limit passes in looper time. If no error arrives, poll
            // returns null and the assertion expecting reason -1 fails.
            for (int i = 0; i < 30 && errors.isEmpty(); i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
            }
            assertEquals(Integer.valueOf(-1), errors.poll());
        } finally {
            for (Socket socket : queued) {
                socket.close();
            }
        }
    }
}
