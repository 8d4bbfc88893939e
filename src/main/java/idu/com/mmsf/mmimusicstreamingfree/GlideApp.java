package idu.com.mmsf.mmimusicstreamingfree;

import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;

import com.bumptech.glide.Glide;

/**
 * Entry point of the app's Glide API: hands out the app's GlideRequests.
 */
public final class GlideApp
{
    private GlideApp()
    {
    }

    @NonNull
    public static GlideRequests with(@NonNull FragmentActivity activity)
    {
        return (GlideRequests) Glide.with(activity);
    }
}
