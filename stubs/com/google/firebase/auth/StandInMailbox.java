// Stand-in for the mailbox that Firebase Auth's verification mails reach (no such class in Firebase Auth): counts
// the mails and opens their link, for runs and tests; see README.
package com.google.firebase.auth;

import java.util.HashMap;
import java.util.Map;

public final class StandInMailbox {
    private static final Map<String, Integer> SENT = new HashMap<>();

    private StandInMailbox() {
    }

    static void deliverVerificationMail(String email) {
        SENT.put(email, sentVerificationMails(email) + 1);
    }

    /** How many verification mails were sent to this address. */
    public static int sentVerificationMails(String email) {
        Integer count = SENT.get(email);
        return count == null ? 0 : count;
    }

    /** Opens the verification link: marks the account with this e-mail verified (its users see it after reload()). */
    public static void openVerificationLink(String email) {
        FirebaseUser account = FirebaseAuth.findAccount(email);
        if (account == null) throw new IllegalArgumentException("No account with the e-mail " + email);
        account.emailVerified = true;
    }
}
