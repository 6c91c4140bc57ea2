/*
 * Tests the find-friends pages against StartRunner's server with Mira's account signed in. Pages
 * are reached the way the app reaches them, through a deep link via UrlRouter or through
 * ProfileNavigator. The started Intent is taken from Robolectric's shadow and the activity built
 * from it, and the tests wait for the server's answers before checking lists. AddressBook is
 * registered as the contacts provider for the contacts test. holder() binds a single list position
 * into a fresh view holder, so a row can be read or clicked without depending on what the
 * RecyclerView has laid out.
 */
package com.lorrenia.quasato.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorrenia.framework.utils.DeepLinks;
import com.lorrenia.framework.utils.UrlRouter;
import com.lorrenia.quasato.QuasaToApplication;
import com.lorrenia.quasato.R;
import com.lorrenia.quasato.StartRunner;
import com.lorrenia.quasato.activity.SettingsActivity;
import com.lorrenia.quasato.connect.activity.ContactsFriendActivity;
import com.lorrenia.quasato.connect.activity.FindFriendActivity;
import com.lorrenia.quasato.connect.activity.ThirdPartyFriendActivity;
import com.lorrenia.quasato.connect.callback.InviteConnectCallback;
import com.lorrenia.quasato.connect.presenter.InvitePresenter;
import com.lorrenia.quasato.user.adapter.FollowFriendAdapter;
import com.lorrenia.quasato.user.connect.ConnectTypes;
import com.lorrenia.quasato.util.ProfileNavigator;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.List;

/**
 * Find friends (link imy://findfriend): the ways to find friends, and the people recommended by the server to follow;
 * its contacts row: the users among the phone's contacts; its accounts row: the accounts that the server links.
 */
@RunWith(RobolectricTestRunner.class)
public class FindFriendTest {

    /**
     * One server serves every test in this class.
     */
    @BeforeClass
    public static void startServer() throws IOException {
        StartRunner.startServer();
    }

    @AfterClass
    public static void stopServer() {
        StartRunner.stopServer();
    }

    @Test
    public void aRecommendedUserIsFollowedFromTheList() {
        StartRunner.signIn("mira@example.com", "evening1");
        Activity host = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The deep link is opened from a settings page, so the started Intent is read from that
        // host's shadow.
        UrlRouter.INSTANCE.openUrl(host, DeepLinks.getFindFriendUrl());
        Intent opened = shadowOf(host).getNextStartedActivity();
        assertEquals(FindFriendActivity.class.getName(), opened.getComponent().getClassName());
        FindFriendActivity page = Robolectric.buildActivity(FindFriendActivity.class, opened).setup().get();
        RecyclerView list = page.findViewById(R.id.rv_find_friend);
        // the recommended users come with the server's answer
        StartRunner.settleUntil(() -> ((com.quavarex.lego.LegoAdapter) list.getAdapter()).getItems().size() == 7);

        List<Object> rows = ((com.quavarex.lego.LegoAdapter) list.getAdapter()).getItems();
        // the four ways to find friends, the section's title, the two users whom Mira does not follow yet (Lina, who
        // follows her, first), no more
        assertEquals(8, rows.size());
        // The four ways take positions 0 to 3 and the title takes 4, so the first recommended user
        // sits at 5.
        FollowFriendAdapter.FriendItem recommended = (FollowFriendAdapter.FriendItem) rows.get(5);
        assertEquals("1003", recommended.userId);
        assertEquals("Follows you", recommended.reason);

        // The row is bound from the adapter's item at position 5, and the test then watches that
        // item's isFollowing rather than the view.
        View row = holder(list, 5);
        assertEquals("Follows you", ((TextView) row.findViewById(R.id.tv_tip)).getText().toString());
        row.findViewById(R.id.btn_follower_follow).performClick();
        // At most 100 rounds of settle(50) run while the follow request completes.
        for (int i = 0; i < 100 && !recommended.isFollowing; i++) {
            StartRunner.settle(50);
        }
        assertTrue(recommended.isFollowing);
        // Asks the server for user 1001's profile in a blocking call; a followee count of 2 shows
        // that the follow reached the server and did not only change the item.
        assertEquals(2, QuasaToApplication.getApplicationComponent().getApi().fetchUserProfile("1001").blockingFirst().user.getFolloweeCount());
    }

