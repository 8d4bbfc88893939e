/*
 * Builds image requests for one result type; downsample and load hand back this same object typed
 * as GlideRequest, so chained calls keep the app's builder type instead of falling back to
 * RequestBuilder.
 */
package idu.com.mmsf.mmimusicstreamingfree;

import android.content.Context;
import android.support.annotation.CheckResult;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RawRes;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;

/**
 * A Glide request builder for this App, so that options chain with the app's types.
 */
public class GlideRequest<TranscodeType> extends RequestBuilder<TranscodeType>
{
    /**
     * Package-private, so only classes of this package create requests.
     */
    GlideRequest(@NonNull Glide glide, @NonNull RequestManager requestManager, @NonNull Class<TranscodeType> transcodeClass,
                 @NonNull Context context)
    {
        super(glide, requestManager, transcodeClass, context);
    }

    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> downsample(@NonNull DownsampleStrategy strategy)
    {
        // getMutableOptions copies shared options before they are changed.
        this.requestOptions = getMutableOptions().downsample(strategy);
        // The same builder comes back, keeping its other settings in the chain.
        return this;
    }

    @NonNull
    @Override
    @CheckResult
    public GlideRequest<TranscodeType> load(@RawRes @DrawableRes @Nullable Integer resourceId)
    {
        // The cast holds because the parent's load returns this builder itself.
        return (GlideRequest<TranscodeType>) super.load(resourceId);
    }
}
