/*
 * Stand-in for the AdMob mediation adapter class, which no registry here serves: the ad request
 * keys its network extras (npa) by this class.
 */
package com.google.ads.mediation.admob;

public final class AdMobAdapter
{
}
