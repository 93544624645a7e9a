// Stand-in for FirebaseUI Auth's sign-in screen (no such class in FirebaseUI): an e-mail and a name are typed, and
// the account is created or signed in again in the stand-in FirebaseAuth; see README.
package com.firebase.ui.auth;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.FirebaseUserMetadata;
import com.google.firebase.firestore.FirebaseFirestore;

import java.util.HashMap;
import java.util.Map;

public class StandInSignInActivity extends Activity {
    /** The action of AuthUI's sign-in intent; the manifest declares this screen for it, with category DEFAULT. */
    static final String ACTION_SIGN_IN = "com.firebase.ui.auth.action.SIGN_IN";
    static final String EXTRA_THEME = "com.firebase.ui.auth.extra.THEME";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        int theme = getIntent().getIntExtra(EXTRA_THEME, 0);
        if (theme != 0) setTheme(theme);
        super.onCreate(savedInstanceState);

        final EditText email = new EditText(this);
        email.setHint("E-mail");
        email.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        final EditText name = new EditText(this);
        name.setHint("Name");
        Button signIn = new Button(this);
        signIn.setText("Sign in");
        signIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Any non-empty e-mail signs in with no password or provider check, unlike
                    // FirebaseUI's sign-in flow.
                    signIn(email.getText().toString(), name.getText().toString());
                    setResult(RESULT_OK, new IdpResponse(null).toIntent());
                } catch (IllegalArgumentException e) {
                    setResult(RESULT_CANCELED, new IdpResponse(e).toIntent());
                }
                finish();
            }
        });

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(email);
        layout.addView(name);
        layout.addView(signIn);
        setContentView(layout);
    }

    /**
     * Stand-in hook, what the screen's Sign in button does: signs in the account with this e-mail; a new e-mail
     * creates it, unverified, and writes its users/{uid} document (name, email, photoUrl) as the real server does.
     * Throws IllegalArgumentException for an empty e-mail.
     */
    public static FirebaseUser signIn(String email, String name) {
        String address = email == null ? "" : email.trim();
        if (address.isEmpty()) throw new IllegalArgumentException("An e-mail address is needed to sign in");
        FirebaseUser user = FirebaseAuth.getInstance().standInSignIn(address, name);
        FirebaseUserMetadata metadata = user.getMetadata();
        if (metadata.getCreationTimestamp() == metadata.getLastSignInTimestamp()) {
            Map<String, Object> fields = new HashMap<>();
            fields.put("name", user.getDisplayName());
            fields.put("email", user.getEmail());
            fields.put("photoUrl", null);
            FirebaseFirestore.getInstance().document("users/" + user.getUid()).set(fields);
        }
        return user;
    }
}
