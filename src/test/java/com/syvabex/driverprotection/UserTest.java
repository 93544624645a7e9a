/*
 * Robolectric tests of the account screen, opened from MainActivity's edit-account menu item. The
 * first test checks the shown name and e-mail, saving a name that is trimmed with inner runs of
 * spaces collapsed, and deleting the account after the confirm dialog. The second checks that Back
 * asks to save only when the tidied name differs from the stored one.
 */
package com.syvabex.driverprotection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UserTest {
    private static UserActivity openAccount(MainActivity main) {
        main.onOptionsItemSelected(new RoboMenuItem(R.id.main_edit_account));
        // Fails unless the menu item started UserActivity. The same main can be reused, because
        // each call consumes the start it checks.
        return TestSupport.startNext(main, UserActivity.class);
    }

    private static TextView name(UserActivity screen) {
        return screen.findViewById(R.id.user_name_edittext);
    }

    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
    }

    @Test
    public void accountShowsSavesNameAndDeletes() {
        FirebaseUser me = TestSupport.signIn("Ann", true);
        UserActivity screen = openAccount(TestSupport.startMain());
        assertEquals("Ann", name(screen).getText().toString());
        assertEquals(me.getEmail(), ((TextView) screen.findViewById(R.id.user_email_value)).getText().toString());

        name(screen).setText("  Ann   Lee ");
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        TestSupport.idle();
        // "  Ann   Lee " is stored as "Ann Lee", both in the users document and in the auth
        // profile, and saving leaves the screen open.
        assertEquals("Ann Lee", TestSupport.read("users/" + me.getUid()).getString("name"));
        assertEquals("Ann Lee", FirebaseAuth.getInstance().getCurrentUser().getDisplayName());
        assertFalse(screen.isFinishing());

        screen.findViewById(R.id.user_delete_button).performClick();
        confirm();
        assertEquals("Account deleted", ShadowToast.getTextOfLatestToast());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void backAsksToSaveOnlyATidiedChangedName() {
        FirebaseUser me = TestSupport.signIn("Ann", true);
        MainActivity main = TestSupport.startMain();
        UserActivity screen = openAccount(main);
        name(screen).setText(" Ann  Lee");
        screen.onBackPressed();
        confirm();
        assertEquals("Ann Lee", TestSupport.read("users/" + me.getUid()).getString("name"));
        assertTrue(screen.isFinishing());

        screen = openAccount(main);
        name(screen).setText("Ann   Lee  ");
        // "Ann   Lee  " tidies to the saved "Ann Lee", so Back must show no new dialog and simply
        // close.
        int dialogs = ShadowDialog.getShownDialogs().size();
        screen.onBackPressed();
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        assertTrue(screen.isFinishing());
    }
}
