package com.lorrenia.quasato.familylib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lorrenia.config.AppConfig;
import com.lorrenia.framework.network.converter.EmptyResponse;
import com.lorrenia.framework.network.kit.ApiSubscriber;
import com.lorrenia.quasato.StartRunner;
import com.lorrenia.quasato.common.AppSessionHelperKt;
import com.lorrenia.quasato.message.bean.AcceptFamilyRequestBean;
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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import com.google.gson.JsonObject;

import io.reactivex.Observable;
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

    private void signIn(String userId) {
        server.data().getAsJsonObject("session").addProperty("user_id", userId);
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
    public void theOwnersAnnouncementIsKeptAndShown() {
        String id = call(FamilyApiClient.INSTANCE.getAPI().createFamily(family("Evening Duets"))).data.getId();
        Intent intent = new Intent().putExtra("familyId", id).putExtra("announcement", "Welcome").putExtra("can_edit", true);
        ActivityController<FamilyAnnoucementActivity> controller =
                Robolectric.buildActivity(FamilyAnnoucementActivity.class, intent).setup();
        FamilyAnnoucementActivity page = controller.get();

        page.findViewById(R.id.right_tv).performClick();
        StartRunner.settle(300);
        View editor = page.getSupportFragmentManager().findFragmentByTag("name").getView();
        ((EditText) editor.findViewById(R.id.edt_text)).setText("Rehearsal moves to Saturday");
        editor.findViewById(R.id.right_tv).performClick();
        StartRunner.settle(1_000);

        assertEquals("Rehearsal moves to Saturday", ((TextView) page.findViewById(R.id.edt_text)).getText().toString());
        assertEquals("Rehearsal moves to Saturday",
                call(FamilyApiClient.INSTANCE.getAPI().getFamilyInfo(id)).data.getFamily().getDesc());
    }

    /** 1001 asks to join "Night Singers" and its owner, 1002, accepts from the request list. */
    private void joinNightSingers() {
        call(FamilyApiClient.INSTANCE.joinFamily("501", "", false));
        signIn("1002");
        AcceptFamilyRequestBean accept = new AcceptFamilyRequestBean();
        accept.setUserId("1001");
        accept.setFamilyId(501);
        accept.setType(1);
        call(AppSessionHelperKt.getHttpClient().getApiService().acceptFamily(accept));
        signIn("1001");
    }

    @Test
    public void anOwnerAcceptsARequestToJoin() {
        joinNightSingers();

        FamilyMembersModel members = call(FamilyApiClient.INSTANCE.getAPI().getFamilyMembers("501", 0)).data;
        assertEquals(2, members.items.size());
        assertEquals("1001", members.items.get(1).getUser().userID);
        assertEquals(Integer.valueOf(10), members.getSelfRole());
    }

    @Test
    public void aMemberWithoutTheRoleCannotEditTheFamily() {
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
