/*
 * Reads and writes two values in the app's private shared preferences: a page-view counter, which
 * AdManager resets, and a disclaimer-agreed flag.
 */
package idu.com.mmsf.mmimusicstreamingfree;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Utility methods
 */
public class Utils {

    public static void add1ToNumberPageViews(Context ctx){
        // Reads the count, which is 0 when nothing is stored, and writes it back increased by one.
        setNumberPageViews(ctx, getNumberPageViews(ctx) + 1);
    }

    public static void resetNumberPageViews(Context ctx){
        setNumberPageViews(ctx, 0);
    }

    private static void setNumberPageViews(Context ctx, int value){
        SharedPreferences prefs = ctx.getSharedPreferences(Constants.PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(Constants.PREFERENCES_NUMBERPAGEVIEWS, value);
        // commit writes synchronously, so the new count is stored when this returns.
        // setHasDisclaimerAgreed uses apply, which finishes the disk write in the background.
        editor.commit();
    }

    public static int getNumberPageViews(Context ctx){
        return ctx.getSharedPreferences(Constants.PREFERENCES, Context.MODE_PRIVATE).getInt(Constants.PREFERENCES_NUMBERPAGEVIEWS, 0);
    }

    public static boolean hasDisclaimerAgreed(Context ctx){
        return ctx.getSharedPreferences(Constants.PREFERENCES, Context.MODE_PRIVATE).getBoolean(Constants.PREFERENCES_DISCLAIMER_AGREED, false);
    }

    /**
     * A null value throws NullPointerException when it is unboxed for putBoolean.
     */
    public static void setHasDisclaimerAgreed(Context ctx, Boolean value){
        SharedPreferences prefs = ctx.getSharedPreferences(Constants.PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(Constants.PREFERENCES_DISCLAIMER_AGREED, value);
        editor.apply();
    }
}
