// Stand-in for Firebase's Timestamp, which no registry here serves: a point in time in seconds and nanoseconds.
package com.google.firebase;

import java.time.Instant;
import java.util.Date;

/**
 * Unlike Firebase's, this has no equals or hashCode, so two equal times are not equal objects.
 */
public final class Timestamp implements Comparable<Timestamp> {
    private final long seconds;
    private final int nanoseconds;

    public Timestamp(Date date) {
        this(date.toInstant());
    }

    private Timestamp(Instant instant) {
        seconds = instant.getEpochSecond();
        nanoseconds = instant.getNano();
    }

    public static Timestamp now() {
        return new Timestamp(Instant.now());
    }

    public Date toDate() {
        return Date.from(Instant.ofEpochSecond(seconds, nanoseconds));
    }

    @Override
    public int compareTo(Timestamp other) {
        return seconds != other.seconds ? Long.compare(seconds, other.seconds) : Integer.compare(nanoseconds, other.nanoseconds);
    }
}
