/*
 * Narrows Glide's RequestManager so every request it builds is typed as GlideRequest and every
 * default option set is a GlideOptions. as creates GlideRequest directly, and the other builders
 * call the superclass, which in Glide routes through as, so their casts to GlideRequest hold. Each
 * load overload starts from the superclass asDrawable, so its result is a GlideRequest of
 * Drawable, while the download methods build File requests. The overrides only narrow return
 * types, letting callers chain GlideRequest calls without casting.
 */
package idu.com.mmsf.mmimusicstreamingfree;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.CheckResult;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RawRes;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.net.URL;

/**
 * A Glide Request manager for this App.
 */
public class GlideRequests extends RequestManager
{
    /**
     * Takes the same arguments as RequestManager and adds no state of its own.
     */
    public GlideRequests(@NonNull Glide glide, @NonNull Lifecycle lifecycle, @NonNull RequestManagerTreeNode requestManagerTreeNode,
                         @NonNull Context context) 
    {
        super(glide, lifecycle, requestManagerTreeNode, context);
    }

    @NonNull
    @Override
    @CheckResult
    public <ResourceType> GlideRequest<ResourceType> as(@NonNull Class<ResourceType> resourceClass) 
    {
        // This is the factory the superclass builders route through, so returning GlideRequest
        // here is what makes every cast below valid.
        return new GlideRequest<>(glide, this, resourceClass, context);
    }

    @NonNull
    @Override
    public GlideRequests applyDefaultRequestOptions(@NonNull RequestOptions options) 
    {
        // Merges the options into the current defaults; the cast holds because the superclass
        // returns this same manager.
        return (GlideRequests) super.applyDefaultRequestOptions(options);
    }

    @Override
    @NonNull
    public GlideRequests setDefaultRequestOptions(@NonNull RequestOptions options) 
    {
        // Replaces rather than merges the defaults, and the superclass passes them through
        // setRequestOptions below.
        return (GlideRequests) super.setDefaultRequestOptions(options);
    }

    @NonNull
    @Override
    @CheckResult
    public GlideRequest<Bitmap> asBitmap() 
    {
        return (GlideRequest<Bitmap>) super.asBitmap();
    }

    @NonNull
    @Override
    @CheckResult
    public GlideRequest<GifDrawable> asGif() 
    {
        return (GlideRequest<GifDrawable>) super.asGif();
    }

    @NonNull
    @Override
    @CheckResult
    public GlideRequest<Drawable> asDrawable() 
    {
        return (GlideRequest<Drawable>) super.asDrawable();
    }

    @NonNull
    @Override
    @CheckResult
    public GlideRequest<Drawable> load(@Nullable Bitmap bitmap) 
    {
        return (GlideRequest<Drawable>) super.load(bitmap);
    }

    @NonNull
    @Override
    @CheckResult
    public GlideRequest<Drawable> load(@Nullable Drawable drawable) 
    {
        return (GlideRequest<Drawable>) super.load(drawable);
    }

    @NonNull
    @Override
    @CheckResult
    public GlideRequest<Drawable> load(@Nullable String string) 
    {
        return (GlideRequest<Drawable>) super.load(string);
    }

    @NonNull
    @Override
    @CheckResult
    public GlideRequest<Drawable> load(@Nullable Uri uri) 
    {
        return (GlideRequest<Drawable>) super.load(uri);
    }

    @NonNull
    @Override
    @CheckResult
    public GlideRequest<Drawable> load(@Nullable File file) 
    {
        return (GlideRequest<Drawable>) super.load(file);
    }

    @NonNull
    @Override
    @CheckResult
    public GlideRequest<Drawable> load(@RawRes @DrawableRes @Nullable Integer resourceId)
    {
        return (GlideRequest<Drawable>) super.load(resourceId);
    }

    /**
     * Deprecated in RequestManager; overridden so the URL overload still returns GlideRequest.
     */
    @Deprecated
    @Override
    @CheckResult
    public GlideRequest<Drawable> load(@Nullable URL url) 
    {
        return (GlideRequest<Drawable>) super.load(url);
    }

    @NonNull
    @Override
    @CheckResult
    public GlideRequest<Drawable> load(@Nullable byte[] model)
    {
        return (GlideRequest<Drawable>) super.load(model);
    }

    @NonNull
    @Override
    @CheckResult
    public GlideRequest<Drawable> load(@Nullable Object model) 
    {
        return (GlideRequest<Drawable>) super.load(model);
    }

    @NonNull
    @Override
    @CheckResult
    public GlideRequest<File> downloadOnly()
    {
        return (GlideRequest<File>) super.downloadOnly();
    }

    @NonNull
    @Override
    @CheckResult
    public GlideRequest<File> download(@Nullable Object model) 
    {
        return (GlideRequest<File>) super.download(model);
    }

    @NonNull
    @Override
    @CheckResult
    public GlideRequest<File> asFile() 
    {
        return (GlideRequest<File>) super.asFile();
    }

    @Override
    protected void setRequestOptions(@NonNull RequestOptions toSet)
    {
        // Keeps the stored defaults a GlideOptions: a plain RequestOptions is merged into a new
        // GlideOptions with apply, so none of its settings are lost.
        if (toSet instanceof GlideOptions)
        {
            super.setRequestOptions(toSet);
        } 
        else
        {
            super.setRequestOptions(new GlideOptions().apply(toSet));
        }
    }
}
