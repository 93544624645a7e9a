package com.syvabex.driverprotection.utils;

import kotlin.jvm.internal.DefaultConstructorMarker;

import java.util.Date;

/**
 * Profile fields of one user, including creation, update and expiry dates.
 */
public final class UserRecord {
    public static final Companion Companion = new Companion(null);
    private String avatarUrl;
    private Date createdAt;
    private Date expiresAt;
    /**
     * The id is the only field fixed at construction. All other fields start null until set.
     */
    private final String id;
    private String nickname;
    private String phone;
    private Date updatedAt;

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

    public final Date getCreatedAt() {
        return this.createdAt;
    }

    public final void setAvatarUrl(String str) {
        this.avatarUrl = str;
    }

    public final void setCreatedAt(Date date) {
        this.createdAt = date;
    }

    public final Date getUpdatedAt() {
        return this.updatedAt;
    }

    public final void setPhone(String str) {
        this.phone = str;
    }

    public final void setUpdatedAt(Date date) {
        this.updatedAt = date;
    }

    public final Date getExpiresAt() {
        return this.expiresAt;
    }

    public final void setNickname(String str) {
        this.nickname = str;
    }

    public final void setExpiresAt(Date date) {
        this.expiresAt = date;
    }

    public final String getAvatarUrl() {
        return this.avatarUrl;
    }

    public final String getPhone() {
        return this.phone;
    }

    public final String getNickname() {
        return this.nickname;
    }
}
