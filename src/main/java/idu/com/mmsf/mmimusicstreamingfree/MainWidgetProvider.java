/*
 * Home-screen widget that toggles BTStreamingService. Each tap broadcasts a change-state action
 * back to this provider, which starts or stops the service according to MainApplication's static
 * running flag and swaps the on/off icon. The service calls updateWidget from onCreate and
 * onDestroy, so the icon follows the flag however the service is started or stopped. Every
 * RemoteViews built here sets the click intent again, because each update replaces the widget's
 * views.
 */
package idu.com.mmsf.mmimusicstreamingfree;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import idu.com.mmsf.mmimusicstreamingfree.services.BTStreamingService;

/**
 * Main App Widget Provider
 */
public class MainWidgetProvider extends AppWidgetProvider {
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int widgetId : appWidgetIds) {
            Intent intent = new Intent(context, MainWidgetProvider.class);
            intent.setAction(Constants.WIDGET_ACTION_CHANGE_STATE);
            // Request code 0 with FLAG_UPDATE_CURRENT gives every widget the same PendingIntent.
            // The intent carries no widget-specific data, so one is enough.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            int iconResource = R.mipmap.widget_off;
            if (MainApplication.getIsServiceRunning())
                iconResource = R.mipmap.widget_on;
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_main);
            views.setOnClickPendingIntent(R.id.iv_widget, pendingIntent);
            views.setImageViewResource(R.id.iv_widget, iconResource);
            appWidgetManager.updateAppWidget(widgetId, views);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The superclass dispatches the standard widget broadcasts, such as the one that calls
        // onUpdate, before the custom action is checked.
        super.onReceive(context, intent);
        if (Constants.WIDGET_ACTION_CHANGE_STATE.equals(intent.getAction())) {
            if (MainApplication.getIsServiceRunning())
                stopService(context, intent);
            else
                startService(context, intent);
        }
    }

    /**
     * Static so the service can refresh the icon without a provider instance. It takes no running
     * state as an argument and reads the flag itself.
     */
    public static void updateWidget(Context context) {
        Intent intent = new Intent(context, MainWidgetProvider.class);
        intent.setAction(Constants.WIDGET_ACTION_CHANGE_STATE);
        int iconResource = R.mipmap.widget_off;
        if (MainApplication.getIsServiceRunning())
            iconResource = R.mipmap.widget_on;
        updateStateImage(context, intent, iconResource);
    }


    private void startService(Context context, Intent intent) {
        context.startService(new Intent(context, BTStreamingService.class));
        // startService returns before the service's onCreate runs, so setting the flag here lets
        // the icon change at once.
        MainApplication.setIsServiceRunning(true);
        updateStateImage(context, intent, R.mipmap.widget_on);
    }

    private void stopService(Context context, Intent intent) {
        context.stopService(new Intent(context, BTStreamingService.class));
        MainApplication.setIsServiceRunning(false);
        updateStateImage(context, intent, R.mipmap.widget_off);
    }

    private static void updateStateImage(Context context, Intent intent, int imageRes) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_main);
        ComponentName componentName = new ComponentName(context, MainWidgetProvider.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setImageViewResource(R.id.iv_widget, imageRes);
        views.setOnClickPendingIntent(R.id.iv_widget, pendingIntent);
        // Updating by ComponentName applies the views to every instance of this widget, while
        // onUpdate updates only the ids it is given.
        appWidgetManager.updateAppWidget(componentName, views);
    }
}
