// Stand-in for Firebase Auth's FirebaseUser: a signed-in user's cached copy of an account kept in memory by the
// stand-in FirebaseAuth (which keeps its accounts as objects of this class too); see README.
package com.google.firebase.auth;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseUser {
    final String uid;
    String email;
    String displayName;
    boolean emailVerified;
    FirebaseUserMetadata metadata;

    FirebaseUser(String uid) {
        this.uid = uid;
    }

    void copyFrom(FirebaseUser account) {
        email = account.email;
        displayName = account.displayName;
        emailVerified = account.emailVerified;
        metadata = account.metadata;
    }

    public String getUid() {
        return uid;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    /** E-mail accounts here have no photo. */
    public Uri getPhotoUrl() {
        return null;
    }

    /** The cached state: reload() refreshes it. */
    public boolean isEmailVerified() {
        return emailVerified;
    }

    public FirebaseUserMetadata getMetadata() {
        return metadata;
    }

    public Task<Void> sendEmailVerification() {
        FirebaseUser account = FirebaseAuth.ACCOUNTS.get(uid);
        if (account == null) return noAccount();
        StandInMailbox.deliverVerificationMail(account.email);
        // The task is already complete; Firebase Auth's completes only after the server answers.
        return Tasks.forResult(null);
    }

    public Task<Void> reload() {
        FirebaseUser account = FirebaseAuth.ACCOUNTS.get(uid);
        if (account == null) return noAccount();
        copyFrom(account);
        return Tasks.forResult(null);
    }

    public Task<Void> updateProfile(UserProfileChangeRequest request) {
        FirebaseUser account = FirebaseAuth.ACCOUNTS.get(uid);
        if (account == null) return noAccount();
        account.displayName = request.displayName;
        displayName = request.displayName;
        return Tasks.forResult(null);
    }

    /** Removes the account and, when it is signed in, signs it out. */
    public Task<Void> delete() {
        // Never asks for a recent sign-in; Firebase Auth fails with
        // FirebaseAuthRecentLoginRequiredException when the last sign-in is too old.
        if (FirebaseAuth.ACCOUNTS.remove(uid) == null) return noAccount();
        FirebaseUser current = FirebaseAuth.getInstance().getCurrentUser();
        if (current != null && current.uid.equals(uid)) FirebaseAuth.getInstance().signOut();
        return Tasks.forResult(null);
    }

    private Task<Void> noAccount() {
        // Fails with IllegalStateException where Firebase Auth gives
        // FirebaseAuthInvalidUserException.
        return Tasks.forException(new IllegalStateException("The account " + uid + " no longer exists"));
    }
}
