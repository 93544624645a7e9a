// Stand-in for FirebaseUI Auth's AuthUI: builds the intent of the stand-in sign-in screen (StandInSignInActivity)
// and signs out of the stand-in FirebaseAuth; see README.
package com.firebase.ui.auth;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.auth.FirebaseAuth;

import java.util.List;

public class AuthUI {
    private static final AuthUI INSTANCE = new AuthUI();

    private AuthUI() {
    }

    public static AuthUI getInstance() {
        return INSTANCE;
    }

    /**
     * Returns an already completed task, unlike FirebaseUI, whose sign-out task completes later,
     * after the providers sign out too.
     */
    public Task<Void> signOut(Context context) {
        FirebaseAuth.getInstance().signOut();
        return Tasks.forResult(null);
    }

    public SignInIntentBuilder createSignInIntentBuilder() {
        return new SignInIntentBuilder();
    }

    /** A sign-in provider. The stand-in screen has a single e-mail form, whichever providers are asked for. */
    public static class IdpConfig {
        private IdpConfig() {
        }

        public static class EmailBuilder {
            public IdpConfig build() {
                return new IdpConfig();
            }
        }

        public static class GoogleBuilder {
            public IdpConfig build() {
                return new IdpConfig();
            }
        }
    }

    /** Only the theme reaches the stand-in screen; the other choices are accepted and have no effect there. */
    public class SignInIntentBuilder {
        private int theme;

        private SignInIntentBuilder() {
        }

        public SignInIntentBuilder setAvailableProviders(List<IdpConfig> providers) {
            return this;
        }

        public SignInIntentBuilder setLogo(int logo) {
            return this;
        }

        public SignInIntentBuilder setTheme(int theme) {
            this.theme = theme;
            return this;
        }

        public SignInIntentBuilder setTosAndPrivacyPolicyUrls(String termsOfServiceUrl, String privacyPolicyUrl) {
            return this;
        }

        public SignInIntentBuilder setIsSmartLockEnabled(boolean enableCredentials, boolean enableHints) {
            return this;
        }

        public Intent build() {
            // Implicit, by action; FirebaseUI's builder targets its own activity explicitly.
            Intent intent = new Intent(StandInSignInActivity.ACTION_SIGN_IN);
            if (theme != 0) intent.putExtra(StandInSignInActivity.EXTRA_THEME, theme);
            return intent;
        }
    }
}
