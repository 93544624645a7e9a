/*
 * Helpers shared by the Robolectric tests. They create accounts through
 * StandInSignInActivity.signIn, read and write Firestore documents as another phone would, and
 * start activities the way Android does from the intents the app recorded. Asynchronous work only
 * completes when idle drains the main looper, so every helper that starts a task, write or
 * activity calls it before returning. openFriendScreen chains the others: a verified second
 * account, a friendship written in both directions, MainActivity, a tap on the first row, then the
 * FriendActivity that the tap asked for.
 */
package com.syvabex.driverprotection;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.firebase.ui.auth.StandInSignInActivity;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.StandInMailbox;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import org.robolectric.Robolectric;

import java.util.HashMap;
import java.util.Map;

/** Shared steps of the tests: accounts, the database as the friend's phone writes it, activities. */
final class TestSupport {
    /**
     * Never reset, so every address made in one run differs; the counter, not the name, makes each
     * address unique.
     */
    private static int accounts;

    private TestSupport() {
    }

    /** Runs what is posted to the main thread: Task listeners, snapshot listeners, fragment transactions. */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A new e-mail address, so that each test has its own accounts and documents. */
    static String newEmail(String name) {
        return name.toLowerCase().replace(' ', '.') + (++accounts) + "@example.com";
    }

    /** Signs a new account in through the stand-in sign-in screen's logic, verified unless asked otherwise. */
    static FirebaseUser signIn(String name, boolean verified) {
        String email = newEmail(name);
        StandInSignInActivity.signIn(email, name);
        if (verified) {
            StandInMailbox.openVerificationLink(email);
            // Reload fetches the user's state again after the link was opened. Idle lets that
            // reload finish before the current user is returned.
            FirebaseAuth.getInstance().getCurrentUser().reload();
            idle();
        }
        return FirebaseAuth.getInstance().getCurrentUser();
    }

    /** Writes a document with the given field/value pairs, as another phone would. */
    static void write(String path, Object... fieldsAndValues) {
        Map<String, Object> data = new HashMap<>();
        // Arguments are read two at a time. An odd count throws ArrayIndexOutOfBoundsException,
        // and a field name that is not a String throws ClassCastException. Null values such as
        // photoUrl are kept.
        for (int i = 0; i < fieldsAndValues.length; i += 2) data.put((String) fieldsAndValues[i], fieldsAndValues[i + 1]);
        FirebaseFirestore.getInstance().document(path).set(data);
        idle();
    }

    static DocumentSnapshot read(String path) {
        Task<DocumentSnapshot> task = FirebaseFirestore.getInstance().document(path).get();
        // Idle runs before getResult so the get task has completed.
        idle();
        return task.getResult();
    }

    /** Starts the launcher activity as Android does and lets it settle. */
    static MainActivity startMain() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    /** Starts the activity that {@code from} asked for last, with the Intent the app built. */
    static <T extends Activity> T startNext(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // getNextStartedActivity removes the intent it returns, so each start is checked once and
        // the next call sees the following one.
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected a start of " + type.getSimpleName() + ", got " + intent);
        }
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** Writes both sides of an authorized friendship, as the app's Add does once both have granted it. */
    static void befriend(FirebaseUser me, FirebaseUser friend) {
        write("users/" + me.getUid() + "/friends/" + friend.getUid(), "name", friend.getDisplayName(),
                "email", friend.getEmail(), "photoUrl", null, "authorize", true, "authorized", true);
        write("users/" + friend.getUid() + "/friends/" + me.getUid(), "name", me.getDisplayName(),
                "email", me.getEmail(), "photoUrl", null, "authorize", true, "authorized", true);
    }

    /** Taps the friends list's row at this position, as the user does. */
    static void tapRow(MainActivity main, int position) {
        RecyclerView list = main.findViewById(R.id.friends_recyclerView);
        // Measuring and laying out at 1080 by 1920 makes the list create its row views; before
        // layout there is no view holder to click.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    /**
     * Signs in a verified user whose only friend is {@code friend}, starts the app and opens the friend's screen from
     * the list, as the user does; the signed-in user stays signed in.
     */
    static FriendActivity openFriendScreen(FirebaseUser friend) {
        // This new account replaces friend as the current user.
        FirebaseUser me = signIn("Me", true);
        befriend(me, friend);
        MainActivity main = startMain();
        tapRow(main, 0);
        return startNext(main, FriendActivity.class);
    }
}
