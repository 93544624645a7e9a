// Stand-in for Firebase Auth's FirebaseAuth: a sign-in service whose accounts are kept in memory; see README.
package com.google.firebase.auth;

import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    /** The service's accounts by uid. The signed-in user is a copy of its account, refreshed by FirebaseUser.reload(). */
    static final Map<String, FirebaseUser> ACCOUNTS = new LinkedHashMap<>();
    private static final String UID_CHARACTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final Random RANDOM = new SecureRandom();
    /**
     * Held only in memory, so a new process starts signed out, unlike Firebase Auth, which keeps
     * the signed-in user across restarts.
     */
    private FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public void signOut() {
        currentUser = null;
    }

    /**
     * Stand-in hook behind the stand-in sign-in screen (com.firebase.ui.auth.StandInSignInActivity.signIn): signs in
     * the account with this e-mail, first creating it, unverified, when there is none.
     */
    public FirebaseUser standInSignIn(String email, String displayName) {
        FirebaseUser account = findAccount(email);
        long now = System.currentTimeMillis();
        if (account == null) {
            StringBuilder uid = new StringBuilder();
            while (uid.length() < 28) uid.append(UID_CHARACTERS.charAt(RANDOM.nextInt(UID_CHARACTERS.length())));
            account = new FirebaseUser(uid.toString());
            account.email = email;
            account.displayName = displayName;
            account.metadata = new FirebaseUserMetadata(now, now);
            ACCOUNTS.put(account.uid, account);
        } else {
            long created = account.metadata.getCreationTimestamp();
            account.metadata = new FirebaseUserMetadata(created, Math.max(now, created + 1));
        }
        currentUser = new FirebaseUser(account.uid);
        currentUser.copyFrom(account);
        return currentUser;
    }

    static FirebaseUser findAccount(String email) {
        for (FirebaseUser account : ACCOUNTS.values()) {
            if (account.email.equals(email)) return account;
        }
        return null;
    }
}
