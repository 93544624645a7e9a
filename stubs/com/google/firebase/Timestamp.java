// Stand-in for Firebase's Timestamp: a point in time (milliseconds) kept in the stand-in database; see README.
package com.google.firebase;

import java.util.Date;

public final class Timestamp {
    private final long millis;

    public Timestamp(Date date) {
        millis = date.getTime();
    }

    public static Timestamp now() {
        return new Timestamp(new Date());
    }

    public Date toDate() {
        return new Date(millis);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Timestamp && ((Timestamp) other).millis == millis;
    }

    @Override
    public int hashCode() {
        return Long.valueOf(millis).hashCode();
    }
}
