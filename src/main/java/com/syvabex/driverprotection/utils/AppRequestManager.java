/*
 * Glide request manager that hands out AppRequestBuilder instances and keeps its options as
 * AppRequestOptions. The library's load and as calls forward to typed methods, and asType builds
 * the actual AppRequestBuilder. setRequestOptions wraps any plain RequestOptions before storing
 * it.
 */
package com.syvabex.driverprotection.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

public class AppRequestManager extends RequestManager {
    public AppRequestManager(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    // The library's request methods forward to the typed ones below.
    @Override
    public RequestBuilder load(Uri uri) {
        return loadUri(uri);
    }

    @Override
    public RequestBuilder as(Class cls) {
        return asType(cls);
    }

    @Override
    public RequestBuilder load(String str) {
        return loadString(str);
    }

    // Options are always kept as AppRequestOptions.
    @Override
    protected void setRequestOptions(RequestOptions options) {
        if (!(options instanceof AppRequestOptions)) {
            // A plain RequestOptions is merged into a fresh AppRequestOptions through
            // applyOptions, so later casts to AppRequestOptions succeed.
            options = new AppRequestOptions().applyOptions(options);
        }
        super.setRequestOptions(options);
    }

    public AppRequestBuilder<Drawable> loadUri(Uri uri) {
        // The cast requires the builder from super.load to be an AppRequestBuilder; otherwise it
        // throws ClassCastException.
        return (AppRequestBuilder) super.load(uri);
    }

    public AppRequestBuilder<Drawable> loadString(String str) {
        return (AppRequestBuilder) super.load(str);
    }

    public <ResourceType> AppRequestBuilder<ResourceType> asType(Class<ResourceType> cls) {
        // Each call makes a new builder typed by cls and bound to this manager's Glide instance
        // and context.
        return new AppRequestBuilder<>(this.glide, this, cls, this.context);
    }

    @Override
    public AppRequestBuilder<Bitmap> asBitmap() {
        return (AppRequestBuilder) super.asBitmap();
    }

    @Override
    public AppRequestBuilder<Drawable> asDrawable() {
        return (AppRequestBuilder) super.asDrawable();
    }
}
