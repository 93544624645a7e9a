/*
 * Checks the friend screen's history tab. Each history document holds start, pickup and end times
 * and encoded on-hold and on-trip paths. It becomes one or two routes, shown one at a time with
 * previous and next buttons, labelled start and end times and a toolbar date range. Documents are
 * written before or while the tab is open. The map is fetched through getMapAsync, then idled so
 * the callback has run.
 */
package com.syvabex.driverprotection;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.design.widget.BottomNavigationView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.Timestamp;
import com.google.firebase.auth.FirebaseUser;
import com.google.maps.android.PolyUtil;
import com.syvabex.driverprotection.utils.FetchAddressIntentService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {
    /**
     * AB ends where BC begins, at (50.1, 19.1), so an on-hold leg and a trip leg share a point.
     */
    private static final String AB = path(new LatLng(50, 19), new LatLng(50.1, 19.1));
    private static final String BC = path(new LatLng(50.1, 19.1), new LatLng(50.2, 19.2));
    private FriendActivity screen;
    private GoogleMap map;

    /**
     * Example: at(1, 10) is yesterday at 10:00 local time; seconds and milliseconds are left as
     * they are now.
     */
    private static Timestamp at(int daysAgo, int hour) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, -daysAgo);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, 0);
        return new Timestamp(c.getTime());
    }

    private static String path(LatLng... points) {
        return PolyUtil.encode(Arrays.asList(points));
    }

    private static void history(FirebaseUser friend, int id, String mode, Object start, Object pickup, Object end,
                                String onhold, String ontrip) {
        // Fields are written as given, including nulls, so a document can lack a pickup time, a
        // start time or ontrip_path.
        TestSupport.write("users/" + friend.getUid() + "/history/" + id, "mode", mode, "start_time", start,
                "pickup_time", pickup, "end_time", end, "onhold_path", onhold, "ontrip_path", ontrip);
    }

    private void openHistory(FirebaseUser friend) {
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis()); // the framework's "today" (DateUtils) is the real one
        screen = TestSupport.openFriendScreen(friend);
        ((BottomNavigationView) screen.findViewById(R.id.bottomNavigation)).setSelectedItemId(R.id.bottom_navigation_history);
        TestSupport.idle();
        ((MapView) screen.findViewById(R.id.history_map)).getMapAsync(m -> map = m);
        TestSupport.idle();
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void tripShowsRouteTimesRangeAndAddress() {
        FirebaseUser friend = TestSupport.signIn("Tom", true);
        history(friend, 1, "trip", at(0, 10), at(0, 11), at(0, 12), AB, BC);
        openHistory(friend);

        // Opening shows the newest route, the on-trip leg BC. Its markers sit on the two points,
        // and the camera bounds are fitted to them.
        assertEquals(1, map.getPolylines().size());
        List<LatLng> line = PolyUtil.decode(BC);
        assertEquals(line, map.getPolylines().get(0).getPoints());
        assertEquals(line.get(0), map.getMarkers().get(0).getPosition());
        assertEquals(line.get(1), map.getMarkers().get(1).getPosition());
        assertEquals("11:00 pickup", text(R.id.history_start_time));
        assertEquals("12:00 destination", text(R.id.history_end_time));
        assertEquals("Today", text(R.id.map_toolbar_last_seen));
        assertEquals(line.get(0), map.getCameraBounds().southwest);
        assertEquals(line.get(1), map.getCameraBounds().northeast);

        screen.findViewById(R.id.history_previous).performClick();
        // The previous route is the on-hold leg AB, whose start label is empty.
        assertEquals("10:00 ", text(R.id.history_start_time));
        assertEquals(PolyUtil.decode(AB), map.getPolylines().get(0).getPoints());
        screen.findViewById(R.id.history_next).performClick();
        assertEquals("11:00 pickup", text(R.id.history_start_time));

        // Tapping the end marker starts the address lookup service for that marker's position.
        map.clickMarker(map.getMarkers().get(1));
        Intent lookup = shadowOf(screen).getNextStartedService();
        assertEquals(line.get(1), lookup.getParcelableExtra("address_location"));
        Robolectric.buildIntentService(FetchAddressIntentService.class, lookup).handleIntent();
        TestSupport.idle();
        assertEquals("", ShadowToast.getTextOfLatestToast()); // the host's Geocoder knows no address
    }

    @Test
    public void documentsBecomeRoutesWithCarriedLabels() {
        FirebaseUser friend = TestSupport.signIn("Tom", true);
        history(friend, 1, "trip", at(0, 1), at(0, 2), at(0, 3), AB, BC);
        history(friend, 2, "pause", at(0, 4), at(0, 5), at(0, 6), AB, BC);
        history(friend, 3, "home", at(0, 7), null, at(0, 8), AB, null);
        history(friend, 4, "cancel", at(0, 9), null, at(0, 10), AB, null);
        history(friend, 5, "home", at(0, 11), null, at(0, 12), AB, null);
        history(friend, 6, "trip", at(0, 13), at(0, 14), at(0, 15), AB, null);
        history(friend, 7, "home", null, null, at(0, 16), AB, null);
        openHistory(friend);

        List<String> seen = new ArrayList<>();
        // Walks back from the newest route and inserts each at the front, so seen ends oldest
        // first; eight steps cover every route.
        for (int i = 0; i < 8; i++) {
            // An orange circle icon marks a trip leg, and a first marker on BC's start marks a
            // route drawn from ontrip_path.
            boolean onTrip = map.getMarkers().get(0).getIcon().getResourceId() == R.drawable.circle_orange;
            boolean fromB = map.getMarkers().get(0).getPosition().equals(PolyUtil.decode(BC).get(0));
            seen.add(0, text(R.id.history_start_time) + "|" + text(R.id.history_end_time) + (onTrip ? "|trip" : "") + (fromB ? "|B" : ""));
            screen.findViewById(R.id.history_previous).performClick();
        }
        // Documents with both paths give two routes, split at pickup_time; those with one path
        // give one route. Document 7, lacking start_time, gives none. A start label repeats the
        // previous end label (destination, pause, resume, cancel), and is empty at the first
        // document and after home.
        assertEquals(Arrays.asList("1:00 |2:00 pickup", "2:00 pickup|3:00 destination|trip|B",
                "4:00 destination|5:00 pause", "5:00 pause|6:00 resume|B", "7:00 resume|8:00 home",
                "9:00 |10:00 cancel", "11:00 cancel|12:00 home", "13:00 |14:00 pickup"), seen);
    }

    @Test
    public void toolbarShowsDateRange() {
        FirebaseUser friend = TestSupport.signIn("Tom", true);
        // Starting yesterday and ending today reads "Since yesterday"; starting and ending
        // yesterday reads "Yesterday".
        history(friend, 1, "home", at(1, 10), null, at(0, 10), AB, null);
        openHistory(friend);
        assertEquals("Since yesterday", text(R.id.map_toolbar_last_seen));
        // Rewriting document 1 while the tab is open updates the toolbar without reopening it.
        history(friend, 1, "home", at(1, 10), null, at(1, 12), AB, null);
        assertEquals("Yesterday", text(R.id.map_toolbar_last_seen));
        // GregorianCalendar months start at 0, so month 2 is March. Older dates show as full dates
        // joined by " - ", or as one date when start and end are the same.
        Timestamp mar5 = new Timestamp(new GregorianCalendar(2020, 2, 5, 10, 0).getTime());
        history(friend, 1, "home", mar5, null, new Timestamp(new GregorianCalendar(2020, 2, 7, 9, 0).getTime()), AB, null);
        assertEquals("5 Mar 2020 - 7 Mar 2020", text(R.id.map_toolbar_last_seen));
        history(friend, 1, "home", mar5, null, mar5, AB, null);
        assertEquals("5 Mar 2020", text(R.id.map_toolbar_last_seen));
    }
}
