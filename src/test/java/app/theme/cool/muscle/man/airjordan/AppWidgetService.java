package app.theme.cool.muscle.man.airjordan;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.widget.RemoteViews;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAppWidgetManager;

/** The system's part that Robolectric lacks: an update by provider goes to each of its widgets. */
@Implements(AppWidgetManager.class)
public class AppWidgetService extends ShadowAppWidgetManager {

    @RealObject
    private AppWidgetManager manager;

    @Implementation
    protected void updateAppWidget(ComponentName provider, RemoteViews views) {
        manager.updateAppWidget(manager.getAppWidgetIds(provider), views);
    }
}
