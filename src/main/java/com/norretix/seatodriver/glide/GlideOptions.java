package com.norretix.seatodriver.glide;

import android.graphics.Bitmap;
import android.support.annotation.CheckResult;
import android.support.annotation.FloatRange;
import android.support.annotation.NonNull;

import com.bumptech.glide.Priority;
import com.bumptech.glide.d.g;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.d;
import com.bumptech.glide.load.engine.i;
import com.bumptech.glide.load.h;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;

/**
 * Request options whose calls all return this type, so they can be chained
 * without casting back from the base options class.
 */
public final class GlideOptions extends g implements Cloneable {

    @CheckResult
    public final GlideOptions cloneOptions() {
        // The cast holds only while the base call hands back a GlideOptions; any other g here
        // throws ClassCastException. Every typed method below relies on the same rule.
        return (GlideOptions) super.a();
    }

    @CheckResult
    @NonNull
    public final GlideOptions presetOptions() {
        return (GlideOptions) super.d();
    }

    @CheckResult
    @NonNull
    public final GlideOptions adjustedOptions() {
        return (GlideOptions) super.e();
    }

    @CheckResult
    @NonNull
    public final GlideOptions alteredOptions() {
        return (GlideOptions) super.f();
    }

    @NonNull
    public final GlideOptions settledOptions() {
        return (GlideOptions) super.g();
    }

    @NonNull
    public final GlideOptions preparedOptions() {
        return (GlideOptions) super.h();
    }

    // The overrides below route the base class's methods to the typed versions.

    @Override
    @CheckResult
    public g a() {
        // Typed methods must call super, never these overrides: if cloneOptions called this.a()
        // instead, the two would call each other until the stack overflows.
        return cloneOptions();
    }

    @Override
    @CheckResult
    @NonNull
    public g a(@FloatRange(from = 0.0, to = 1.0) float sizeMultiplier) {
        // The 0 to 1 range is a lint annotation only; nothing in this class checks the value at
        // runtime.
        return sizeMultiplier(sizeMultiplier);
    }

    @Override
    @CheckResult
    @NonNull
    public g a(int size) {
        return override(size);
    }

    @Override
    @CheckResult
    @NonNull
    public g a(int width, int height) {
        return override(width, height);
    }

    @Override
    @CheckResult
    @NonNull
    public g a(@NonNull Priority priority) {
        return priority(priority);
    }

    @Override
    @CheckResult
    @NonNull
    public g a(@NonNull g options) {
        return apply(options);
    }

    @Override
    @CheckResult
    @NonNull
    public g a(@NonNull DecodeFormat format) {
        return format(format);
    }

    @Override
    @CheckResult
    @NonNull
    public g a(@NonNull d option, @NonNull Object value) {
        // The raw d lets base-typed callers pass any value; it is not checked against the option's
        // T, so a mismatched value compiles.
        return set(option, value);
    }

    @Override
    @CheckResult
    @NonNull
    public g a(@NonNull h transformation) {
        // Raw h is forwarded unchecked to transform(h<Bitmap>), so a transformation for another
        // resource type compiles here.
        return transform(transformation);
    }

    @Override
    @CheckResult
    @NonNull
    public g a(@NonNull DownsampleStrategy strategy) {
        return downsample(strategy);
    }

    @Override
    @CheckResult
    @NonNull
    public g a(boolean skipMemoryCache) {
        // a(boolean) and b(boolean) both take one flag, so only the letter decides the route: a
        // goes to skipMemoryCache, b to onlyRetrieveFromCache. Swapping them still compiles but
        // calls the other typed method.
        return skipMemoryCache(skipMemoryCache);
    }

    @Override
    @CheckResult
    @NonNull
    public g b(@NonNull com.bumptech.glide.load.c signature) {
        return signature(signature);
    }

    @Override
    @CheckResult
    @NonNull
    public g b(@NonNull i diskCacheStrategy) {
        return diskCacheStrategy(diskCacheStrategy);
    }

    @Override
    @CheckResult
    @NonNull
    public g b(@NonNull Class resourceClass) {
        return decode(resourceClass);
    }

    @Override
    @CheckResult
    @NonNull
    public g b(boolean flag) {
        return onlyRetrieveFromCache(flag);
    }

    @CheckResult
    @NonNull
    public final GlideOptions sizeMultiplier(@FloatRange(from = 0.0, to = 1.0) float sizeMultiplier) {
        return (GlideOptions) super.a(sizeMultiplier);
    }

    @CheckResult
    @NonNull
    public final GlideOptions override(int size) {
        return (GlideOptions) super.a(size);
    }

    @CheckResult
    @NonNull
    public final GlideOptions override(int width, int height) {
        return (GlideOptions) super.a(width, height);
    }

    @CheckResult
    @NonNull
    public final GlideOptions priority(@NonNull Priority priority) {
        return (GlideOptions) super.a(priority);
    }

    @CheckResult
    @NonNull
    public final GlideOptions apply(@NonNull g options) {
        return (GlideOptions) super.a(options);
    }

    @CheckResult
    @NonNull
    public final GlideOptions format(@NonNull DecodeFormat format) {
        return (GlideOptions) super.a(format);
    }

    @CheckResult
    @NonNull
    public final <T> GlideOptions set(@NonNull d<T> option, @NonNull T value) {
        return (GlideOptions) super.a(option, value);
    }

    @CheckResult
    @NonNull
    public final GlideOptions transform(@NonNull h<Bitmap> transformation) {
        return (GlideOptions) super.a(transformation);
    }

    @CheckResult
    @NonNull
    public final GlideOptions downsample(@NonNull DownsampleStrategy downsampleStrategy) {
        return (GlideOptions) super.a(downsampleStrategy);
    }

    @CheckResult
    @NonNull
    public final GlideOptions signature(@NonNull com.bumptech.glide.load.c signature) {
        return (GlideOptions) super.b(signature);
    }

    @CheckResult
    @NonNull
    public final GlideOptions diskCacheStrategy(@NonNull i diskCacheStrategy) {
        return (GlideOptions) super.b(diskCacheStrategy);
    }

    @CheckResult
    @NonNull
    public final GlideOptions decode(@NonNull Class<?> resourceClass) {
        return (GlideOptions) super.b(resourceClass);
    }

    @CheckResult
    @NonNull
    public final GlideOptions skipMemoryCache(boolean skipMemoryCache) {
        return (GlideOptions) super.a(skipMemoryCache);
    }

    @Override
    @CheckResult
    public Object clone() {
        // Routed to cloneOptions so clone() and the base a() take one path and both return this
        // type.
        return cloneOptions();
    }

    @Override
    @CheckResult
    @NonNull
    public g d() {
        // d, e, f, g and h are each routed to exactly one typed method; keep this pairing one to
        // one.
        return presetOptions();
    }

    @CheckResult
    @NonNull
    public final GlideOptions onlyRetrieveFromCache(boolean flag) {
        return (GlideOptions) super.b(flag);
    }

    @Override
    @CheckResult
    @NonNull
    public g e() {
        return adjustedOptions();
    }

    @Override
    @CheckResult
    @NonNull
    public g f() {
        return alteredOptions();
    }

    @Override
    @NonNull
    public g g() {
        return settledOptions();
    }

    @Override
    @NonNull
    public g h() {
        return preparedOptions();
    }
}
