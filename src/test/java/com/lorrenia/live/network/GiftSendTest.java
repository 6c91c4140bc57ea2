/*
 * Starts an app server and a room gateway once for the class and passes their addresses to the app
 * through system properties. Each test signs in first. Balances are read by loading the gold
 * assets and then taking the previous gold balance that the holder keeps. One test sends gifts and
 * checks that the balance drops by their price, and another checks that a send beyond the balance
 * is refused and costs nothing. A third checks that a gift in a live room arrives at a joined app
 * room as a gift notice, and at a second gateway member as an incremental sync command.
 */
package com.lorrenia.live.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lorrenia.config.AppConfig;
import com.lorrenia.framework.smgateway.GatewayClient;
import com.lorrenia.framework.smgateway.GatewayRoomTest;
import com.lorrenia.framework.smgateway.proto.GatewayProto;
import com.lorrenia.framework.smgateway.server.RoomGatewayStandIn;
import com.lorrenia.live.LiveGiftCache;
import com.lorrenia.live.config.AppConfigHolder;
import com.lorrenia.live.model.GiftInfoModel;
import com.lorrenia.live.model.response.BaseResponse;
import com.lorrenia.live.model.response.StatisticsAssetsResponse;
import com.lorrenia.live.network.request.ModelCallback;
import com.lorrenia.live.network.request.ResponseCallback;
import com.lorrenia.quasato.StartRunner;
import com.lorrenia.quasato.online.smgateway.bean.UserInfo;
import com.lorrenia.quasato.online.smgateway.bean.incrsync.IncrSyncRoomGift;
import com.lorrenia.quasato.online.smgateway.bean.response.JoinRoomRes;
import com.lorrenia.quasato.online.smgateway.handler.TypedResponseHandler;
import com.lorrenia.quasato.online.smgateway.request.BaseRoomRequest;
import com.lorrenia.quasato.online.smgateway.request.RoomMessageSender;
import com.lorrenia.quasato.online.smgateway.server.RoomServer;

import io.reactivex.Observable;

import localserver.AppServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.function.BooleanSupplier;

