package com.syvabex.driverprotection.utils;

import java.util.Date;

/**
 * Holds the values exactly as given. The constructor checks nothing, so a null path or date, a
 * start after the end, or an unknown action code passes through unchanged.
 */
public final class TimeWindow {
    private final boolean enabled;
    private final String path;
    private final Date startTime;
    private final int startAction;
    private final Date endTime;
    private final int endAction;

    public TimeWindow(boolean enabled, String path, Date startTime, int startAction, Date endTime, int endAction) {
        this.enabled = enabled;
        this.path = path;
        this.startTime = startTime;
        this.startAction = startAction;
        this.endTime = endTime;
        this.endAction = endAction;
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

    public final int getStartAction() {
        return this.startAction;
    }

    public final Date getEndTime() {
        return this.endTime;
    }

    public final int getEndAction() {
        return this.endAction;
    }
}
