/*
 * Acts as the request manager that hands out GlideRequest builders instead of plain ones and keeps
 * its default options as GlideOptions. The as and load overrides forward to typed methods, and
 * asType builds each GlideRequest directly with this manager as owner. setRequestOptions wraps any
 * plain options first, so the stored defaults are of the typed options class.
 */
package com.norretix.seatodriver.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.CheckResult;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RawRes;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

public class GlideRequests extends RequestManager {
    public GlideRequests(@NonNull Glide glide, @NonNull Lifecycle lifecycle,
        @NonNull RequestManagerTreeNode requestManagerTreeNode, @NonNull Context context) {
        super(glide, lifecycle, requestManagerTreeNode, context);
    }

    @Override
    @CheckResult
    @NonNull
    public RequestBuilder as(@NonNull Class resourceClass) {
        // Raw types match the base signature; the object returned is still a GlideRequest from
        // asType.
        return asType(resourceClass);
    }

    @Override
    @CheckResult
    @NonNull
    public RequestBuilder load(@DrawableRes @Nullable @RawRes Integer resourceId) {
        return loadResourceDrawable(resourceId);
    }

    @Override
    @CheckResult
    @NonNull
    public RequestBuilder load(@Nullable String string) {
        return loadStringDrawable(string);
    }

    @Override
    protected void setRequestOptions(@NonNull RequestOptions options) {
        // Plain options are wrapped so the app's own options type is always applied.
        if (options instanceof GlideOptions) {
            super.setRequestOptions(options);
        } else {
            // Stores a new GlideOptions with the caller's settings applied, not the caller's
            // object itself.
            super.setRequestOptions(new GlideOptions().apply(options));
        }
    }

    @CheckResult
    @NonNull
    public <ResourceType> GlideRequest<ResourceType> asType(@NonNull Class<ResourceType> resourceClass) {
        // glide and context come from the base manager; passing this ties the new request to this
        // manager.
        return new GlideRequest<>(glide, this, resourceClass, context);
    }

    @CheckResult
    @NonNull
    public GlideRequest<Bitmap> asBitmap() {
        // The cast succeeds only if the base method yields a GlideRequest; as() is overridden
        // above to build one through asType.
        return (GlideRequest<Bitmap>) super.asBitmap();
    }

    @CheckResult
    @NonNull
    public GlideRequest<Drawable> asDrawable() {
        return (GlideRequest<Drawable>) super.asDrawable();
    }

    @CheckResult
    @NonNull
    public GlideRequest<Drawable> loadResourceDrawable(@DrawableRes @Nullable @RawRes Integer resourceId) {
        return (GlideRequest<Drawable>) super.load(resourceId);
    }

    @CheckResult
    @NonNull
    public GlideRequest<Drawable> loadStringDrawable(@Nullable String string) {
        return (GlideRequest<Drawable>) super.load(string);
    }

}
