// Stand-in for FirebaseUI Auth's IdpResponse: the outcome that the stand-in sign-in screen returns in its result
// intent; see README.
package com.firebase.ui.auth;

import android.content.Intent;

import java.io.Serializable;

/**
 * Serializable here; FirebaseUI's IdpResponse is Parcelable.
 */
public class IdpResponse implements Serializable {
    private static final String EXTRA_RESPONSE = "com.firebase.ui.auth.extra.IDP_RESPONSE";
    private final Exception error;

    IdpResponse(Exception error) {
        this.error = error;
    }

    /** Null when the intent is null or carries no response (the screen was left with Back). */
    public static IdpResponse fromResultIntent(Intent data) {
        return data == null ? null : (IdpResponse) data.getSerializableExtra(EXTRA_RESPONSE);
    }

    public Exception getError() {
        return error;
    }

    Intent toIntent() {
        return new Intent().putExtra(EXTRA_RESPONSE, this);
    }
}
