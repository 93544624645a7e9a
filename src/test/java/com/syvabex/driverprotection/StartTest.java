/*
 * Robolectric tests of how MainActivity starts. Signed out, it launches the sign-in action, and
 * the result it gets back decides whether the friends list shows, nothing happens, or an error
 * toast closes the app. signInOnScreen drives that round trip through the sign-in screen that the
 * request resolves to. The other tests start already signed in and check the offline warning, the
 * connectivity receiver and the options menu. Network state is set on the shadow
 * ConnectivityManager and then announced by a CONNECTIVITY_ACTION broadcast.
 */
package com.syvabex.driverprotection;

import static com.syvabex.driverprotection.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.StandInMailbox;
import com.syvabex.driverprotection.utils.ConnectivityReceiver;

import kotlin.Unit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /** Starts the app signed out and signs in on the sign-in screen it opens; returns the main screen. */
    private static MainActivity signInOnScreen(String email) throws Exception {
        // Signing out first makes MainActivity start the sign-in request, which
        // getNextStartedActivity then takes.
        FirebaseAuth.getInstance().signOut();
        MainActivity main = startMain();
        Intent request = shadowOf(main).getNextStartedActivity();
        // The request is implicit, by action only, so the package manager resolves which declared
        // activity handles it; that class is then built with a copy of the request.
        String screen = main.getPackageManager().resolveActivity(request, 0).activityInfo.name;
        Activity signIn = Robolectric.buildActivity(Class.forName(screen).asSubclass(Activity.class), new Intent(request)).setup().get();
        // The form's children follow the sign-in screen's layout order: e-mail field, name field,
        // then the button. The name typed is always Ann.
        ViewGroup form = (ViewGroup) ((ViewGroup) signIn.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText(email);
        ((EditText) form.getChildAt(1)).setText("Ann");
        form.getChildAt(2).performClick();
        // Hands the sign-in screen's result code and intent to MainActivity's onActivityResult, as
        // Android does after that screen finishes.
        shadowOf(main).receiveResult(request, shadowOf(signIn).getResultCode(), shadowOf(signIn).getResultIntent());
        idle();
        return main;
    }

    /** A Wi-Fi network, connected or not, as the active network. */
    private static void setNetwork(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Arguments: the state, type Wi-Fi, subtype 0, available, and connected matching the
        // state.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, connected));
    }

    private static void broadcast(Activity main, Intent intent) {
        main.sendBroadcast(intent);
        // Broadcasts reach registered receivers through the main looper, so idle must run before
        // the screen is checked.
        idle();
    }

    @Test
    public void newAccountSignedInGetsMailAndStoredSendTime() throws Exception {
        String email = newEmail("Ann");
        long before = System.currentTimeMillis();
        signInOnScreen(email);
        assertEquals(1, StandInMailbox.sentVerificationMails(email));
        long sent = RuntimeEnvironment.getApplication().getSharedPreferences("last_values", Context.MODE_PRIVATE).getLong("last_email_resend_time", 0);
        // The stored time must fall between the clock reading before sign-in and now, which shows
        // it was written during this sign-in.
        assertTrue(sent >= before && sent <= System.currentTimeMillis());
    }

    @Test
    public void signInResultBranches() throws Exception {
        // A verified account back from sign-in sees the friends list.
        FirebaseAuth.getInstance().signOut();
        MainActivity main = startMain();
        Intent request = shadowOf(main).getNextStartedActivity();
        // Signing in after MainActivity has started its request stands for the sign-in screen
        // succeeding; the result then carries no intent.
        signIn("Vic", true);
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, null);
        idle();
        assertNotNull(main.findViewById(R.id.friends_recyclerView));

        // A plain cancel with no response: nothing.
        FirebaseAuth.getInstance().signOut();
        main = startMain();
        request = shadowOf(main).getNextStartedActivity();
        shadowOf(main).receiveResult(request, Activity.RESULT_CANCELED, null);
        idle();
        // No toast has been shown in this test so far, so any toast from the cancel would fail
        // this check.
        assertNull(ShadowToast.getLatestToast());
        assertFalse(main.isFinishing());

        // An error response (no e-mail typed): toast, and the app closes.
        main = signInOnScreen("");
        assertEquals(main.getString(R.string.toast_error_occurred), ShadowToast.getTextOfLatestToast());
        assertTrue(main.isFinishing());
    }

    @Test
    public void offlineStartShowsWarningThenContentWhenOnline() {
        signIn("Otto", true);
        setNetwork(false);
        MainActivity main = startMain();
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_internet_warning).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.main_frame_container).getVisibility());

        setNetwork(true);
        // EXTRA_NO_CONNECTIVITY is false and the shadow network is now connected, so the warning
        // should hide and the content and friends list appear.
        broadcast(main, new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false));
        assertEquals(View.GONE, main.findViewById(R.id.main_internet_warning).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_frame_container).getVisibility());
        assertNotNull(main.findViewById(R.id.friends_recyclerView));
    }

    @Test
    public void connectivityReceiverStates() {
        signIn("Otto", true);
        setNetwork(false);
        MainActivity main = startMain();
        // The broadcast says there is no connectivity: disconnected, no connected callback.
        broadcast(main, new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_internet_warning).getVisibility());
        // A broadcast with no extras is ignored, even with a network.
        setNetwork(true);
        broadcast(main, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_internet_warning).getVisibility());
        // A receiver given a disconnect callback calls it when the broadcast says there is no connectivity.
        setNetwork(false);
        // A one-element array lets the lambda set the flag, because captured locals must be
        // effectively final.
        boolean[] lost = {false};
        new ConnectivityReceiver().setOnDisconnectedCallback(() -> {
            lost[0] = true;
            // The callback is a Kotlin function type returning Unit, so the Java lambda must
            // return Unit.INSTANCE.
            return Unit.INSTANCE;
        }).onReceive(main, new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
        assertTrue(lost[0]);
    }

    @Test
    public void mainMenuSignOutAndEditAccount() {
        signIn("Mia", true);
        MainActivity main = startMain();
        main.onOptionsItemSelected(new RoboMenuItem(R.id.main_edit_account));
        // Fails unless the edit-account item started UserActivity.
        startNext(main, UserActivity.class);

        main.onOptionsItemSelected(new RoboMenuItem(R.id.main_sign_out));
        idle();
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        // After the sign-out item, there is no current user and the sign-in action is started
        // again.
        assertEquals("com.firebase.ui.auth.action.SIGN_IN", shadowOf(main).getNextStartedActivity().getAction());
    }
}
