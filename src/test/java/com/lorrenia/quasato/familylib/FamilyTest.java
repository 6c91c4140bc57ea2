package com.lorrenia.quasato.familylib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import com.lorrenia.config.AppConfig;
import com.lorrenia.quasato.StartRunner;
import com.lorrenia.quasato.user.UserPreferences;
import com.lorrenia.framework.network.converter.EmptyResponse;
import com.lorrenia.framework.network.kit.ApiSubscriber;
import com.lorrenia.quasato.familyinterface.bean.FamilyBoardBean;
import com.lorrenia.quasato.familyinterface.bean.FamilyInfoBean;
import com.lorrenia.quasato.familylib.bean.FamilyCreateBean;
import com.lorrenia.quasato.familylib.bean.FamilyMembersModel;
import com.lorrenia.quasato.familylib.network.FamilyApiClient;
import com.lorrenia.quasato.general.list.PageResponse;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.google.gson.JsonObject;

import io.reactivex.Observable;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import localserver.AppServer;

/**
 * Families against the server stand-in's data (stubs/localserver/data.json): the signed-in user
 * (1001) is in no family; 1002 owns "Night Singers" (501), 1003 owns "Morning Choir" (502), which
 * is full.
 */
@RunWith(RobolectricTestRunner.class)
public class FamilyTest {

    private static AppServer server;
    private static JsonObject families;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppServer.start();
        families = server.data().deepCopy();
        System.setProperty(AppConfig.SERVER_SETTING, server.getAddress());
    }

    @AfterClass
    public static void stopServer() {
        System.clearProperty(AppConfig.SERVER_SETTING);
        server.stop();
    }

    /** Each test starts from the data file's families, signed in as 1001. */
    @Before
    public void resetFamilies() {
        server.data().add("families", families.get("families").deepCopy());
        signIn("1001");
    }

    /** Signs in through the app as 1001 or 1002, by their email and password in the data file. */
    private void signIn(String userId) {
        if ("1001".equals(userId)) {
            StartRunner.signIn("mira@example.com", "evening1");
        } else {
            StartRunner.signIn("tomas@example.com", "duets22");
        }
    }

    /** What the app's subscriber is told: the data, or the refusal's code and message. */
    private static final class Outcome<T> extends ApiSubscriber<T> {
        T data;
        int code;
        String error;

        @Override
        public void onData(T t) {
            data = t;
        }

        @Override
        public void showError(int errorCode, String message) {
            code = errorCode;
            error = message;
        }

        @Override
        public void onNetworkError() {
            error = "network";
        }

        @Override
        public void onFinish() {
        }
    }

    private static <T> Outcome<T> call(Observable<T> call) {
        Outcome<T> outcome = new Outcome<>();
        call.subscribe(outcome);
        return outcome;
    }

    private static FamilyCreateBean family(String name) {
        return new FamilyCreateBean(name, "We sing", "http://127.0.0.1/cover.jpg", "Welcome", null, null, null);
    }

    @Test
    public void buildingAFamilyMakesTheUserItsOwner() {
        Outcome<FamilyInfoBean> built = call(FamilyApiClient.INSTANCE.getAPI().createFamily(family("Evening Duets")));

        assertEquals(FamilyInfoBean.RoleBean.OWNER, built.data.getRole());
        FamilyBoardBean board = call(FamilyApiClient.INSTANCE.getAPI().getFamilyInfo(built.data.getId())).data;
        assertEquals("Evening Duets", board.getFamily().getName());
        assertEquals("1001", board.getMembers().get(0).getUser().userID);
    }

    @Test
    public void aNameThatIsTakenIsRefused() {
        Outcome<FamilyInfoBean> built = call(FamilyApiClient.INSTANCE.getAPI().createFamily(family("night singers")));

        assertEquals(null, built.data);
        assertEquals("The name night singers is taken", built.error);
    }

    @Test
    public void theOwnersAnnouncementIsKept() {
        String id = call(FamilyApiClient.INSTANCE.getAPI().createFamily(family("Evening Duets"))).data.getId();

        call(FamilyApiClient.INSTANCE.getAPI().modifyFamily(
                new FamilyCreateBean(null, null, null, null, null, "Rehearsal moves to Saturday", null)));

        assertEquals("Rehearsal moves to Saturday",
                call(FamilyApiClient.INSTANCE.getAPI().getFamilyInfo(id)).data.getFamily().getDesc());
    }

    /** 1001 asks to join "Night Singers" and its owner, 1002, accepts the request (the message list's answer). */
    private void joinNightSingers() throws Exception {
        call(FamilyApiClient.INSTANCE.joinFamily("501", "", false));
        signIn("1002");
        Request accept = new Request.Builder().url(server.getAddress() + "/family/join-apply")
                .header("X-Auth-Token", UserPreferences.INSTANCE.getOauthToken())
                .post(RequestBody.create(MediaType.parse("application/json"), "{\"user_id\":\"1001\",\"family_id\":501,\"type\":1}"))
                .build();
        try (Response response = new OkHttpClient().newCall(accept).execute()) {
            assertEquals(200, response.code());
        }
        signIn("1001");
    }

    @Test
    public void anOwnerAcceptsARequestToJoin() throws Exception {
        joinNightSingers();

        FamilyMembersModel members = call(FamilyApiClient.INSTANCE.getAPI().getFamilyMembers("501", 0)).data;
        assertEquals(2, members.items.size());
        assertEquals("1001", members.items.get(1).getUser().userID);
        assertEquals(Integer.valueOf(10), members.getSelfRole());
    }

    @Test
    public void aMemberWithoutTheRoleCannotEditTheFamily() throws Exception {
        joinNightSingers();

        Outcome<EmptyResponse> changed = call(FamilyApiClient.INSTANCE.getAPI().modifyFamily(
                new FamilyCreateBean(null, null, null, null, null, "Party tonight", null)));

        assertEquals("Only the family's owner and managers can change it", changed.error);
        assertEquals("Rehearsal every Friday", call(FamilyApiClient.INSTANCE.getAPI().getFamilyInfo("501")).data.getFamily().getDesc());
    }

    @Test
    public void joiningAFullFamilyIsRefused() {
        Outcome<EmptyResponse> joined = call(FamilyApiClient.INSTANCE.joinFamily("502", "", false));

        assertEquals("This family is full", joined.error);
        assertTrue(server.data().getAsJsonArray("families").get(1).getAsJsonObject()
                .getAsJsonArray("join_requests").size() == 0);
    }

    @Test
    public void theRankListsFamiliesByExperience() {
        PageResponse<FamilyInfoBean> rank = call(FamilyApiClient.INSTANCE.getAPI().getFamilySquareExpRank()).data;

        assertEquals("Morning Choir", rank.items.get(0).getName());
        assertEquals("Night Singers", rank.items.get(1).getName());
        assertEquals(Integer.valueOf(2), rank.items.get(1).getRank());
    }

    @Test
    public void searchFindsAFamilyByName() {
        PageResponse<FamilyInfoBean> found = call(FamilyApiClient.INSTANCE.getAPI().searchFamily("singers")).data;

        assertEquals(1, found.items.size());
        assertEquals("501", found.items.get(0).getId());
    }
}
