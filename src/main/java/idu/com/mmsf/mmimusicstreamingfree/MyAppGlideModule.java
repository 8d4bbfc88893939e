/*
 * Registers the app's Glide module so that Glide's annotation processor generates the GlideApp API
 * used by the consent screen, keeping Glide's default options.
 */
package idu.com.mmsf.mmimusicstreamingfree;

import android.content.Context;
import android.support.annotation.NonNull;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

/**
 * GlideApp module used to generate the GlideApp API.
 */
@GlideModule
public final class MyAppGlideModule extends AppGlideModule {
    @Override
    public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
    }

    @Override
    public boolean isManifestParsingEnabled() {
        // Returning false stops Glide from scanning the manifest for older-style modules.
        return false;
    }
}
