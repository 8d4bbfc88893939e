/*
 * Stand-in for Fabric, which no registry here serves: the first with() starts it and keeps its
 * kits; later calls keep the running instance. Nothing is sent.
 */
package io.fabric.sdk.android;

import android.content.Context;

public final class Fabric
{
    private static Fabric sInstance;

    private final Kit[] mKits;

    private Fabric(Kit[] kits)
    {
        mKits = kits;
    }

    public static synchronized Fabric with(Context context, Kit... kits)
    {
        if (sInstance == null)
            sInstance = new Fabric(kits.clone());
        return sInstance;
    }

    public static synchronized <T extends Kit> T getKit(Class<T> type)
    {
        if (sInstance != null)
            for (Kit kit : sInstance.mKits)
                if (type.isInstance(kit))
                    return type.cast(kit);
        return null;
    }
}