/**
 * Gifts paid from the signed-in user's balance, against the server stand-in: the gift repository's
 * send and the balance that the gift panel loads; a live room's gift reaches the room's members over
 * the room gateway stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class GiftSendTest {

    /**
     * Command type of the incremental sync messages that the second member keeps.
     */
    private static final int INCR_SYNC_COMMAND = 33554946;

    private static AppServer server;
    private static RoomGatewayStandIn gateway;

    /** The live room as the live part keeps one: it joins on login, then syncs the room's notices. */
    static class LiveRoom extends RoomServer {
        /**
         * The same sender joins the room and serves as the room's sync listener.
         */
        final RoomMessageSender sender = new RoomMessageSender();
        /**
         * The queue holds up to 4 gifts, and add throws IllegalStateException if more arrive
         * before any is read.
         */
        final BlockingQueue<IncrSyncRoomGift> gifts = new ArrayBlockingQueue<>(4);
        /**
         * Marked volatile so the polling in waitFor sees the write made in the join callback.
         */
        volatile boolean joined;

        LiveRoom(long roomId) {
            super(roomId);
        }

        @Override
        public int getRoomType() {
            return 1;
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
            // Joins once the room is ready, and only a successful join sets joined and starts
            // syncing.
            sender.joinRoom(getRoomId(), null, "Mira", new TypedResponseHandler<JoinRoomRes>() {
                @Override
                public void onResponse(JoinRoomRes response) {
                    joined = true;
                    startSync(1);
                }

                // A failed join is ignored, so joined stays false and waitFor fails once its
                // rounds run out.
                @Override
                public void onFailure(int code, String message) {
                }
            });
        }

        @Override
        public void onGift(IncrSyncRoomGift gift) {
            // Gift notices from the sync are queued for the test to poll.
            gifts.add(gift);
        }

        @Override
        public void onExtrasChanged(List<UserInfo> users) {
        }
    }

    @BeforeClass
    public static void startServer() throws IOException {
        server = AppServer.start();
        // The app reads its server address from this setting.
        System.setProperty(AppConfig.SERVER_SETTING, server.getAddress());
        gateway = new RoomGatewayStandIn();
        System.setProperty(RoomGatewayStandIn.ADDRESS_SETTING, gateway.address());
    }

    @AfterClass
    public static void stopServer() {
        // Both settings are cleared so that later test classes do not read these addresses.
        System.clearProperty(AppConfig.SERVER_SETTING);
        server.stop();
        System.clearProperty(RoomGatewayStandIn.ADDRESS_SETTING);
        gateway.close();
    }

    /**
     * Checks up to 300 times, settling 100 ms between checks, which is about 30 seconds, and then
     * asserts, so a timeout fails the test.
     */
    private static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            StartRunner.settle(100);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** "ok", or the error code that the app got. */
    private static <M extends BaseResponse> String answer(Observable<M> request) {
        List<String> results = new ArrayList<>();
        request.subscribe(new ModelCallback<>(new ResponseCallback<M>() {
            @Override
            public void onSuccess(M response) {
                results.add("ok");
            }

            @Override
            public void showError(int errorCode, String errorMessage) {
                results.add(String.valueOf(errorCode));
            }
        }));
        for (int wait = 0; wait < 50 && results.isEmpty(); wait++) {
            StartRunner.settle(100);
        }
        return results.get(0);
    }

    /** Two roses (30 gold each) from the signed-in user (1001) to 1003 in live 7005. */
    private static String sendRoses(int count) {
        // The count is the number of roses at 30 gold each: 2 cost 60 and 100 cost 3000. Each
        // count gets its own request id.
        return answer(GiftRepository.INSTANCE.sendGiftWithParams(1003L, 1, "7005", count, "request-" + count, null, 1,
                "live", 0L, 0L, 1, null, null, null, 30, null));
    }

    private static long goldBalance() {
        assertEquals("ok", answer(GiftRepository.INSTANCE.getGoldAssets()));
        // Loading the gold assets stores the confirmed balance, which is read back here as the
        // previous gold balance.
        return AppConfigHolder.INSTANCE.getPreviousGoldBalance();
    }

    /** The app's requests are the signed-in user's (1001) by the session that signing in opens. */
    @Before
    public void signIn() {
        // Runs before each test, so every request carries the signed-in session.
        StartRunner.signIn("mira@example.com", "evening1");
    }

    @Test
    public void aGiftIsPaidFromTheBalance() {
        long before = goldBalance();
        assertEquals("ok", sendRoses(2));
        // Two roses at 30 gold each lower the balance by 60.
        assertEquals(before - 60, goldBalance());
    }

    @Test
    public void aLiveGiftReachesTheRoomsMembersOverTheGateway() throws Exception {
        GiftInfoModel rose = new GiftInfoModel();
        rose.gift_id = 1;
        // The cache holds gift 1, and the notice's gift is expected to equal this rose object.
        LiveGiftCache.giftList = Collections.singletonList(rose);
        // A second user signed in to the gateway, who receives the room's broadcasts.
        GatewayClient other = GatewayRoomTest.loggedIn(gateway, 1002L);
        BlockingQueue<byte[]> toOther = new ArrayBlockingQueue<>(8);
        // Only incremental sync commands are kept for the second member.
        other.dispatch((data, type) -> {
            if (type == INCR_SYNC_COMMAND) {
                toOther.add(data);
            }
        });
        GatewayRoomTest.join(other, 1, 7005L, "Tomas");
        LiveRoom room = new LiveRoom(7005L);
        room.startServer("203.0.113.7", 9000, 1);
        try {
            // The gift is sent only after the join, so the room is already syncing when the notice
            // comes.
            waitFor(() -> room.joined);
            assertEquals("ok", sendRoses(1));

            waitFor(() -> !room.gifts.isEmpty());
            IncrSyncRoomGift gift = room.gifts.poll();
            // The sender is the signed-in user 1001, and the receiver is 1003, as sendRoses asks.
            assertEquals(1001L, gift.fromUid);
            assertEquals(1003L, gift.toUid);
            assertEquals(1, gift.count);
            assertEquals(rose, gift.playGift.gift);
            assertEquals("Lina Park", gift.toNickName);
            // The second member must receive a sync command whose source is notice_source, and a
            // command that fails to parse fails the test at once.
            waitFor(() -> {
                for (byte[] command : toOther) {
                    try {
                        if ("notice_source".equals(GatewayProto.IncrSyncCommand.parseFrom(command).getSource())) {
                            return true;
                        }
                    } catch (com.google.protobuf.InvalidProtocolBufferException e) {
                        throw new AssertionError(e);
                    }
                }
                return false;
            });
        } finally {
            // Cleanup runs even when an assertion fails, so the room, the second login and the
            // cache do not carry into later tests.
            room.stopServer();
            other.logout();
            LiveGiftCache.giftList = null;
        }
    }

    @Test
    public void aGiftBeyondTheBalanceIsRefusedAndCostsNothing() {
        long before = goldBalance();
        // 100 roses at 30 each cost more than the balance, and the send is answered with error
        // code 10900.
        assertEquals("10900", sendRoses(100));
        // The refused send leaves the balance unchanged.
        assertEquals(before, goldBalance());
    }
}
