/*
 * RequestOptions subclass whose option methods return AppRequestOptions, so chains stay typed for
 * AppRequestBuilder and AppRequestManager. Each typed method calls the matching superclass method
 * and casts its result. The library-facing overrides at the bottom forward to the typed methods,
 * so callers holding a plain RequestOptions reference run the same code.
 * AppRequestBuilder.appOptions and AppRequestManager.setRequestOptions create instances by folding
 * other options into a new one with applyOptions.
 */
package com.syvabex.driverprotection.utils;

import android.graphics.Bitmap;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.RequestOptions;

public final class AppRequestOptions extends RequestOptions implements Cloneable {
    public final AppRequestOptions copyOptions() {
        // Every cast in this class throws ClassCastException if the superclass hands back some
        // other RequestOptions type.
        return (AppRequestOptions) super.clone();
    }

    public final AppRequestOptions autoCloneOptions() {
        return (AppRequestOptions) super.autoClone();
    }

    public final AppRequestOptions lockOptions() {
        return (AppRequestOptions) super.lock();
    }

    public final AppRequestOptions centerInsideOptions() {
        return (AppRequestOptions) super.centerInside();
    }

    public final AppRequestOptions fitCenterOptions() {
        // AppRequestBuilder.fitCenter calls this directly; centerCropOptions and circleCropOptions
        // are used the same way by centerCrop and circleCrop.
        return (AppRequestOptions) super.fitCenter();
    }

    public final AppRequestOptions centerCropOptions() {
        return (AppRequestOptions) super.centerCrop();
    }

    public final AppRequestOptions circleCropOptions() {
        return (AppRequestOptions) super.circleCrop();
    }

    public final AppRequestOptions sizeMultiplier(float f) {
        return (AppRequestOptions) super.sizeMultiplier(f);
    }

    public final AppRequestOptions placeholder(int i) {
        return (AppRequestOptions) super.placeholder(i);
    }

    public final AppRequestOptions override(int i, int i2) {
        // Width comes first, then height, as the superclass takes them.
        return (AppRequestOptions) super.override(i, i2);
    }

    public final AppRequestOptions applyOptions(RequestOptions options) {
        // Merges options into this object; appOptions and setRequestOptions call it on a fresh
        // instance to convert plain options.
        return (AppRequestOptions) super.apply(options);
    }

    public final AppRequestOptions priority(Priority priority) {
        return (AppRequestOptions) super.priority(priority);
    }

    public final AppRequestOptions downsampleOptions(DownsampleStrategy strategy) {
        return (AppRequestOptions) super.downsample(strategy);
    }

    public final <T> AppRequestOptions setOption(Option<T> option, T value) {
        // Generic, so value must match the option's type; the raw override below passes its
        // arguments through without that check.
        return (AppRequestOptions) super.set(option, value);
    }

    public final AppRequestOptions transform(Transformation<Bitmap> transformation) {
        return (AppRequestOptions) super.transform(transformation);
    }

    public final AppRequestOptions diskCacheStrategyOptions(DiskCacheStrategy strategy) {
        return (AppRequestOptions) super.diskCacheStrategy(strategy);
    }

    public final AppRequestOptions signatureOptions(com.bumptech.glide.load.Key key) {
        return (AppRequestOptions) super.signature(key);
    }

    public final AppRequestOptions decodeOptions(Class<?> cls) {
        return (AppRequestOptions) super.decode(cls);
    }

    public final AppRequestOptions skipMemoryCache(boolean z) {
        return (AppRequestOptions) super.skipMemoryCache(z);
    }

    public final AppRequestOptions onlyRetrieveFromCache(boolean z) {
        return (AppRequestOptions) super.onlyRetrieveFromCache(z);
    }

    // The library's option methods forward to the typed ones above.
    /**
     * A clone goes through copyOptions, so it is whatever super.clone() returns, cast to this type.
     */
    @Override
    public RequestOptions clone() {
        return copyOptions();
    }

    @Override
    public RequestOptions apply(RequestOptions options) {
        return applyOptions(options);
    }

    @Override
    public RequestOptions downsample(DownsampleStrategy strategy) {
        return downsampleOptions(strategy);
    }

    @Override
    public RequestOptions set(Option option, Object value) {
        // Raw types let this override match the library signature; the value type is not checked
        // at this point.
        return setOption(option, value);
    }

    @Override
    public RequestOptions diskCacheStrategy(DiskCacheStrategy strategy) {
        return diskCacheStrategyOptions(strategy);
    }

    @Override
    public RequestOptions signature(com.bumptech.glide.load.Key key) {
        return signatureOptions(key);
    }

    @Override
    public RequestOptions decode(Class cls) {
        // The raw Class parameter matches the library signature and reaches decodeOptions as
        // Class<?>.
        return decodeOptions(cls);
    }

    @Override
    public RequestOptions autoClone() {
        return autoCloneOptions();
    }

    @Override
    public RequestOptions lock() {
        return lockOptions();
    }

    @Override
    public RequestOptions centerInside() {
        return centerInsideOptions();
    }

    @Override
    public RequestOptions fitCenter() {
        return fitCenterOptions();
    }

    @Override
    public RequestOptions centerCrop() {
        return centerCropOptions();
    }

    @Override
    public RequestOptions circleCrop() {
        return circleCropOptions();
    }
}
