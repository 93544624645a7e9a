/*
 * Glide request builder whose loading and option methods return this subclass, so chained calls
 * keep access to setPlaceholder, fitCenter, centerCrop and circleCrop. Each library override
 * forwards to a typed method that calls the superclass and casts the result. The placeholder and
 * shape helpers first bring the current options to AppRequestOptions through appOptions, then
 * store the changed options back in requestOptions and return this.
 */
package com.syvabex.driverprotection.utils;

import android.content.Context;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;

public class AppRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {
    /**
     * Package-private; AppRequestManager.asType creates these builders with its own Glide instance
     * and context.
     */
    AppRequestBuilder(Glide glide, RequestManager requestManager, Class<TranscodeType> cls, Context context) {
        super(glide, requestManager, cls, context);
    }

    // The library's builder methods forward to the typed ones below.
    @Override
    public RequestBuilder load(Uri uri) {
        return loadUri(uri);
    }

    @Override
    public RequestBuilder apply(RequestOptions options) {
        return applyRequestOptions(options);
    }

    @Override
    public RequestBuilder load(Object obj) {
        return loadObject(obj);
    }

    @Override
    public RequestBuilder load(String str) {
        return loadString(str);
    }

    @Override
    public RequestBuilder clone() {
        return cloneBuilder();
    }

    public AppRequestBuilder<TranscodeType> setPlaceholder(int i) {
        // Goes through appOptions, so options of another type are first copied into an
        // AppRequestOptions before the placeholder resource id is set.
        this.requestOptions = appOptions().placeholder(i);
        return this;
    }

    public AppRequestBuilder<TranscodeType> loadUri(Uri uri) {
        // The cast relies on super.load returning an AppRequestBuilder; any other builder type
        // makes it throw ClassCastException.
        return (AppRequestBuilder) super.load(uri);
    }

    public AppRequestBuilder<TranscodeType> applyRequestOptions(RequestOptions options) {
        return (AppRequestBuilder) super.apply(options);
    }

    public AppRequestBuilder<TranscodeType> loadObject(Object obj) {
        return (AppRequestBuilder) super.load(obj);
    }

    public AppRequestBuilder<TranscodeType> loadString(String str) {
        return (AppRequestBuilder) super.load(str);
    }

    /**
     * Converts the options the same way as setPlaceholder, then stores fitCenterOptions's result in
     * requestOptions.
     */
    public AppRequestBuilder<TranscodeType> fitCenter() {
        this.requestOptions = appOptions().fitCenterOptions();
        return this;
    }

    public AppRequestBuilder<TranscodeType> centerCrop() {
        this.requestOptions = appOptions().centerCropOptions();
        return this;
    }

    public AppRequestBuilder<TranscodeType> circleCrop() {
        this.requestOptions = appOptions().circleCropOptions();
        return this;
    }

    // Options of another type are first passed through applyOptions into a new AppRequestOptions;
    // each caller's result then replaces requestOptions.
    private AppRequestOptions appOptions() {
        // When the mutable options already are AppRequestOptions, the object getMutableOptions
        // returns is used directly.
        if (getMutableOptions() instanceof AppRequestOptions) {
            return (AppRequestOptions) getMutableOptions();
        }
        return new AppRequestOptions().applyOptions(this.requestOptions);
    }

    public AppRequestBuilder<TranscodeType> cloneBuilder() {
        // Copies through the superclass clone, and the cast keeps the chain typed.
        return (AppRequestBuilder) super.clone();
    }
}
