/*
 * Mutable holder built around a fixed id, with every other field null until its setter runs. It
 * does not check the values or the order of the three times.
 */
package com.syvabex.driverprotection.utils;

import kotlin.jvm.internal.DefaultConstructorMarker;

import java.util.Date;

/**
 * One history document: its mode, its start, pickup and end times and its two encoded paths.
 */
public final class UserRecord {
    /**
     * The companion declares nothing beyond its constructors.
     */
    public static final Companion Companion = new Companion(null);
    /**
     * The path strings are stored as given, without decoding.
     */
    private String onholdPath;
    /**
     * Each Date is stored as given, so the record holds the caller's instance, and later changes
     * to that Date show here.
     */
    private Date startTime;
    private Date endTime;
    /**
     * Final and set once by the constructor; no setter changes it.
     */
    private final String id;
    private String mode;
    private String ontripPath;
    private Date pickupTime;

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }

    public UserRecord(String id) {
        this.id = id;
    }

    public final Date getStartTime() {
        return this.startTime;
    }

    public final void setOnholdPath(String onholdPath) {
        this.onholdPath = onholdPath;
    }

    public final void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public final Date getPickupTime() {
        return this.pickupTime;
    }

    public final void setOntripPath(String ontripPath) {
        this.ontripPath = ontripPath;
    }

    public final void setPickupTime(Date pickupTime) {
        this.pickupTime = pickupTime;
    }

    public final Date getEndTime() {
        return this.endTime;
    }

    public final void setMode(String mode) {
        this.mode = mode;
    }

    public final void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public final String getOnholdPath() {
        return this.onholdPath;
    }

    public final String getOntripPath() {
        return this.ontripPath;
    }

    public final String getMode() {
        return this.mode;
    }
}
