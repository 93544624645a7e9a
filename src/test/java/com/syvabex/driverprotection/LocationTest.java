/*
 * Checks the friend screen's location tab. The friend's connection and location documents drive
 * the status text, map marker, accuracy circle, speed and rider fields, and last-seen time.
 * Opening the screen and the Update menu write a location request, and an unanswered request marks
 * the friend not responding after a wait. FakeGeocoder replaces the platform Geocoder, so the
 * address service gets chosen addresses or an I/O failure. f holds the friend's user document path
 * and a the opened screen; both are set by open, which every other helper needs to have run first.
 */
package com.syvabex.driverprotection;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;
import android.view.Window;
import android.widget.TextView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.Timestamp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.GeoPoint;
import com.syvabex.driverprotection.utils.FetchAddressIntentService;
import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LocationTest.FakeGeocoder.class)
public class LocationTest {
    /** The host's Geocoder: answers these addresses, or fails with an I/O error when null. */
    @Implements(Geocoder.class)
    public static class FakeGeocoder {
        /**
         * Static, so each test sets it just before the lookup it affects; null makes
         * getFromLocation throw.
         */
        static List<Address> found;

        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max) throws IOException {
            // The requested position and result limit are ignored; every call returns the same
            // list.
            if (found == null) throw new IOException("offline");
            return found;
        }
    }

    private String f;
    private FriendActivity a;

    private void open(Object... connection) {
        FirebaseUser friend = TestSupport.signIn("Fred", true);
        f = "users/" + friend.getUid();
        TestSupport.write(f + "/data/connection", connection);
        a = TestSupport.openFriendScreen(friend);
    }

    private void location(double speed, double bearing, boolean rider, Object... more) {
        // Every location write uses the same point, unit and accuracy; more appends field/value
        // pairs such as timestamp or not_responding.
        Object[] fields = {"location", new GeoPoint(-33.8568, 151.2153), "speed", speed, "bearing", bearing,
                "with_rider", rider, "speed_unit", "km/h", "accuracy", 25.0};
        List<Object> all = new java.util.ArrayList<>(Arrays.asList(fields));
        all.addAll(Arrays.asList(more));
        TestSupport.write(f + "/data/location", all.toArray());
    }

    private String text(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private GoogleMap map() {
        // A one-element array lets the lambda hand back the map; the idle runs the async callback
        // before it is read.
        GoogleMap[] map = new GoogleMap[1];
        ((MapView) a.findViewById(R.id.location_map)).getMapAsync(m -> map[0] = m);
        TestSupport.idle();
        return map[0];
    }

    private void update() {
        // Sends the Update item through the options-panel path, as a menu tap would.
        a.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(R.id.menu_friend_update));
        TestSupport.idle();
    }

    private void after8s() {
        // Moves the main looper's clock 8.1 s ahead and runs what becomes due, just past an
        // eight-second wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(8100));
    }

    private DocumentSnapshot read(String doc) {
        return TestSupport.read(f + doc);
    }

    @Test
    public void locationDocumentIsShownOnMapAndInfo() {
        open("online", true, "premium", true);
        DocumentSnapshot request = read("/requests/location");
        // Opening the screen writes a request naming the signed-in user, not yet answered and
        // carrying a request time.
        assertEquals(FirebaseAuth.getInstance().getCurrentUser().getUid(), request.getString("requestedBy"));
        assertEquals(false, request.getBoolean("responded"));
        assertNotNull(request.getTimestamp("requestTime"));
        assertEquals("Online", text(R.id.location_status_textview));

        location(40, 90, true, "timestamp", new Timestamp(new GregorianCalendar(2020, 2, 5, 14, 7).getTime()));
        GoogleMap map = map();
        LatLng here = new LatLng(-33.8568, 151.2153);
        assertEquals(here, map.getMarkers().get(0).getPosition());
        assertEquals(R.drawable.ic_ontrip_moving, map.getMarkers().get(0).getIcon().getResourceId());
        // The circle's radius is the document's accuracy of 25.
        assertEquals(here, map.getCircles().get(0).getCenter());
        assertEquals(25.0, map.getCircles().get(0).getRadius(), 0);
        // The southwest bound is the point shifted 0.02 degrees south and west: -33.8568 - 0.02 =
        // -33.8768 and 151.2153 - 0.02 = 151.1953.
        assertEquals(new LatLng(-33.8768, 151.1953), map.getCameraBounds().southwest);
        assertEquals("40 km/h", text(R.id.location_speed_textview));
        assertEquals("Yes", text(R.id.location_with_rider_textview));
        // GregorianCalendar month 2 is March, so the timestamp shows as 5 Mar 2020, 14:07.
        assertEquals("5 Mar 2020, 14:07", text(R.id.map_toolbar_last_seen));
    }

    @Test
    public void addressLookup() {
        open("online", true, "premium", true);
        location(0, 0, false);
        Address address = new Address(Locale.US);
        address.setAddressLine(0, "1 Main St");
        address.setAddressLine(1, "Springfield");
        FakeGeocoder.found = Arrays.asList(address);
        lookUpAddress();
        // The address lines are joined with a newline.
        assertEquals("1 Main St\nSpringfield", text(R.id.location_address_textview));
    }

    private void lookUpAddress() {
        // Takes the service intent the screen started for the location and runs it once by hand.
        Robolectric.buildIntentService(FetchAddressIntentService.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().startCommand(0, 1);
    }

    @Test
    public void addressOnIoFailureIsDegreesMinutesSeconds() {
        open("online", true, "premium", true);
        location(0, 0, false);
        FakeGeocoder.found = null;
        lookUpAddress();
        // Worked value: 0.8568 × 60 = 51.408 minutes, and 0.408 × 60 = 24.480 seconds, giving
        // 33º51'24.480"; likewise 151.2153 gives 151º12'55.080". The negative latitude gives S and
        // the positive longitude gives E.
        assertEquals("S 33\u00ba51'24.480\", E 151\u00ba12'55.080\"", text(R.id.location_address_textview));
    }

    @Test
    public void statusRules() throws InterruptedException {
        open("online", true, "premium", true);
        location(0, 0, false);
        String status = "";
        long now = System.currentTimeMillis();
        // Each row rewrites the connection and records the status. An hour of premiumTime left is
        // Online, and premiumTime one second ago is Offline. Offline but premium is Offline, and
        // online and premium is Online.
        for (Object[] connection : new Object[][] {
                {"online", true, "premium", false, "premiumTime", new Timestamp(new java.util.Date(now + 3600_000))},
                {"online", true, "premium", false, "premiumTime", new Timestamp(new java.util.Date(now - 1000))},
                {"online", false, "premium", true},
                {"online", true, "premium", true}}) {
            TestSupport.write(f + "/data/connection", connection);
            status += text(R.id.location_status_textview) + ",";
        }
        // A location flagged not_responding adds ", not responding" after Online.
        location(0, 0, false, "not_responding", true);
        status += text(R.id.location_status_textview) + ",";
        // premium time runs out while the screen is open: Update shows offline and asks nothing
        TestSupport.write(f + "/data/connection", "online", true, "premium", false,
                "premiumTime", new Timestamp(new java.util.Date(System.currentTimeMillis() + 500)));
        // Waits on the wall clock past the 500 ms of premium time left.
        Thread.sleep(600);
        // The request is written with no fields, so any requestedBy found afterwards would have
        // come from the Update below.
        TestSupport.write(f + "/requests/location");
        update();
        assertEquals("Online,Offline,Offline,Online,Online, not responding,Offline",
                status + text(R.id.location_status_textview));
        assertNull(read("/requests/location").get("requestedBy"));
    }

    @Test
    public void requestTimeoutMarksOnlyOnlineFriendNotResponding() {
        open("online", true, "premium", true);
        location(0, 0, false);
        TestSupport.write(f + "/requests/location");
        // The first Update writes a new unanswered request.
        update();
        assertEquals(false, read("/requests/location").getBoolean("responded"));
        TestSupport.write(f + "/requests/location");
        update(); // still pending: no new request
        // responded stays absent, so the emptied document was not rewritten.
        assertNull(read("/requests/location").get("responded"));
        after8s();
        // No location arrived within the wait, so not_responding was written to the location
        // document and the status shows it.
        assertEquals(true, read("/data/location").getBoolean("not_responding"));
        assertEquals("Online, not responding", text(R.id.location_status_textview));

        // Writes the location again without not_responding before the next request.
        location(0, 0, false);
        update();
        location(1, 0, false); // the answer cancels the timeout
        after8s();
        assertNull(read("/data/location").get("not_responding"));

        update();
        // The friend goes offline while a request is pending, and the wait is then expected to
        // leave the location unmarked.
        TestSupport.write(f + "/data/connection", "online", false);
        after8s();
        assertNull(read("/data/location").get("not_responding"));
    }

    @Test
    public void markerIconFollowsSpeedBearingAndRider() {
        open("online", true, "premium", true);
        GoogleMap map = map();
        // Speed 40 counts as moving, but with bearing 0 the stopped icon is still expected;
        // with_rider picks the on-trip icon instead of on-hold.
        int[] icons = new int[3];
        location(40, 90, false);
        icons[0] = map.getMarkers().get(0).getIcon().getResourceId();
        location(40, 0, true);
        icons[1] = map.getMarkers().get(0).getIcon().getResourceId();
        location(2, 90, false);
        icons[2] = map.getMarkers().get(0).getIcon().getResourceId();
        // A speed of 2 is shown as "Stopped" instead of a number.
        assertEquals("Stopped", text(R.id.location_speed_textview));
        assertArrayEquals(new int[] {R.drawable.ic_onhold_moving, R.drawable.ic_ontrip_stopped,
                R.drawable.ic_onhold_stopped}, icons);
    }
}
