/*
 * Schedules and triggers widget refreshes. Each onUpdate collects the IDs of every placed widget
 * of this provider and stops any running UpdateWidgetService. It then reads the refresh interval
 * in minutes from preferences. A positive interval sets a repeating wake-up alarm that starts the
 * service; zero or less cancels the existing alarm. The service is always started once at the end,
 * so every call also refreshes immediately.
 */
package com.torvidex.widget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.torvidex.widget.constants.WidgetConstants;

public class MyWidgetProvider extends AppWidgetProvider {
    private static final boolean debugInfo = false;

    private PendingIntent service = null;

    // Called when the widget is added and at every update cycle; (re)schedules the
    // update alarm and starts the update service.
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        ComponentName componentName = new ComponentName(context, MyWidgetProvider.class);
        // The IDs come from the manager rather than the appWidgetIds parameter, so a refresh
        // broadcast carrying a stale array still covers all current widgets.
        int[] appWidgetIdsNew = appWidgetManager.getAppWidgetIds(componentName);
        Intent updateWidget = new Intent(context.getApplicationContext(), UpdateWidgetService.class);
        updateWidget.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIdsNew);
        // Stopping first makes the startService call at the end begin a fresh service instance
        // instead of joining a running one.
        context.stopService(updateWidget);

        int updateTime;
        SharedPreferences settings = context
                .getApplicationContext()
                .getSharedPreferences(WidgetConstants.PREFS_NAME, Context.MODE_PRIVATE);
        updateTime = settings.getInt(WidgetConstants.PREFS_UPDATE_TIME, WidgetConstants.UPDATE_RATE_2HOUR);
        if (updateTime > 0) {
            // Stored minutes become milliseconds; for example 30 becomes 1,800,000 ms, used as
            // both the first delay and the repeat period.
            updateTime = updateTime * 60000;

            // Decide when to start:
            AlarmManager alarm = (AlarmManager) context
                    .getSystemService(Context.ALARM_SERVICE);
            if (service == null)
                service = PendingIntent.getService(context, 0, updateWidget,
                        PendingIntent.FLAG_CANCEL_CURRENT);

                // Cancel and setRepeating run whether or not a PendingIntent was just created, so
                // the alarm is always replaced by one timed from now.
                alarm.cancel(service);
                alarm.setRepeating(AlarmManager.RTC_WAKEUP,
                        System.currentTimeMillis() + updateTime, updateTime,
                        service);

        } else {
            AlarmManager alarm = (AlarmManager) context
                    .getSystemService(Context.ALARM_SERVICE);
            if (service == null)
                service = PendingIntent.getService(context, 0, updateWidget,
                        PendingIntent.FLAG_NO_CREATE);
            // FLAG_NO_CREATE yields null when no alarm was scheduled
            if (service != null)
                alarm.cancel(service);

        }
        // Runs one update right away, independent of the alarm.
        context.startService(updateWidget);

    }


}
