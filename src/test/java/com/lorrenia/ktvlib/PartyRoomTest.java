/*
 * Drives a party room through its UI as a user would, and checks each result both on screen and in
 * the gateway's own record of members, seats and songs. Each test boots the app in a fresh
 * temporary folder, and most enter the same room through enterRoom first. Where a test needs
 * another member, a second gateway client logs in as user 1003, joins, and takes a seat or adds a
 * song through direct requests. Waits are loops of short settles that stop once their condition
 * holds, and the assertions after them report the state reached.
 */
package com.lorrenia.ktvlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lorrenia.framework.smgateway.GatewayClient;
import com.lorrenia.framework.smgateway.GatewayRoomTest;
import com.lorrenia.framework.smgateway.proto.ChatProto;
import com.lorrenia.framework.smgateway.proto.GatewayProto;
import com.lorrenia.framework.smgateway.proto.SeatProto;
import com.lorrenia.ktvlib.manager.RoomManager;
import com.lorrenia.quasato.StartRunner;
import com.lorrenia.quasato.user.UserManager;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/** A party room, opened from the main page's room tab as a user does, against the server and gateway stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class PartyRoomTest {

    /**
     * The message type that the second client's dispatch listener keeps; pushes of other types are
     * dropped.
     */
    private static final int ROOM_MESSAGE = 33554697;

    /**
     * The rule gives each test a new folder and deletes it afterwards, so every boot and the
     * created cover picture start from nothing.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @BeforeClass
    public static void startServer() throws IOException {
        StartRunner.startServer();
    }

    @AfterClass
    public static void stopServer() {
        StartRunner.stopServer();
    }

    @Before
    public void boot() throws Exception {
        StartRunner.boot(folder.getRoot());
    }

    @Test
    public void aRoomOpensFromTheRoomTabAndTheUserJoinsItsMembers() throws Exception {
        Activity room = tap("Evening Songs");
        assertEquals(PartyActivity.class, room.getClass());
        // The user id is a string in UserManager; it is parsed to compare with the long ids the
        // gateway keeps.
        long uid = Long.parseLong(UserManager.getCurrentUserId());
        // Both conditions must hold together, since the app's joined flag and the gateway's member
        // list for room 5001 can change at different moments; at most 100 settles of 100 ms.
        for (int i = 0; i < 100 && !(RoomManager.INSTANCE.getJoined() && StartRunner.gateway().members(0, 5001L).contains(uid)); i++) {
            StartRunner.settle(100);
        }
        assertTrue("the user joined the room", RoomManager.INSTANCE.getJoined());
        assertTrue(StartRunner.gateway().members(0, 5001L).contains(uid));
    }

    @Test
    public void aCommentFromTheRoomsBarReachesTheOtherMemberAndTheirsShowsInTheChat() throws Exception {
        enterRoom();
        GatewayClient other = GatewayRoomTest.loggedIn(StartRunner.gateway(), 1003L);
        // Capacity 8: add throws once the queue is full, so more than eight unread room messages
        // would fail inside the listener.
        BlockingQueue<byte[]> pushed = new ArrayBlockingQueue<>(8);
        other.dispatch((data, type) -> {
            if (type == ROOM_MESSAGE) {
                pushed.add(data);
            }
        });
        // The returned token is carried by the other member's later requests.
        String token = GatewayRoomTest.join(other, 5001L, "Lina Park");

        StartRunner.perform("type:multi_voice_comment_input=Good evening, singers");
        StartRunner.perform("tap:multi_voice_comment_send");

        // poll waits up to 10 s for the first pushed room message; the command's inner message
        // data is itself a serialized ChatMessage, parsed a second time to reach the text.
        GatewayProto.RoomMessageCommand command = GatewayProto.RoomMessageCommand.parseFrom(pushed.poll(10, TimeUnit.SECONDS));
        assertEquals(5001L, command.getRoomId());
        assertEquals(Long.parseLong(UserManager.getCurrentUserId()), command.getFromUid());
        assertEquals("Good evening, singers", ChatProto.ChatMessage.parseFrom(command.getMessage().getData()).getContent());
        // The other member's message must come back with return code 0 before the screen is
        // searched for it.
        assertEquals(0, GatewayRoomTest.say(other, token, "Hello from Lina").getBase().getRetCode());
        assertTrue(shows("Hello from Lina"));
        assertTrue(shows("Good evening, singers"));
        other.logout();
    }

    @Test
    public void theUserTakesAFreeSeatAndLeavesIt() throws Exception {
        enterRoom();
        long uid = Long.parseLong(UserManager.getCurrentUserId());
        // A free seat's label reads its number, so "5" finds that seat only while no one holds it.
        View free = seat("5");
        assertNotNull("the free seat shows; the room's seats: " + RoomManager.INSTANCE.getRoomState().getSeats(), free);
        free.performClick();
        // Waits on index 5 of the gateway's seat list, the entry the assertions below read.
        for (int i = 0; i < 100 && StartRunner.gateway().seats(0, 5001L).get(5).getUserId() != uid; i++) {
            StartRunner.settle(100);
        }
        assertEquals(201, StartRunner.gateway().seats(0, 5001L).get(5).getSeatId());
        assertEquals(uid, StartRunner.gateway().seats(0, 5001L).get(5).getUserId());
        // Once taken, the same seat's label reads the user's name; clicking it a second time gives
        // the seat up.
        View taken = seat(UserManager.getCurrentUserName());
        assertNotNull("the seat shows the user", taken);
        taken.performClick();
        // seat("5") waits until the label shows the number again, before the gateway entry is
        // checked.
        assertNotNull("the seat is free again", seat("5"));
        assertEquals(0, StartRunner.gateway().seats(0, 5001L).get(5).getUserId());
    }

    @Test
    public void aSeatThatAnotherMemberHoldsIsRefused() throws Exception {
        enterRoom();
        GatewayClient other = GatewayRoomTest.loggedIn(StartRunner.gateway(), 1003L);
        String token = GatewayRoomTest.join(other, 5001L, "Lina Park");
        // The other member takes seat 101 directly through the gateway, before the user does
        // anything.
        GatewayRoomTest.request(other, GatewayProto.UpdateSeatRequest.newBuilder().setBase(GatewayProto.ProtoRequestHeader.newBuilder())
                .setKtvToken(token).setSeatId(101).build().toByteArray(), 33555201);
        assertNotNull("the seat shows the member who took it", seat("Lina Park"));
        // Calls lockSeat on the seat the other member holds; the refusal is read from the toast,
        // not from a return value.
        RoomManager.INSTANCE.lockSeat(101, 0);
        // String.valueOf turns a missing toast into "null", so the loop keeps waiting instead of
        // throwing.
        for (int i = 0; i < 50 && !String.valueOf(ShadowToast.getTextOfLatestToast()).contains("1006"); i++) {
            StartRunner.settle(100);
        }
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("1006"));
        // Index 1 of the gateway list must still hold user 1003, so the refused call changed
        // nothing there.
        assertEquals(1003L, StartRunner.gateway().seats(0, 5001L).get(1).getUserId());
        other.logout();
    }

    @Test
    public void aSongThatAMemberRequestsShowsInTheRoomsQueueForTheOthers() throws Exception {
        enterRoom();
        GatewayClient other = GatewayRoomTest.loggedIn(StartRunner.gateway(), 1003L);
        String token = GatewayRoomTest.join(other, 5001L, "Lina Park");
        // One empty header built once is reused for each of the other member's requests.
        GatewayProto.ProtoRequestHeader base = GatewayProto.ProtoRequestHeader.newBuilder().build();
        GatewayRoomTest.request(other, GatewayProto.UpdateSeatRequest.newBuilder().setBase(base).setKtvToken(token).setSeatId(101)
                .build().toByteArray(), 33555201);
        // The request result comes back as an Object and is cast to bytes before parsing; code 0
        // means the queue now holds the member's song.
        GatewayProto.KTVSeatAddSongResponse added = GatewayProto.KTVSeatAddSongResponse.parseFrom((byte[]) GatewayRoomTest.request(other,
                GatewayProto.AddSeatSongRequest.newBuilder().setBase(base).setKtvToken(token).setSongItem(SeatProto.SeatSong.newBuilder()
                        .setSongId(3).setSongName("Harbour Lights")).build().toByteArray(), 33555210));
        assertEquals(0, added.getBase().getRetCode());

        // The user takes a seat before the song list is opened.
        seat("5").performClick();
        assertNotNull("the seat shows the user", seat(UserManager.getCurrentUserName()));
        tap("multi_voice_songs");
        // The song list opens as a dialog, so the search runs on the latest dialog's window
        // instead of the page.
        assertTrue("the member's song is in the queue", shows(ShadowDialog.getLatestDialog(), "Harbour Lights"));
        tap("btn_jukebox");
        assertEquals(JukeboxActivity.class, StartRunner.top().getClass());
        assertTrue("the room's songs show", shows("Paper Moon Nights"));
        tap("Sing"); // the first row's
        // Waits until the gateway queue holds two songs: the member's and the user's.
        for (int i = 0; i < 100 && StartRunner.gateway().songs(0, 5001L).size() < 2; i++) {
            StartRunner.settle(100);
        }
        GatewayProto.KTVSeatGetSongListResponse queue = GatewayProto.KTVSeatGetSongListResponse.parseFrom((byte[]) GatewayRoomTest.request(
                other, GatewayProto.GetSeatSongListRequest.newBuilder().setBase(base).setKtvToken(token).build().toByteArray(), 33555211));
        // The user's song is second, at index 1, after the member's earlier one.
        assertEquals(2, queue.getSongInfo().getItemCount());
        assertEquals("Paper Moon Nights", queue.getSongInfo().getItem(1).getSongName());
        assertEquals(Long.parseLong(UserManager.getCurrentUserId()), queue.getSongInfo().getItem(1).getUserId());
        assertTrue("the user's song is in the queue", shows(ShadowDialog.getLatestDialog(), "Paper Moon Nights"));
        other.logout();
    }

    @Test
    public void theRoomsHeadShowsItsNameInsideTheScreen() throws Exception {
        enterRoom();
        TextView name = StartRunner.top().findViewById(R.id.tv_room_name);
        Rect onScreen = new Rect();
        // getGlobalVisibleRect fills onScreen with the visible part and returns false when nothing
        // is visible; all three conditions are awaited together.
        StartRunner.settleUntil(() -> "Evening Songs".contentEquals(name.getText()) && name.isShown() && name.getGlobalVisibleRect(onScreen));
        assertEquals("Evening Songs", name.getText().toString());
        assertTrue("shown", name.isShown() && name.getGlobalVisibleRect(onScreen));
        // Equal sizes mean no part is clipped by the window or a parent; a 300-by-40 view cut at
        // the right edge would give a narrower rect and fail.
        assertTrue("whole, inside the window: " + onScreen, onScreen.width() == name.getWidth() && onScreen.height() == name.getHeight());
    }

    @Test
    public void theHeadsCloseButtonLeavesTheRoom() throws Exception {
        enterRoom();
        long uid = Long.parseLong(UserManager.getCurrentUserId());
        // The close button sits in the panel that click_more opens.
        tap("click_more");
        tap("bt_right");
        for (int i = 0; i < 100 && StartRunner.gateway().members(0, 5001L).contains(uid); i++) {
            StartRunner.settle(100);
        }
        assertFalse(StartRunner.gateway().members(0, 5001L).contains(uid));
    }

    @Test
    public void aLostConnectionShowsItsDialogOnTheRoomAndItsOkLeavesTheRoom() throws Exception {
        enterRoom();
        Activity room = StartRunner.top();
        // The event is handed to RoomManager directly instead of breaking a real connection.
        RoomManager.INSTANCE.onEvent(700003, "no route to the room's address"); // as the room server reports it
        // The dialog must show the code 300001 in its text.
        assertTrue(dialogSays("300001"));
        tap("OK");
        // Either state counts, since finishing may or may not have reached destroy by this point.
        assertTrue("the room closed", room.isFinishing() || room.isDestroyed());
    }

    @Test
    public void aFullRoomRefusesTheUserWithTheAppsMessage() throws Exception {
        // A check on the data itself: the member count equals the capacity, so the refusal comes
        // from a full room.
        JsonObject room = ktvRoom("Full House"); // its members reach its capacity
        assertEquals(room.get("capacity").getAsInt(), room.getAsJsonArray("members").size());
        tap("Full House");
        // The expected text is read from the app's resources through the top activity, so it
        // matches whatever string that activity resolves.
        assertTrue(dialogSays(StartRunner.top().getString(R.string.party_join_failed_room_full)));
        assertFalse(StartRunner.gateway().members(0, 5004L).contains(Long.parseLong(UserManager.getCurrentUserId())));
    }

    @Test
    public void aRoomClosedWhileListedRefusesTheUserWithTheServersMessage() throws Exception {
        assertTrue(shows("Sunday Brunch"));
        // ktvRoom returns the data tree's own object, so this property lands in the server's data
        // after the tab already listed the room.
        ktvRoom("Sunday Brunch").addProperty("closed", true); // after the room tab listed it
        tap("Sunday Brunch");
        assertTrue(dialogSays("102003")); // the server's message for it (else the app's own text) with its code
        assertFalse(StartRunner.gateway().members(0, 5005L).contains(Long.parseLong(UserManager.getCurrentUserId())));
    }

    @Test
    public void aLockedRoomRefusesAWrongPasswordAndTakesTheOneItWasMadeWith() throws Exception {
        long uid = Long.parseLong(UserManager.getCurrentUserId());
        tap("Quiet Corner");
        // 11 s of settling pass before the code is typed; the steps after it must still work.
        StartRunner.settle(11_000); // a user who takes a while over the code: the app stays on screen, and so does its gateway
        StartRunner.perform("type:verify_code_view=1234");
        tap("tv_confirm");
        // The loop waits for any toast containing the phrase, and the assertion then requires the
        // exact resource string.
        for (int i = 0; i < 50 && !String.valueOf(ShadowToast.getTextOfLatestToast()).contains("Wrong password"); i++) {
            StartRunner.settle(100);
        }
        assertEquals(StartRunner.top().getString(R.string.ktvlib_multi_room_pwd_error), ShadowToast.getTextOfLatestToast());
        // A wrong code leaves the user out of room 5002's member list.
        assertFalse(StartRunner.gateway().members(0, 5002L).contains(uid));

        // The right code is read from the server's data instead of being written into the test.
        StartRunner.perform("type:verify_code_view=" + ktvRoom("Quiet Corner").get("password").getAsString());
        tap("tv_confirm");
        for (int i = 0; i < 100 && !StartRunner.gateway().members(0, 5002L).contains(uid); i++) {
            StartRunner.settle(100);
        }
        assertEquals(PartyActivity.class, StartRunner.top().getClass());
        assertTrue("the user entered the room", StartRunner.gateway().members(0, 5002L).contains(uid));
    }

    @Test
    public void aSignedInUserCreatesARoomFromTheMyRoomButtonWithACoverAndEntersIt() throws Exception {
        // A 64-by-48 PNG in the test's temporary folder serves as the picked cover file.
        File picture = folder.newFile("cover.png");
        try (OutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        try {
            // a guest is asked to sign in first: user 1001, who owns no room, signs in on the login page
            for (String step : new String[]{"start:com.lorrenia.quasato.user.login.LoginPageActivity", "tap:rl_login_other",
                    "type:et_phone=5550001001", "tap:btn_next", "type:et_password=evening1", "tap:btn_login",
                    "start:com.lorrenia.voicex.activity.MainTabActivity"}) { // the login page goes home to the feed
                // Each step is a kind and its argument joined by a colon, run in order.
                StartRunner.perform(step);
            }
            tap("iv_myroom");
            assertEquals(BuildActivity.class, StartRunner.top().getClass());
            tap("lyt_cover");
            tap("common_action_second"); // the album
            StartRunner.perform("pick:" + picture);
            tap("lyt_name");
            StartRunner.perform("type:edt_text=Night Owls");
            tap("right_tv");
            tap("create_room_button");

            JsonObject room = ktvRoom("Night Owls");
            // The room is looked up again each round, since it is null until the server keeps it,
            // and its cover path must also contain the upload folder.
            for (int i = 0; i < 100 && (room == null || !room.get("cover_image").getAsString().contains("/ktv-covers/")); i++) {
                StartRunner.settle(100);
                room = ktvRoom("Night Owls");
            }
            assertNotNull("the server keeps the new room", room);
            // creator_id is compared as a string with user 1001, the one signed in above.
            assertEquals("1001", room.get("creator_id").getAsString());
            assertTrue("its cover is the picked one, uploaded", room.get("cover_image").getAsString().contains("/ktv-covers/"));
            long id = room.get("id").getAsLong();
            for (int i = 0; i < 100 && !StartRunner.gateway().members(0, id).contains(1001L); i++) {
                StartRunner.settle(100);
            }
            assertTrue("the owner entered the new room", StartRunner.gateway().members(0, id).contains(1001L));
            assertEquals(PartyActivity.class, StartRunner.top().getClass());
        } finally {
            // In finally, so the sign-in does not outlast the test even when an assertion fails.
            UserManager.logout();
        }
    }

    /** The server's party room of that name, or null. */
    private static JsonObject ktvRoom(String name) {
        // Walks the server's data tree on every call, so rooms added since are found; Gson hands
        // back the tree's own object, not a copy.
        for (JsonElement room : StartRunner.server().data().getAsJsonObject("ktv").getAsJsonArray("rooms")) {
            if (name.equals(room.getAsJsonObject().get("name").getAsString())) {
                return room.getAsJsonObject();
            }
        }
        return null;
    }

    /** Whether the dialog on top says text, once it shows (within 10 s). */
    private static boolean dialogSays(String text) {
        // Only the latest dialog is checked, only while it shows, and the text need only be
        // contained; at most 100 rounds of 100 ms.
        for (int i = 0; i < 100; i++) {
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing() && holds(dialog.getWindow().getDecorView(), text)) {
                return true;
            }
            StartRunner.settle(100);
        }
        return false;
    }

    /** The seat that shows this name (its number while it is free), once it shows (within 10 s). */
    private static View seat(String name) {
        for (int i = 0; i < 100; i++) {
            ArrayList<View> names = new ArrayList<>();
            // findViewsWithText matches any part of the text, ignoring case, so the loop below
            // keeps only seat-name labels whose text equals name exactly; otherwise "5" would also
            // match a label reading "15".
            StartRunner.top().getWindow().getDecorView().findViewsWithText(names, name, View.FIND_VIEWS_WITH_TEXT);
            for (View view : names) {
                if (view.getId() == R.id.multi_voice_seat_name && view.isShown() && ((TextView) view).getText().toString().equals(name)) {
                    // Returns the label's parent, the view the tests click.
                    return (View) view.getParent();
                }
            }
            StartRunner.settle(100);
        }
        return null;
    }

    /** Opens the room "Evening Songs" from the room tab and waits until the user is in it. */
    private static void enterRoom() throws Exception {
        tap("Evening Songs");
        long uid = Long.parseLong(UserManager.getCurrentUserId());
        // The same wait as the first test, but only the joined flag is asserted, so callers go on
        // once the app reports the join.
        for (int i = 0; i < 100 && !(RoomManager.INSTANCE.getJoined() && StartRunner.gateway().members(0, 5001L).contains(uid)); i++) {
            StartRunner.settle(100);
        }
        assertTrue("the user joined the room", RoomManager.INSTANCE.getJoined());
    }

    /** Whether a shown text of the room's page holds text, once it shows (within 10 s). */
    private static boolean shows(String text) {
        return shows(null, text);
    }

    /** Whether a shown text of the dialog (or, for null, the screen on top) holds text, once it shows (within 10 s). */
    private static boolean shows(Dialog dialog, String text) {
        // The window is looked up again each round, so a new top page is searched as soon as it
        // appears; the last call repeats the check to give the result.
        for (int i = 0; i < 100 && !holds((dialog != null ? dialog.getWindow() : StartRunner.top().getWindow()).getDecorView(), text); i++) {
            StartRunner.settle(100);
        }
        return holds((dialog != null ? dialog.getWindow() : StartRunner.top().getWindow()).getDecorView(), text);
    }

    private static boolean holds(View view, String text) {
        // contains, not equals, so the text also matches inside a longer line.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (holds(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /** Taps the shown view with this text, once it shows. */
    private static Activity tap(String text) throws Exception {
        // The loop has no end condition: it leaves only by returning or by rethrowing on the 101st
        // failure, after 100 waits of 100 ms.
        for (int i = 0; ; i++) {
            try {
                // Callers pass both shown texts and view id names.
                return StartRunner.perform("tap:" + text);
            } catch (IllegalArgumentException notShownYet) {
                if (i == 100) {
                    throw notShownYet;
                }
                StartRunner.settle(100);
            }
        }
    }
}
