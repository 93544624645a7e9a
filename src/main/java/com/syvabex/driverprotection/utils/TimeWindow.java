package com.syvabex.driverprotection.utils;

import java.util.Date;

/**
 * Holds the values exactly as given. The constructor checks nothing, so a null path or date, a
 * start after the end, or a count above the limit passes through unchanged.
 */
public final class TimeWindow {
    private final boolean enabled;
    private final String path;
    private final Date startTime;
    private final int count;
    private final Date endTime;
    private final int limit;

    public TimeWindow(boolean enabled, String path, Date startTime, int count, Date endTime, int limit) {
        this.enabled = enabled;
        this.path = path;
        this.startTime = startTime;
        this.count = count;
        this.endTime = endTime;
        this.limit = limit;
    }

    public final boolean isEnabled() {
        return this.enabled;
    }

    public final String getPath() {
        return this.path;
    }

    public final Date getStartTime() {
        return this.startTime;
    }

    public final int getCount() {
        return this.count;
    }

    public final Date getEndTime() {
        return this.endTime;
    }

    public final int getLimit() {
        return this.limit;
    }
}