    @Test
    public void aContactWhoHasAnAccountIsFoundAmongTheContactsFriends() {
        StartRunner.signIn("mira@example.com", "evening1");
        // Registers AddressBook under the contacts authority so the page's contact queries reach
        // it, and grants READ_CONTACTS so the permission check passes.
        Robolectric.buildContentProvider(AddressBook.class).create(ContactsContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // find friends' contacts row
        ProfileNavigator.openContactFriends(host);
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ContactsFriendActivity.class.getName(), opened.getComponent().getClassName());
        ContactsFriendActivity page = Robolectric.buildActivity(ContactsFriendActivity.class, opened).setup().get();
        // The loop below reads this same list again and again, so it relies on the presenter
        // filling this list rather than replacing it.
        List<FollowFriendAdapter.FriendItem> found = page.getPresenter().getUsers();
        for (int i = 0; i < 200 && found.isEmpty(); i++) {
            StartRunner.settle(50);
        }
        // Lina's number has an account (1003); Ada's has none
        assertEquals(1, found.size());
        assertEquals("1003", found.get(0).userId);
        assertEquals("Lina Park", found.get(0).userName);
        // reason carries the name from the address book, while userName carries the account's
        // name.
        assertEquals("Lina", found.get(0).reason);
    }

    @Test
    public void theConnectAccountsRowListsTheAccountsThatTheServerLinks() throws Exception {
        // the host's start (the Facebook SDK's provider: the accounts page's Facebook link needs it)
        StartRunner.startProviders();
        StartRunner.signIn("mira@example.com", "evening1");
        Activity host = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        UrlRouter.INSTANCE.openUrl(host, DeepLinks.getFindFriendUrl());
        FindFriendActivity page = Robolectric.buildActivity(FindFriendActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        // Gives the find-friends page time to finish its startup before the started-activity queue
        // is cleared.
        StartRunner.settle(800);
        // the starts of the steps before (a task root guard of an earlier start opens the main tabs for a page built alone)
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // the fourth way to find friends: the accounts to link
        holder(page.findViewById(R.id.rv_find_friend), 3).findViewById(R.id.tv_type_title).performClick();
        // The accounts page is started by the find-friends page itself, so its Intent is read from
        // that page's shadow.
        Intent opened = shadowOf(page).getNextStartedActivity();
        assertEquals(com.lorrenia.quasato.connect.activity.ThirdPartyActivity.class.getName(), opened.getComponent().getClassName());
        Activity accounts = Robolectric.buildActivity(com.lorrenia.quasato.connect.activity.ThirdPartyActivity.class, opened).setup().get();
        RecyclerView list = accounts.findViewById(R.id.connect_account_list);
        // Waits, for at most 100 rounds, until the accounts list has items; the adapter is set by
        // setup().
        for (int i = 0; i < 100 && list.getAdapter().getItemCount() == 0; i++) {
            StartRunner.settle(50);
        }

        // Three linked kinds are listed; the first and last (index 2) are checked by name.
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Facebook", ((TextView) holder(list, 0).findViewById(R.id.item_txt_connect_app_name)).getText().toString());
        assertEquals("Contacts", ((TextView) holder(list, 2).findViewById(R.id.item_txt_connect_app_name)).getText().toString());
    }

    @Test
    public void aFailedLoadOfTheContactsToInviteShowsTheNoNetworkLayout() throws Exception {
        // the host's start (the Facebook SDK's provider: the page's connect helpers need it)
        StartRunner.startProviders();
        StartRunner.signIn("mira@example.com", "evening1");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ProfileNavigator.openThirdPartyFriends(host, ConnectTypes.SocialPlatform.TYPE_CONTACTS);
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ThirdPartyFriendActivity page = Robolectric.buildActivity(ThirdPartyFriendActivity.class, opened).setup().get();
        InvitePresenter<?> presenter = (InvitePresenter<?>) page.getPresenter();
        // the contacts among the users, then those to invite, are loaded
        StartRunner.settleUntil(() -> presenter.getInviteData().loadMoreLink == null);

        // the next load of those to invite meets an unreachable server
        new InviteConnectCallback<>(presenter).onError(new IOException("unreachable"));
        assertEquals(View.VISIBLE, page.findViewById(R.id.ly_no_network).getVisibility());
    }

    /** The phone's address book: Lina, whose number has an account, and Ada, whose number has none. */
    public static class AddressBook extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Columns come from the caller's projection, and each row gives three values in id,
            // name, number order; MatrixCursor.addRow throws if the projection does not have
            // exactly three columns.
            MatrixCursor cursor = new MatrixCursor(projection);
            // Only the phone data URI yields rows; any other URI gets an empty cursor with the
            // requested columns.
            if (uri.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI)) {
                cursor.addRow(new Object[] {1L, "Lina", "+1 555-000-1003"});
                cursor.addRow(new Object[] {2L, "Ada", "+1 555-010-2222"});
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            // Reports the provider ready; there is nothing to load.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        /**
         * Writes are accepted and ignored: insert gives no URI, and delete and update report zero
         * rows.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /**
     * Creates and binds a holder through the adapter directly, so the returned view is not
     * attached to the list. The raw adapter type is why the unchecked warning is suppressed. For
     * position 5, getItemViewType picks the view type of the recommended-friend row.
     */
    @SuppressWarnings("unchecked")
    private static View holder(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(row, position);
        return row.itemView;
    }
}
