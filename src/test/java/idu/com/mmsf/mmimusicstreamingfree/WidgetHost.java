/*
 * Installed through @Config(shadows = ...), with helpers that add a MainWidgetProvider widget with
 * the widget_main layout, find its iv_widget image and read which drawable resource an ImageView
 * shows, so tests compare resource ids.
 */
package idu.com.mmsf.mmimusicstreamingfree;

import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.widget.ImageView;
import android.widget.RemoteViews;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * Does what the phone's widget host does with an update for a whole provider: each of its
 * widgets gets the views.
 */
@Implements(AppWidgetManager.class)
public class WidgetHost extends ShadowAppWidgetManager {
    @Implementation
    protected void updateAppWidget(ComponentName provider, RemoteViews views) {
        // getAppWidgetIds lists the ids created for this provider; with none, the update reaches
        // nothing.
        updateAppWidget(getAppWidgetIds(provider), views);
    }

    static int addWidget() {
        return shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication())).createWidget(MainWidgetProvider.class, R.layout.widget_main);
    }

    static ImageView widgetImage(int widgetId) {
        return shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication())).getViewFor(widgetId).findViewById(R.id.iv_widget);
    }

    static int imageOf(ImageView view) {
        // Robolectric's drawable shadow records the resource id the drawable was loaded from.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }
}
