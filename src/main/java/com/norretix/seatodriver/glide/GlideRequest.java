package com.norretix.seatodriver.glide;

import android.content.Context;
import android.support.annotation.CheckResult;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RawRes;

import com.bumptech.glide.d.f;
import com.bumptech.glide.d.g;
import com.bumptech.glide.e_2;
import com.bumptech.glide.h;
import com.bumptech.glide.i;

/**
 * Request builder whose calls return this type, so they can be chained
 * without casting back from the base builder class.
 */
public class GlideRequest<TranscodeType> extends h<TranscodeType> implements Cloneable {
    /**
     * Package-private, so requests can only be built from this package, as GlideRequests.asType
     * does.
     */
    GlideRequest(@NonNull e_2 glide, @NonNull i requestManager,
                 @NonNull Class<TranscodeType> transcodeClass, @NonNull Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    // The overrides below route the base class's methods to the typed versions.

    @Override
    @CheckResult
    @NonNull
    public h a(@Nullable f requestListener) {
        return listener(requestListener);
    }

    @Override
    @CheckResult
    @NonNull
    public h a(@NonNull g options) {
        return apply(options);
    }

    @Override
    @CheckResult
    @NonNull
    public h a(@DrawableRes @Nullable @RawRes Integer resourceId) {
        // Overloads are picked from the static type: an Integer held in an Object variable reaches
        // loadModel, not loadResourceId.
        return loadResourceId(resourceId);
    }

    @Override
    @CheckResult
    @NonNull
    public h a(@Nullable Object model) {
        return loadModel(model);
    }

    @Override
    @CheckResult
    @NonNull
    public h a(@Nullable String string) {
        // A bare null passed to a(...) is ambiguous among these overloads and does not compile;
        // the named methods avoid that.
        return loadString(string);
    }

    @Override
    @CheckResult
    public h b() {
        return cloneRequest();
    }

    @Override
    @CheckResult
    @NonNull
    public h b(@Nullable f requestListener) {
        // b(f) goes to addListener and a(f) to listener; the letters must stay paired this way.
        return addListener(requestListener);
    }

    @CheckResult
    @NonNull
    public GlideRequest<TranscodeType> apply(@NonNull g options) {
        // The type argument is not checked by the cast; it fails only if the base returns
        // something that is not a GlideRequest.
        return (GlideRequest<TranscodeType>) super.a(options);
    }

    @CheckResult
    @NonNull
    public GlideRequest<TranscodeType> loadResourceId(@DrawableRes @Nullable @RawRes Integer resourceId) {
        return (GlideRequest<TranscodeType>) super.a(resourceId);
    }

    @CheckResult
    @NonNull
    public GlideRequest<TranscodeType> loadModel(@Nullable Object model) {
        return (GlideRequest<TranscodeType>) super.a(model);
    }

    @CheckResult
    @NonNull
    public GlideRequest<TranscodeType> loadString(@Nullable String string) {
        return (GlideRequest<TranscodeType>) super.a(string);
    }

    @CheckResult
    @NonNull
    public GlideRequest<TranscodeType> listener(@Nullable f<TranscodeType> requestListener) {
        return (GlideRequest<TranscodeType>) super.a(requestListener);
    }

    @Override
    @CheckResult
    public Object clone() {
        return cloneRequest();
    }

    @CheckResult
    @NonNull
    public GlideRequest<TranscodeType> addListener(@Nullable f<TranscodeType> requestListener) {
        return (GlideRequest<TranscodeType>) super.b(requestListener);
    }

    @CheckResult
    public GlideRequest<TranscodeType> cloneRequest() {
        return (GlideRequest<TranscodeType>) super.b();
    }
}
