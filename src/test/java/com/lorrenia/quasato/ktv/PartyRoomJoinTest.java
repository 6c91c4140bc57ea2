/*
 * Drives the app's GatewayClient against the gateway that StartRunner starts, joining rooms as
 * three logged-in users and checking the return code in each response's base. Each member is
 * logged in through GatewayRoomTest and kept for logout after the test. Joins and leaves are
 * protobuf messages sent as raw bytes with a command id. Join responses are parsed from the bytes
 * that the request returns.
 */
package com.lorrenia.quasato.ktv;

import static org.junit.Assert.assertEquals;

import com.lorrenia.framework.App;
import com.lorrenia.framework.smgateway.GatewayClient;
import com.lorrenia.framework.smgateway.GatewayRoomTest;
import com.lorrenia.framework.smgateway.proto.GatewayProto;
import com.lorrenia.quasato.StartRunner;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * Joining a party room on the app's gateway client, against the gateway that the start points the
 * app at: the server's room rules (closed, password, capacity) decide the join.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PartyRoomJoinTest {

    /**
     * Command ids sent with each encoded request to mark it as a join or a leave.
     */
    private static final int JOIN_ROOM = 33554689;
    private static final int LEAVE_ROOM = 33554690;

    /**
     * Every client logged in by member(), kept so tearDown logs each one out even if an assertion
     * fails midway.
     */
    private final List<GatewayClient> clients = new ArrayList<>();

    @BeforeClass
    public static void startServer() throws Exception {
        StartRunner.startServer(null);
    }

    @AfterClass
    public static void stopServer() {
        StartRunner.stopServer();
    }

    @Before
    public void setUp() {
        // Set for each test before any client is logged in.
        App.INSTANCE = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        for (GatewayClient client : clients) {
            client.logout();
        }
    }

    private GatewayClient member(long uid) throws Exception {
        GatewayClient client = GatewayRoomTest.loggedIn(StartRunner.gateway(), uid);
        clients.add(client);
        return client;
    }

    private static GatewayProto.JoinRoomResponse join(GatewayClient client, long roomId, String password) throws Exception {
        // Room type 0 in the header, plus the room id, the password and a fixed nickname; an empty
        // string stands for no password.
        GatewayProto.JoinRoomRequest join = GatewayProto.JoinRoomRequest.newBuilder()
                .setBase(GatewayProto.ProtoRequestHeader.newBuilder().setRoomTypeValue(0).build())
                .setRoomId(roomId).setPassword(password).setNickName("member").build();
        // request returns an Object, which is cast to byte[] and decoded as a join response.
        return GatewayProto.JoinRoomResponse.parseFrom((byte[]) GatewayRoomTest.request(client, join.toByteArray(), JOIN_ROOM));
    }

    @Test
    public void aClosedRoomAFullRoomAndAMissingOrWrongPasswordAreRefused() throws Exception {
        GatewayClient ann = member(7L);
        GatewayClient bob = member(8L);
        GatewayClient cy = member(9L);

        // Room 5003 refuses a join with no password; room 5002 refuses an empty password and a
        // wrong one with different codes, and accepts 4321 with code 0.
        assertEquals(102003, join(ann, 5003L, "").getBase().getRetCode());
        assertEquals(102020, join(ann, 5002L, "").getBase().getRetCode());
        assertEquals(102005, join(ann, 5002L, "1234").getBase().getRetCode());
        assertEquals(0, join(ann, 5002L, "4321").getBase().getRetCode());

        // 5001 takes three members and holds its owner: two more fill it
        String token = join(ann, 5001L, "").getToken();
        assertEquals(0, join(bob, 5001L, "").getBase().getRetCode());
        // The owner, ann and bob fill room 5001, so cy's join is refused.
        assertEquals(102002, join(cy, 5001L, "").getBase().getRetCode());

        // The leave carries the token from ann's join response.
        GatewayProto.LeaveRoomRequest leave = GatewayProto.LeaveRoomRequest.newBuilder()
                .setBase(GatewayProto.ProtoRequestHeader.newBuilder().setRoomTypeValue(0).build()).setKtvToken(token).build();
        // The leave's reply is not read; the proof that it worked is that cy's next join returns
        // 0.
        GatewayRoomTest.request(ann, leave.toByteArray(), LEAVE_ROOM);
        assertEquals(0, join(cy, 5001L, "").getBase().getRetCode());
    }
}
