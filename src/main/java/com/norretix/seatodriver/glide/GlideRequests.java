package com.norretix.seatodriver.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.CheckResult;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RawRes;

import com.bumptech.glide.d.g;
import com.bumptech.glide.e_2;
import com.bumptech.glide.i;
import com.bumptech.glide.manager.h;
import com.bumptech.glide.manager.m;

/**
 * Request manager whose overrides hand out GlideRequest, so chained calls keep the typed builder.
 */
public class GlideRequests extends i {
    public GlideRequests(@NonNull e_2 glide, @NonNull h lifecycle,
        @NonNull m requestManagerTreeNode, @NonNull Context context) {
        super(glide, lifecycle, requestManagerTreeNode, context);
    }

    @Override
    @CheckResult
    @NonNull
    public com.bumptech.glide.h a(@NonNull Class resourceClass) {
        return asType(resourceClass);
    }

    @Override
    @CheckResult
    @NonNull
    public com.bumptech.glide.h a(@DrawableRes @Nullable @RawRes Integer resourceId) {
        // Integer and String loads both come back typed as Drawable requests.
        return loadResourceDrawable(resourceId);
    }

    @Override
    @CheckResult
    @NonNull
    public com.bumptech.glide.h a(@Nullable String string) {
        return loadStringDrawable(string);
    }

    @Override
    protected void a(@NonNull g options) {
        // Plain options are wrapped so the app's own options type is always applied.
        if (options instanceof GlideOptions) {
            super.a(options);
        } else {
            // A null options argument also fails instanceof and takes this branch, reaching apply
            // on a new GlideOptions.
            super.a(new GlideOptions().apply(options));
        }
    }

    @CheckResult
    @NonNull
    public <ResourceType> GlideRequest<ResourceType> asType(@NonNull Class<ResourceType> resourceClass) {
        // Each call returns a new request with this manager as its request manager.
        return new GlideRequest<>(a, this, resourceClass, b);
    }

    @Override
    @CheckResult
    @NonNull
    public com.bumptech.glide.h f() {
        // asBitmap and asDrawable must call super.f and super.g; calling this.f or this.g there
        // would recurse.
        return asBitmap();
    }

    @Override
    @CheckResult
    @NonNull
    public com.bumptech.glide.h g() {
        return asDrawable();
    }

    @CheckResult
    @NonNull
    public GlideRequest<Bitmap> asBitmap() {
        return (GlideRequest<Bitmap>) super.f();
    }

    @CheckResult
    @NonNull
    public GlideRequest<Drawable> asDrawable() {
        return (GlideRequest<Drawable>) super.g();
    }

    @CheckResult
    @NonNull
    public GlideRequest<Drawable> loadResourceDrawable(@DrawableRes @Nullable @RawRes Integer resourceId) {
        return (GlideRequest<Drawable>) super.a(resourceId);
    }

    @CheckResult
    @NonNull
    public GlideRequest<Drawable> loadStringDrawable(@Nullable String string) {
        return (GlideRequest<Drawable>) super.a(string);
    }

}
