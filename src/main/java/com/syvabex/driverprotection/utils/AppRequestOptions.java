package com.syvabex.driverprotection.utils;

import android.graphics.Bitmap;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.RequestOptions;

/**
 * RequestOptions subclass whose methods return AppRequestOptions, so chained calls keep this type.
 */
public final class AppRequestOptions extends RequestOptions implements Cloneable {
    /**
     * Each typed method must call the superclass method. The overrides below call these typed
     * methods, so calling the overridden one here would recurse forever.
     */
    public final AppRequestOptions copyOptions() {
        return (AppRequestOptions) super.a();
    }

    public final AppRequestOptions autoCloneOptions() {
        return (AppRequestOptions) super.d();
    }

    public final AppRequestOptions lockOptions() {
        return (AppRequestOptions) super.e();
    }

    public final AppRequestOptions copyLocked() {
        return (AppRequestOptions) super.f();
    }

    public final AppRequestOptions copyUnlocked() {
        return (AppRequestOptions) super.g();
    }

    public final AppRequestOptions copyLockedAuto() {
        return (AppRequestOptions) super.h();
    }

    public final AppRequestOptions copyUnlockedAuto() {
        return (AppRequestOptions) super.i();
    }

    public final AppRequestOptions sizeMultiplier(float f) {
        return (AppRequestOptions) super.a(f);
    }

    public final AppRequestOptions placeholder(int i) {
        return (AppRequestOptions) super.a(i);
    }

    public final AppRequestOptions override(int i, int i2) {
        return (AppRequestOptions) super.a(i, i2);
    }

    public final AppRequestOptions applyOptions(RequestOptions options) {
        return (AppRequestOptions) super.a(options);
    }

    public final AppRequestOptions priority(Priority priority) {
        return (AppRequestOptions) super.a(priority);
    }

    public final AppRequestOptions diskCacheStrategy(DownsampleStrategy strategy) {
        return (AppRequestOptions) super.a(strategy);
    }

    /**
     * The generic signature ties the value type to the option. The raw override below forwards any
     * pair unchecked.
     */
    public final <T> AppRequestOptions setOption(Option<T> option, T value) {
        return (AppRequestOptions) super.a(option, value);
    }

    public final AppRequestOptions transform(Transformation<Bitmap> transformation) {
        return (AppRequestOptions) super.a(transformation);
    }

    public final AppRequestOptions downsample(DiskCacheStrategy strategy) {
        return (AppRequestOptions) super.b(strategy);
    }

    public final AppRequestOptions encodeFormat(com.bumptech.glide.load.g key) {
        return (AppRequestOptions) super.b(key);
    }

    public final AppRequestOptions decodeType(Class<?> cls) {
        return (AppRequestOptions) super.b(cls);
    }

    public final AppRequestOptions skipMemoryCache(boolean z) {
        return (AppRequestOptions) super.a(z);
    }

    public final AppRequestOptions onlyRetrieveFromCache(boolean z) {
        return (AppRequestOptions) super.b(z);
    }

    /**
     * A clone goes through copyOptions, so it is whatever super.a() returns, cast to this type.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return copyOptions();
    }

    // The library's option methods forward to the typed ones above.
    @Override
    public RequestOptions a() {
        return copyOptions();
    }

    @Override
    public RequestOptions a(float f) {
        return sizeMultiplier(f);
    }

    @Override
    public RequestOptions a(int i) {
        return placeholder(i);
    }

    @Override
    public RequestOptions a(int i, int i2) {
        return override(i, i2);
    }

    @Override
    public RequestOptions a(RequestOptions options) {
        return applyOptions(options);
    }

    @Override
    public RequestOptions a(Priority priority) {
        return priority(priority);
    }

    @Override
    public RequestOptions a(DownsampleStrategy strategy) {
        return diskCacheStrategy(strategy);
    }

    @Override
    public RequestOptions a(Option option, Object value) {
        return setOption(option, value);
    }

    @Override
    public RequestOptions a(Transformation transformation) {
        return transform(transformation);
    }

    @Override
    public RequestOptions a(boolean z) {
        return skipMemoryCache(z);
    }

    @Override
    public RequestOptions b(DiskCacheStrategy strategy) {
        return downsample(strategy);
    }

    @Override
    public RequestOptions b(com.bumptech.glide.load.g key) {
        return encodeFormat(key);
    }

    @Override
    public RequestOptions b(Class cls) {
        return decodeType(cls);
    }

    @Override
    public RequestOptions b(boolean z) {
        return onlyRetrieveFromCache(z);
    }

    @Override
    public RequestOptions d() {
        return autoCloneOptions();
    }

    @Override
    public RequestOptions e() {
        return lockOptions();
    }

    @Override
    public RequestOptions f() {
        return copyLocked();
    }

    @Override
    public RequestOptions g() {
        return copyUnlocked();
    }

    @Override
    public RequestOptions h() {
        return copyLockedAuto();
    }

    @Override
    public RequestOptions i() {
        return copyUnlockedAuto();
    }
}
