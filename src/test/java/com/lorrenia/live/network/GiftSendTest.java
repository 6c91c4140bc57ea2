package com.lorrenia.live.network;

import static org.junit.Assert.assertEquals;

import com.lorrenia.config.AppConfig;
import com.lorrenia.live.config.AppConfigHolder;
import com.lorrenia.live.model.response.BaseResponse;
import com.lorrenia.live.model.response.StatisticsAssetsResponse;
import com.lorrenia.live.network.request.ModelCallback;
import com.lorrenia.live.network.request.ResponseCallback;
import com.lorrenia.quasato.StartRunner;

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
import java.util.List;

/**
 * Gifts paid from the signed-in user's balance, against the server stand-in: the gift repository's
 * send and the balance that the gift panel loads.
 */
@RunWith(RobolectricTestRunner.class)
public class GiftSendTest {

    private static AppServer server;

    @BeforeClass
    public static void startServer() throws IOException {
        server = AppServer.start();
        System.setProperty(AppConfig.SERVER_SETTING, server.getAddress());
    }

    @AfterClass
    public static void stopServer() {
        System.clearProperty(AppConfig.SERVER_SETTING);
        server.stop();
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
        return answer(GiftRepository.INSTANCE.sendGiftWithParams(1003L, 1, "7005", count, "request-" + count, null, 1,
                "live", 0L, 0L, 1, null, null, null, 30, null));
    }

    private static long goldBalance() {
        assertEquals("ok", answer(GiftRepository.INSTANCE.getGoldAssets()));
        return AppConfigHolder.INSTANCE.getPreviousGoldBalance();
    }

    /** The app's requests are the signed-in user's (1001) by the session that signing in opens. */
    @Before
    public void signIn() {
        StartRunner.signIn("mira@example.com", "evening1");
    }

    @Test
    public void aGiftIsPaidFromTheBalance() {
        assertEquals("ok", sendRoses(2));
        assertEquals(440, goldBalance());
    }

    @Test
    public void aGiftBeyondTheBalanceIsRefusedAndCostsNothing() {
        long before = goldBalance();
        assertEquals("10900", sendRoses(100));
        assertEquals(before, goldBalance());
    }
}
