/*
 * Gives every chained image-option call a GlideOptions result by calling the base RequestOptions
 * version and casting what it returns. Six base methods are overridden to forward to a typed twin:
 * clone and the optional center-crop, fit-center, center-inside, lock and autoClone calls. Each
 * twin in turn calls super, so calls made through a RequestOptions reference still run the typed
 * path. The remaining typed methods are called directly on this type. Chains work only while each
 * base call hands back a GlideOptions object.
 */
package com.norretix.seatodriver.glide;

import android.graphics.Bitmap;
import android.support.annotation.CheckResult;
import android.support.annotation.FloatRange;
import android.support.annotation.NonNull;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.RequestOptions;

/**
 * Request options whose calls all return this type, so they can be chained
 * without casting back from the base options class.
 */
public final class GlideOptions extends RequestOptions implements Cloneable {

    @CheckResult
    public final GlideOptions cloneOptions() {
        // The cast holds only while the base call returns a GlideOptions; any other RequestOptions
        // throws ClassCastException. Every typed method below relies on the same rule.
        return (GlideOptions) super.clone();
    }

    @CheckResult
    @NonNull
    public final GlideOptions optionalCenterCropOptions() {
        // Calls super rather than optionalCenterCrop(), because that name resolves to the override
        // below, which forwards back here; the two would recurse until the stack overflows. The
        // other typed twins that have overrides follow the same rule.
        return (GlideOptions) super.optionalCenterCrop();
    }

    @CheckResult
    @NonNull
    public final GlideOptions optionalFitCenterOptions() {
        return (GlideOptions) super.optionalFitCenter();
    }

    @CheckResult
    @NonNull
    public final GlideOptions optionalCenterInsideOptions() {
        return (GlideOptions) super.optionalCenterInside();
    }

    @NonNull
    public final GlideOptions lockOptions() {
        // lock() below forwards here, so this must reach the base through super as well; the same
        // holds for autoCloneOptions and cloneOptions.
        return (GlideOptions) super.lock();
    }

    @NonNull
    public final GlideOptions autoCloneOptions() {
        return (GlideOptions) super.autoClone();
    }

    // The overrides below route the base class's methods to the typed versions.

    @CheckResult
    @NonNull
    public final GlideOptions sizeMultiplier(@FloatRange(from = 0.0, to = 1.0) float sizeMultiplier) {
        // FloatRange from 0.0 to 1.0 is a lint check on callers; this method adds no run-time
        // range check before passing the value on.
        return (GlideOptions) super.sizeMultiplier(sizeMultiplier);
    }

    @CheckResult
    @NonNull
    public final GlideOptions override(int size) {
        // The single size is passed on unchanged; width and height can be set apart with the
        // two-argument form below.
        return (GlideOptions) super.override(size);
    }

    @CheckResult
    @NonNull
    public final GlideOptions override(int width, int height) {
        return (GlideOptions) super.override(width, height);
    }

    @CheckResult
    @NonNull
    public final GlideOptions priority(@NonNull Priority priority) {
        return (GlideOptions) super.priority(priority);
    }

    @CheckResult
    @NonNull
    public final GlideOptions apply(@NonNull RequestOptions options) {
        // The argument may be a plain RequestOptions; GlideRequests relies on this, applying plain
        // options onto a fresh GlideOptions to keep the typed class.
        return (GlideOptions) super.apply(options);
    }

    @CheckResult
    @NonNull
    public final GlideOptions format(@NonNull DecodeFormat format) {
        return (GlideOptions) super.format(format);
    }

    @CheckResult
    @NonNull
    public final <T> GlideOptions set(@NonNull Option<T> option, @NonNull T value) {
        // T ties the value to the option's declared type, so a mismatched value fails to compile.
        return (GlideOptions) super.set(option, value);
    }

    @CheckResult
    @NonNull
    public final GlideOptions transform(@NonNull Transformation<Bitmap> transformation) {
        return (GlideOptions) super.transform(transformation);
    }

    @CheckResult
    @NonNull
    public final GlideOptions downsample(@NonNull DownsampleStrategy downsampleStrategy) {
        return (GlideOptions) super.downsample(downsampleStrategy);
    }

    @CheckResult
    @NonNull
    public final GlideOptions signature(@NonNull Key signature) {
        return (GlideOptions) super.signature(signature);
    }

    @CheckResult
    @NonNull
    public final GlideOptions diskCacheStrategy(@NonNull DiskCacheStrategy diskCacheStrategy) {
        return (GlideOptions) super.diskCacheStrategy(diskCacheStrategy);
    }

    @CheckResult
    @NonNull
    public final GlideOptions decode(@NonNull Class<?> resourceClass) {
        return (GlideOptions) super.decode(resourceClass);
    }

    @CheckResult
    @NonNull
    public final GlideOptions skipMemoryCache(boolean skipMemoryCache) {
        return (GlideOptions) super.skipMemoryCache(skipMemoryCache);
    }

    @Override
    @CheckResult
    public GlideOptions clone() {
        // Routed to cloneOptions so clone() takes the typed path and returns this type.
        return cloneOptions();
    }

    @Override
    @CheckResult
    @NonNull
    public RequestOptions optionalCenterCrop() {
        // These five overrides are each routed to exactly one typed method; keep this pairing one
        // to one.
        return optionalCenterCropOptions();
    }

    @CheckResult
    @NonNull
    public final GlideOptions onlyRetrieveFromCache(boolean flag) {
        return (GlideOptions) super.onlyRetrieveFromCache(flag);
    }

    @Override
    @CheckResult
    @NonNull
    public RequestOptions optionalFitCenter() {
        // Declared as RequestOptions to match the base signature, yet the object returned is the
        // GlideOptions from the typed twin, so a cast back succeeds.
        return optionalFitCenterOptions();
    }

    @Override
    @CheckResult
    @NonNull
    public RequestOptions optionalCenterInside() {
        return optionalCenterInsideOptions();
    }

    @Override
    @NonNull
    public RequestOptions lock() {
        return lockOptions();
    }

    @Override
    @NonNull
    public RequestOptions autoClone() {
        return autoCloneOptions();
    }
}
