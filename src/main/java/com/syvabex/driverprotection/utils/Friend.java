/*
 * Serializable friend record holding an id, name, email, photo URL and an online flag, which
 * FriendsAdapter and FriendViewHolder display.
 */
package com.syvabex.driverprotection.utils;

import java.io.Serializable;

public final class Friend implements Serializable {
    private String email;
    private String id;
    private String name;
    /**
     * Boxed, so it can be null; FriendsAdapter treats null like false through Boolean.TRUE.equals.
     */
    private Boolean online;
    private String photoUrl;

    public Friend() {
        // Starts with an empty id and null in every other field.
        this("", null, null, null, null);
    }

    public Friend(String id, String name, String email, String photoUrl, Boolean online) {
        this.id = id;
        this.name = name;
        this.email = email;
        this.photoUrl = photoUrl;
        this.online = online;
    }

    /**
     * Returns a new copy carrying the given id and leaves this object unchanged.
     */
    public final Friend withId(String id) {
        return new Friend(id, this.name, this.email, this.photoUrl, this.online);
    }

    public final String getId() {
        return this.id;
    }

    public final String getName() {
        return this.name;
    }

    public final void setId(String str) {
        this.id = str;
    }

    public final String getEmail() {
        return this.email;
    }

    public final void setName(String str) {
        this.name = str;
    }

    public final String getPhotoUrl() {
        return this.photoUrl;
    }

    public final void setEmail(String str) {
        this.email = str;
    }

    public final Boolean getOnline() {
        return this.online;
    }

    public final void setPhotoUrl(String str) {
        this.photoUrl = str;
    }
}
