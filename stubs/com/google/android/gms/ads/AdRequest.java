/*
 * Stand-in for the Google Mobile Ads SDK's ad request, which no registry here serves: it keeps the
 * test devices and the network extras per adapter class that the app's ad manager adds.
 */
package com.google.android.gms.ads;

import android.os.Bundle;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public final class AdRequest
{
    public static final int ERROR_CODE_INTERNAL_ERROR = 0;
    public static final int ERROR_CODE_NETWORK_ERROR = 2;

    private final Set<String> mTestDevices;
    private final Map<Class<?>, Bundle> mNetworkExtras;

    private AdRequest(Builder builder)
    {
        mTestDevices = Collections.unmodifiableSet(new LinkedHashSet<>(builder.mTestDevices));
        mNetworkExtras = new HashMap<>(builder.mNetworkExtras);
    }

    public Bundle getNetworkExtrasBundle(Class<?> adapterClass)
    {
        return mNetworkExtras.get(adapterClass);
    }

    /** Stand-in only: the device ids added with addTestDevice. */
    public Set<String> getTestDevices()
    {
        return mTestDevices;
    }

    public static final class Builder
    {
        private final Set<String> mTestDevices = new LinkedHashSet<>();
        private final Map<Class<?>, Bundle> mNetworkExtras = new HashMap<>();

        public Builder addTestDevice(String deviceId)
        {
            mTestDevices.add(deviceId);
            return this;
        }

        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle networkExtras)
        {
            mNetworkExtras.put(adapterClass, networkExtras);
            return this;
        }

        public AdRequest build()
        {
            return new AdRequest(this);
        }
    }
}
