/*
 * Robolectric tests of a friend's screen on the tab reached through bottom_navigation_log, which
 * shows the friend's name and e-mail and offers Remove. Each test signs in the friend. It then
 * lets TestSupport sign in a second account that has this friend and open the screen from that
 * account's list, and confirms Remove through its dialog. Success is read from both users' friends
 * documents, the toast and the screen finishing. The second test switches tabs after the removal
 * starts but before its work completes.
 */
package com.syvabex.driverprotection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    /** Opens the friend's screen on the Profile tab. */
    private static FriendActivity openProfile(FirebaseUser friend) {
        FriendActivity screen = TestSupport.openFriendScreen(friend);
        ((BottomNavigationView) screen.findViewById(R.id.bottomNavigation)).setSelectedItemId(R.id.bottom_navigation_log);
        // Lets the tab switch and its fragment transaction run, so the profile views exist for
        // findViewById.
        TestSupport.idle();
        return screen;
    }

    /** Taps Remove and confirms it; runs only the confirm button's click, which starts the removal. */
    private static void confirmRemove(FriendActivity screen) {
        screen.findViewById(R.id.profile_remove).performClick();
        TestSupport.idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The dialog delivers its button click as a message posted to the main looper. Running
        // only that one task starts the removal and leaves whatever the removal posts queued for
        // the caller's next idle.
        shadowOf(Looper.getMainLooper()).runOneTask();
    }

    @Test
    public void profileShowsFriendAndRemoveDeletesBothLinks() {
        FirebaseUser friend = TestSupport.signIn("Ann Lee", true);
        FriendActivity screen = openProfile(friend);
        // Read after openProfile, which signs in a second account; that account, not friend, is
        // the current user here.
        String me = FirebaseAuth.getInstance().getCurrentUser().getUid();
        assertEquals("Ann Lee", ((TextView) screen.findViewById(R.id.profile_name)).getText().toString());
        assertEquals(friend.getEmail(), ((TextView) screen.findViewById(R.id.profile_email)).getText().toString());

        confirmRemove(screen);
        TestSupport.idle();
        assertFalse(TestSupport.read("users/" + me + "/friends/" + friend.getUid()).exists());
        assertFalse(TestSupport.read("users/" + friend.getUid() + "/friends/" + me).exists());
        assertEquals("Friend removed", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void removalCompletingAfterTheUserLeftTheTabStillEndsTheScreen() {
        FriendActivity screen = openProfile(TestSupport.signIn("Ann Lee", true));
        confirmRemove(screen);
        ((BottomNavigationView) screen.findViewById(R.id.bottomNavigation)).setSelectedItemId(R.id.bottom_navigation_location);
        // Forces the tab change through now, before the queued removal work runs in the idle
        // below.
        screen.getSupportFragmentManager().executePendingTransactions();
        TestSupport.idle();
        assertEquals("Friend removed", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }
}
