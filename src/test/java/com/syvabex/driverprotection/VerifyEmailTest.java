/*
 * Robolectric tests of the screen an unverified account is sent to. It shows the address, Refresh
 * moves on to MainActivity once the link was opened, Change signs out, and Resend mails again only
 * after ten minutes. The send time lives in the last_values preferences under
 * last_email_resend_time, and the tests rewrite it to put the last send 9 or 11 minutes back.
 * resend reports the text of the dialog that follows each tap.
 */
package com.syvabex.driverprotection;

import static com.syvabex.driverprotection.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.StandInMailbox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class VerifyEmailTest {
    private static final String SIGN_IN = "com.firebase.ui.auth.action.SIGN_IN";

    private static String resend(VerifyEmailActivity screen) {
        screen.findViewById(R.id.refreshButton).performClick();
        idle();
        screen.findViewById(R.id.resendButton).performClick();
        idle();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        // No dialog after the tap means no outcome was reported, as happens when the send fails.
        if (dialog == null) return null;
        String text = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        dialog.dismiss();
        // Clears the latest dialog so that a later call cannot return this one's text when no new
        // dialog appears.
        ShadowDialog.reset();
        return text;
    }

    @Test
    public void showsAddressRefreshOpensMainChangeAccountSignsOut() {
        FirebaseUser user = signIn("Vera", false);
        // An unverified account makes MainActivity start this screen; startNext fails otherwise.
        VerifyEmailActivity screen = startNext(startMain(), VerifyEmailActivity.class);
        assertTrue(((TextView) screen.findViewById(R.id.emailSentTextView)).getText().toString().contains(user.getEmail()));

        StandInMailbox.openVerificationLink(user.getEmail());
        screen.findViewById(R.id.refreshButton).performClick();
        idle();
        assertNotNull(startNext(screen, MainActivity.class).findViewById(R.id.friends_recyclerView));

        screen.findViewById(R.id.changeButton).performClick();
        idle();
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals(SIGN_IN, shadowOf(startNext(screen, MainActivity.class)).getNextStartedActivity().getAction());
    }

    @Test
    public void resendAtMostOncePerTenMinutes() {
        FirebaseUser user = signIn("Rex", false);
        VerifyEmailActivity screen = startNext(startMain(), VerifyEmailActivity.class);
        SharedPreferences prefs = screen.getSharedPreferences("last_values", Context.MODE_PRIVATE);
        String sent = screen.getString(R.string.verify_dialog_email_sent);
        String notSent = screen.getString(R.string.verify_dialog_email_not_sent);

        // Nothing sent yet: sent, and the time kept; again at once: refused.
        assertEquals(sent, resend(screen));
        assertEquals(1, StandInMailbox.sentVerificationMails(user.getEmail()));
        assertEquals(notSent, resend(screen));
        assertEquals(1, StandInMailbox.sentVerificationMails(user.getEmail()));

        // The stored send time rules: 9 minutes ago refused, 11 minutes ago sent.
        prefs.edit().putLong("last_email_resend_time", System.currentTimeMillis() - 540000).apply();
        assertEquals(notSent, resend(screen));
        prefs.edit().putLong("last_email_resend_time", System.currentTimeMillis() - 660000).apply();
        assertEquals(sent, resend(screen));
        assertEquals(2, StandInMailbox.sentVerificationMails(user.getEmail()));

        // A failed send does not start the wait.
        prefs.edit().putLong("last_email_resend_time", 1000).apply();
        // A stored time of 1000 ms leaves the wait long over, and deleting the user makes the send
        // itself fail. The stored 1000 then shows that a failed send writes no time.
        user.delete();
        idle();
        assertNull(resend(screen));
        assertEquals(1000, prefs.getLong("last_email_resend_time", 0));
    }
}
