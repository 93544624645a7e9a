/*
 * Drives MainActivity's friends list through Robolectric against the Firestore documents
 * TestSupport writes and reads. It covers rows, their order and connection dots, adding a friend
 * by e-mail from the menu dialog, opening a friend, and cleaning up moved or deleted accounts. The
 * private helpers find the latest dialog, press its buttons and gather its visible texts. They
 * also lay out the RecyclerView so row view holders can be looked up by position. Each helper
 * idles the main looper after acting, so dialogs and listeners settle before a check.
 */
package com.syvabex.driverprotection;

import static com.syvabex.driverprotection.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.Timestamp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentSnapshot;
import com.syvabex.driverprotection.utils.Friend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FriendsTest {

    // Job 4: rows sorted by name; an authorized friend's dot follows its connection document.
    @Test
    public void listShowsFriendsByNameWithConnectionDot() {
        String me = signIn("Me", true).getUid();
        // f2 is unauthorized yet still listed; Amy sorts before Zed, so Zed is row 1, the row
        // whose dot is checked.
        write("users/" + me + "/friends/f1", "name", "Zed", "email", "z@x", "authorized", true);
        write("users/" + me + "/friends/f2", "name", "Amy", "email", "a@x", "authorized", false);
        MainActivity main = startMain();
        // The connection is written after the list has started, so the dot must come from a live
        // listener rather than the first load.
        write("users/f1/data/connection", "online", true, "premium", true);
        assertEquals(Arrays.asList("Amy", "Zed"), names(main));
        assertEquals(R.drawable.online_indicator, dot(main, 1));
        write("users/f1/data/connection", "online", false, "premium", true);
        assertEquals(R.drawable.offline_indicator, dot(main, 1));
    }

    // Signed out, the app restarts its screen (as on rotation) with a list that never listened; stopping it is safe.
    @Test
    public void listStopsWhenNobodyWasSignedInAtItsStart() {
        signIn("Me", true);
        // setup() runs create, start, resume and visible, so the list starts once while a user is
        // signed in.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        FirebaseAuth.getInstance().signOut();
        // recreate() builds a new activity instance under the signed-out state, as a configuration
        // change would.
        main.recreate();
        idle();
        main.pause().stop();
        // No friends are expected after the restart, and the pause and stop above must not throw.
        assertEquals(0, ((RecyclerView) main.get().findViewById(R.id.friends_recyclerView)).getAdapter().getItemCount());
    }

    // Job 5: menu Add, an unknown e-mail is not found; a known one, searched by the keyboard, is shown and added.
    @Test
    public void addFriendByEmail() {
        FirebaseUser friend = signIn("Bea Friend", true);
        FirebaseUser me = signIn("Me", true);
        MainActivity main = startMain();
        // false submits with the dialog's positive button; true submits with the keyboard's search
        // action.
        search(main, "nobody@example.com", false);
        assertTrue(texts(latest()).contains("Could not find a user with the e-mail nobody@example.com."));
        search(main, friend.getEmail(), true);
        String shown = texts(latest());
        assertTrue(shown, shown.contains("Bea Friend") && shown.contains("Add " + friend.getEmail() + " to your friends?"));
        click(latest(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(texts(latest()).contains("Friend added."));
        DocumentSnapshot mine = read("users/" + me.getUid() + "/friends/" + friend.getUid());
        DocumentSnapshot theirs = read("users/" + friend.getUid() + "/friends/" + me.getUid());
        assertEquals("Bea Friend", mine.getString("name"));
        // The two entries mirror each other: mine has authorize true and authorized false, and the
        // friend's entry has the two values swapped.
        assertEquals(true, mine.getBoolean("authorize"));
        assertEquals(false, mine.getBoolean("authorized"));
        assertEquals(me.getEmail(), theirs.getString("email"));
        assertEquals(false, theirs.getBoolean("authorize"));
        assertEquals(true, theirs.getBoolean("authorized"));
    }

    // Job 6: a tap copies the friend's new name into the entry, keeps its other fields, and opens the friend screen.
    @Test
    public void openFriendRefreshesName() {
        FirebaseUser friend = signIn("Old Name", true);
        FirebaseUser me = signIn("Me", true);
        // befriend links the two users before the friend's user document is rewritten with a new
        // name and a photo URL.
        befriend(me, friend);
        write("users/" + friend.getUid(), "name", "New Name", "email", friend.getEmail(), "photoUrl", "p.png");
        MainActivity main = startMain();
        tapRow(main, 0);
        FriendActivity screen = startNext(main, FriendActivity.class);
        assertEquals("New Name", screen.friend.getName());
        DocumentSnapshot entry = read("users/" + me.getUid() + "/friends/" + friend.getUid());
        // Name and photo URL now match the user document, and the e-mail and authorized flag are
        // still present after the tap.
        assertEquals("New Name", entry.getString("name"));
        assertEquals("p.png", entry.getString("photoUrl"));
        assertEquals(friend.getEmail(), entry.getString("email"));
        assertEquals(true, entry.getBoolean("authorized"));
    }

    // Name order: a null name counts as "" and comes first; upper case sorts before lower case.
    @Test
    public void nameOrderPutsNullFirstAndIsCaseSensitive() {
        List<Friend> friends = new ArrayList<>();
        // All three share the id "id", so only the names decide the order.
        for (String name : new String[]{"adam", null, "Zoe"}) friends.add(new Friend("id", name, null, null, true));
        friends.sort(FriendNameComparator.INSTANCE);
        // In plain string order, a null name compared as "" sorts first, and "Zoe" precedes "adam"
        // because the uppercase 'Z' has a lower char value than 'a'.
        assertEquals(Arrays.asList(null, "Zoe", "adam"), Arrays.asList(friends.get(0).getName(), friends.get(1).getName(), friends.get(2).getName()));
    }

    // Online dot: online and (premium or premiumTime ahead); unauthorized friends get no dot, also after the list changes.
    @Test
    public void connectionDotRule() {
        String me = signIn("Me", true).getUid();
        write("users/" + me + "/friends/g1", "name", "B", "authorized", true);
        MainActivity main = startMain();
        // One hour on either side of now keeps the expiry check far from its edge while the test
        // runs.
        Timestamp ahead = new Timestamp(new Date(System.currentTimeMillis() + 3600000));
        Timestamp past = new Timestamp(new Date(System.currentTimeMillis() - 3600000));
        write("users/g1/data/connection", "online", true, "premium", false, "premiumTime", ahead);
        assertEquals(R.drawable.online_indicator, dot(main, 0));
        // Unauthorized "A" sorts before "B". That moves g1 to row 1 and leaves row 0 with no
        // drawable, which dot reports as 0.
        write("users/" + me + "/friends/g2", "name", "A", "authorized", false);
        assertEquals(0, dot(main, 0));
        write("users/g1/data/connection", "online", true, "premium", false);
        assertEquals(R.drawable.offline_indicator, dot(main, 1));
        assertEquals(0, dot(main, 0));
        // premium true gives the online dot even with premiumTime in the past; with premium false,
        // the same past time gives the offline dot.
        write("users/g1/data/connection", "online", true, "premium", true, "premiumTime", past);
        assertEquals(R.drawable.online_indicator, dot(main, 1));
        write("users/g1/data/connection", "online", true, "premium", false, "premiumTime", past);
        assertEquals(R.drawable.offline_indicator, dot(main, 1));
        // g2 being online and premium still gives no dot, because its entry is unauthorized.
        write("users/g2/data/connection", "online", true, "premium", true);
        assertEquals(0, dot(main, 0));
    }

    // Add: oneself gives one entry granted both ways; existing entries are updated, not replaced.
    @Test
    public void addOneselfAndAddExistingFriend() {
        FirebaseUser friend = signIn("Cy", true);
        FirebaseUser me = signIn("Me", true);
        String mine = "users/" + me.getUid() + "/friends/" + friend.getUid();
        String theirs = "users/" + friend.getUid() + "/friends/" + me.getUid();
        // Both entries exist beforehand with some flags false. After the add, authorize,
        // authorized and selected all read true on mine, and the name stays "Cy".
        write(mine, "name", "Cy", "authorize", false, "authorized", true, "selected", false);
        write(theirs, "name", "Me", "authorize", true, "authorized", false);
        MainActivity main = startMain();
        search(main, friend.getEmail(), false);
        click(latest(), DialogInterface.BUTTON_POSITIVE);
        DocumentSnapshot entry = read(mine);
        assertEquals(Arrays.asList(true, true, true, "Cy"), Arrays.asList(entry.getBoolean("authorize"),
                entry.getBoolean("authorized"), entry.getBoolean("selected"), entry.getString("name")));
        entry = read(theirs);
        assertEquals(Arrays.asList(true, true), Arrays.asList(entry.getBoolean("authorize"), entry.getBoolean("authorized")));
        // Adding one's own e-mail writes the single entry users/me/friends/me with all three flags
        // true.
        search(main, me.getEmail(), false);
        click(latest(), DialogInterface.BUTTON_POSITIVE);
        entry = read("users/" + me.getUid() + "/friends/" + me.getUid());
        assertEquals(Arrays.asList(true, true, true), Arrays.asList(entry.getBoolean("authorize"),
                entry.getBoolean("authorized"), entry.getBoolean("selected")));
    }

    // Open: an entry whose account is gone offers Remove; one whose account moved is relinked under the new id.
    @Test
    public void goneAccountIsRemovedAndMovedAccountRelinked() {
        String me = signIn("Me", true).getUid();
        // Both ids contain the signed-in uid. Only newId gets a user document, and it holds the
        // same e-mail as the old- entry.
        String moved = newEmail("Ann"), newId = "new-" + me;
        write("users/" + newId, "name", "Ann", "email", moved, "photoUrl", null);
        write("users/" + me + "/friends/old-" + me, "name", "Ann", "email", moved, "authorized", true);
        // No user document is written for Ben; by name, Ann is row 0 and Ben is row 1.
        write("users/" + me + "/friends/gone-" + me, "name", "Ben", "email", newEmail("Ben"), "authorized", true);
        MainActivity main = startMain();
        tapRow(main, 1);
        assertTrue(texts(latest()).contains("This friend's account could not be found."));
        // Confirming the dialog deletes the gone- entry.
        click(latest(), DialogInterface.BUTTON_POSITIVE);
        assertFalse(read("users/" + me + "/friends/gone-" + me).exists());
        tapRow(main, 0);
        // The only link between the old- entry and newId is the shared e-mail. The entry must end
        // up under newId, and old- must be deleted.
        assertEquals(newId, startNext(main, FriendActivity.class).friend.getId());
        assertTrue(read("users/" + me + "/friends/" + newId).exists());
        assertFalse(read("users/" + me + "/friends/old-" + me).exists());
    }

    private static void search(MainActivity main, String email, boolean keyboard) {
        // Selecting the add-friend item through the options-panel path opens the search dialog,
        // which latest then returns.
        main.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(R.id.main_add_friend));
        idle();
        Dialog dialog = latest();
        EditText field = dialog.findViewById(R.id.dialog_search_email);
        field.setText(email);
        if (keyboard) field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        else click(dialog, DialogInterface.BUTTON_POSITIVE);
        idle();
    }

    /**
     * Robolectric's record of the most recently shown dialog; each step relies on the newest
     * dialog being the one under test.
     */
    private static Dialog latest() {
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Indexed buttons such as BUTTON_POSITIVE exist only on AlertDialog; the idle lets the click's
     * work finish.
     */
    private static void click(Dialog dialog, int button) {
        ((AlertDialog) dialog).getButton(button).performClick();
        idle();
    }

    private static String texts(Dialog dialog) {
        StringBuilder out = new StringBuilder();
        collect(dialog.getWindow().getDecorView(), out);
        return out.toString();
    }

    /**
     * Walks the view tree depth first and skips hidden views with all their children, so texts
     * holds only visible text, one TextView per line.
     */
    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) out.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }

    /**
     * Reads each row's name in adapter order; this relies on list() having laid out every row.
     */
    private static List<String> names(MainActivity main) {
        RecyclerView list = list(main);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            names.add(((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.friend_list_name)).getText().toString());
        }
        return names;
    }

    private static int dot(MainActivity main, int position) {
        ImageView view = list(main).findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.friend_list_connection);
        Drawable drawable = view.getDrawable();
        // Returns 0 when the row has no connection icon; otherwise the resource id the drawable
        // was created from, to compare with R.drawable ids.
        return drawable == null ? 0 : shadowOf(drawable).getCreatedFromResId();
    }

    private static RecyclerView list(MainActivity main) {
        RecyclerView list = main.findViewById(R.id.friends_recyclerView);
        // Measuring and laying out at 1080x1920 makes the RecyclerView bind its rows, so
        // findViewHolderForAdapterPosition finds them instead of returning null.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return list;
    }
}
