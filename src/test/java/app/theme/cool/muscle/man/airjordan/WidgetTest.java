/*
 * Robolectric tests that work the home-screen widget through the statically imported Launcher
 * helpers. Each test starts from a fresh process with the system clock set to 24-hour. It then
 * places the widget, sends broadcasts, battery levels or taps, and checks the drawn bitmap, the
 * alarm schedule and the activities started. The last test calls the temperature and location
 * helpers directly, with no widget placed.
 */
package app.theme.cool.muscle.man.airjordan;

import static app.theme.cool.muscle.man.airjordan.Launcher.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.provider.AlarmClock;
import android.provider.Settings;
import android.view.View;

import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.theme.weather.pref.WeatherLocationPreference;
import util.DateFormatter;
import util.SettingsHelper;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

    @Before
    public void setUp() throws Exception {
        Launcher.newProcess();
        // Every test begins in 24-hour mode, so the clock test can assert that the PM colour is
        // absent before it switches the setting to 12.
        Settings.System.putString(app().getContentResolver(), Settings.System.TIME_12_24, "24");
    }

    private static AlarmManager alarms() {
        return app().getSystemService(AlarmManager.class);
    }

    /**
     * This looks the view up in the layout that Robolectric's shadow widget manager holds for
     * Launcher.widgetId, so it only works after place().
     */
    private static View widgetView(int id) {
        return shadowOf(AppWidgetManager.getInstance(app())).getViewFor(Launcher.widgetId).findViewById(id);
    }

    @Test
    public void placingDrawsTheWidgetAndSchedulesTheWeather() {
        Launcher.place();
        assertEquals(786 + 60, bitmap().getWidth());
        assertTrue(shows(Color.rgb(0x26, 0x32, 0x38)) && shows(color(R.color.hour_font_color)));
        // Placing must leave a repeating alarm whose interval is half an hour, the weather
        // schedule.
        assertEquals(AlarmManager.INTERVAL_HALF_HOUR, shadowOf(alarms()).peekNextScheduledAlarm().interval);
    }

    @Test
    public void clockFaceFollowsThe24HourSettingAndChinaGetsFullEnglishWeekdays() {
        // The default locale is shared by the whole JVM, so it is saved here and restored in
        // finally, or China would leak into later tests.
        Locale locale = Locale.getDefault();
        try {
            Launcher.place();
            assertFalse(shows(color(R.color.pm_font_color)));
            assertEquals(3, DateFormatter.getInstance().getWeekday().length());
            Settings.System.putString(app().getContentResolver(), Settings.System.TIME_12_24, "12");
            Locale.setDefault(Locale.CHINA);
            // The new 12-hour setting and locale are only checked after this update broadcast,
            // which redraws the widget.
            Launcher.send(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            assertTrue(shows(color(R.color.pm_font_color)));
            // In 12-hour mode the formatted hour never exceeds 12, and the PM colour is expected
            // to appear.
            assertTrue(Integer.parseInt(DateFormatter.getInstance().getHour()) <= 12);
            assertTrue(DateFormatter.getInstance().getWeekday().endsWith("day"));
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void runningServiceRedrawsOnTimeBroadcasts() {
        TimeZone zone = TimeZone.getDefault();
        try {
            Launcher.place();
            // The zone moves 3 more hours on each pass (+3, +6, then +9 from the real offset), so
            // every broadcast should draw a different face even within the same minute.
            int offset = 0;
            for (String action : new String[] {Intent.ACTION_TIME_TICK, Intent.ACTION_TIME_CHANGED,
                    Intent.ACTION_TIMEZONE_CHANGED}) {
                // The copy keeps the old pixels, because the bitmap that bitmap() returns may be
                // redrawn in place.
                Bitmap before = bitmap().copy(Bitmap.Config.ARGB_8888, false);
                TimeZone.setDefault(new SimpleTimeZone(zone.getRawOffset() + (offset += 3) * 3600000, "test"));
                app().sendBroadcast(new Intent(action));
                // Queued work runs here, so the broadcast is handled before the bitmap is
                // compared.
                Launcher.idle();
                assertFalse(action, bitmap().sameAs(before));
            }
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void batteryBroadcastDrawsLevelAndQuarterIcon() {
        Launcher.place();
        int[] quarters = {Color.rgb(0xE5, 0x39, 0x35), Color.rgb(0xFB, 0x8C, 0x00),
                Color.rgb(0xFD, 0xD8, 0x35), Color.rgb(0x43, 0xA0, 0x47)};
        // Each quarter is checked at both of its bounds, for example 25 and 26. For each level
        // exactly one quarter colour must show, and the other three must not.
        int[][] levels = {{1, 25}, {26, 50}, {51, 75}, {76, 100}};
        for (int q = 0; q < 4; q++) {
            for (int level : levels[q]) {
                Launcher.battery(level);
                assertEquals(level, WidgetProvider.batteryLevel);
                assertTrue(shows(color(R.color.battery_font_color)));
                for (int other = 0; other < 4; other++) {
                    assertEquals(level + "%", other == q, shows(quarters[other]));
                }
            }
        }
    }

    @Test
    public void tapsOpenTheWeatherAndTheClockApp() throws Exception {
        Launcher.place();
        // With no activity registered for ACTION_SHOW_ALARMS, the clock view gets no click
        // listener.
        assertFalse(widgetView(R.id.widget_clock).hasOnClickListeners());
        widgetView(R.id.widget_weather).performClick();
        assertEquals(new ComponentName(app(), WeatherActivity.class),
                shadowOf(app()).getNextStartedActivity().getComponent());

        // A fresh process registers the alarm activity and its filter before placing again, so
        // this time the widget is built with a clock handler.
        Launcher.newProcess();
        ComponentName clock = new ComponentName("com.android.deskclock", "Alarms");
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(clock);
        IntentFilter filter = new IntentFilter(AlarmClock.ACTION_SHOW_ALARMS);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(clock, filter);
        Launcher.place();
        widgetView(R.id.widget_clock).performClick();
        assertEquals(AlarmClock.ACTION_SHOW_ALARMS, shadowOf(app()).getNextStartedActivity().getAction());
    }

    @Test
    public void disablingCancelsTheScheduleAndFreesTheBitmap() {
        Launcher.place();
        // The reference is taken before disabling, so the test can check that this same bitmap is
        // recycled.
        Bitmap b = bitmap();
        Launcher.send(AppWidgetManager.ACTION_APPWIDGET_DISABLED);
        assertNull(shadowOf(alarms()).peekNextScheduledAlarm());
        assertTrue(b.isRecycled());
    }

    @Test
    public void temperatureAndLocationSettingsRules() {
        assertEquals("50", SettingsHelper.formatTemperature(50, false));
        assertEquals("-40", SettingsHelper.formatTemperature(-40, true));
        // With true the Fahrenheit value becomes Celsius: (34 − 32) × 5/9 ≈ 1.1, shown as 1. −40
        // is the same in both scales.
        assertEquals("1", SettingsHelper.formatTemperature(34, true));
        assertEquals("F", SettingsHelper.getTempUnit(app().getContentResolver()));
        // The code is the text after '|', or the whole string if there is no '|', or empty for
        // null.
        assertEquals("2643743", WeatherLocationPreference.getLocationCode("London|2643743"));
        assertEquals("2643743", WeatherLocationPreference.getLocationCode("2643743"));
        assertEquals("", WeatherLocationPreference.getLocationCode(null));
    }
}
