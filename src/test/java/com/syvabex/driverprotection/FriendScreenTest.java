/*
 * Checks the screen shown for one friend. Each test writes that friend's connection document and
 * opens FriendActivity for them. It then reads the toolbar name, whether the ad is visible, and
 * which fragment the bottom navigation puts in the frame. TestSupport.idle runs after each action
 * so that queued work and Firestore listeners finish before the assertions.
 */
package com.syvabex.driverprotection;

import static org.junit.Assert.*;

import android.support.design.widget.BottomNavigationView;
import android.view.View;
import android.widget.TextView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class FriendScreenTest {
    /**
     * Takes field/value pairs for the connection document, written before the screen opens so its
     * first read already sees them.
     */
    private FriendActivity open(Object... connection) {
        FirebaseUser friend = TestSupport.signIn("Fred", true);
        TestSupport.write("users/" + friend.getUid() + "/data/connection", connection);
        return TestSupport.openFriendScreen(friend);
    }

    /**
     * Passing 0 keeps the current tab; the result joins the activity title and the shown
     * fragment's class, for example "History:HistoryFragment".
     */
    private String tab(FriendActivity a, int id) {
        if (id != 0) ((BottomNavigationView) a.findViewById(R.id.bottomNavigation)).setSelectedItemId(id);
        TestSupport.idle();
        return a.getTitle() + ":" + a.getSupportFragmentManager().findFragmentById(R.id.friend_frame_container)
                .getClass().getSimpleName();
    }

    @Test
    public void friendScreenShowsFriendTabsAndAds() {
        FriendActivity a = open("online", true, "premium", false);
        assertEquals("Fred", ((TextView) a.findViewById(R.id.map_toolbar_name)).getText().toString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.adView).getVisibility());
        assertEquals("Location:LocationFragment", tab(a, 0));
        assertEquals("History:HistoryFragment", tab(a, R.id.bottom_navigation_history));
        assertEquals("Profile:ProfileFragment", tab(a, R.id.bottom_navigation_log));
        assertEquals("Location:LocationFragment", tab(a, R.id.bottom_navigation_location));
        // Tapping the toolbar photo group is expected to close the screen.
        a.findViewById(R.id.map_toolbar_photo_group).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void noAdsForPremiumFriendOrLeftScreenAndSignedOutUserIsSentAway() {
        FriendActivity a = null;
        // Each pass opens a fresh screen; after the loop, a is the one opened with only online
        // set.
        for (Object[] connection : new Object[][] {{"premium", true}, {"online", true}}) {
            a = open(connection);
            assertEquals(View.GONE, a.findViewById(R.id.adView).getVisibility());
        }
        // Left before the premium read completes: no ads are loaded for a screen that is gone.
        TestSupport.write("users/" + a.friend.getId() + "/data/connection", "premium", false);
        // This controller runs the whole lifecycle through destroy before idle lets the
        // premium=false read arrive.
        ActivityController<FriendActivity> left = Robolectric.buildActivity(FriendActivity.class, a.getIntent())
                .create().start().resume().pause().stop().destroy();
        TestSupport.idle();
        assertEquals(View.GONE, left.get().findViewById(R.id.adView).getVisibility());

        // With no signed-in user, the screen is expected to finish during setup and never add a
        // fragment.
        FirebaseAuth.getInstance().signOut();
        FriendActivity again = Robolectric.buildActivity(FriendActivity.class, a.getIntent()).setup().get();
        assertTrue(again.isFinishing());
        assertNull(again.getSupportFragmentManager().findFragmentById(R.id.friend_frame_container));
    }
}
