/*
 * Draws a home-screen widget with clock, date, weather and battery by painting everything into one
 * shared bitmap and setting it as an image in RemoteViews. Lifecycle callbacks, battery updates
 * and refresh calls all end in createLocationViews or createViews. These refresh date formats, may
 * start a weather load, redraw the bitmap, attach click intents and send the views to
 * AppWidgetManager. Static state shared between calls: the reused bitmap and canvas, lastLocation
 * for spotting location changes, loadState for fetch progress, and batteryLevel. Weather results
 * come back through callbacks, which trigger later redraws.
 */
package app.theme.cool.muscle.man.airjordan;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.location.Criteria;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.widget.RemoteViews;

import app.theme.weather.pref.WeatherLocationPreference;

import com.survivingwithandroid.weather.lib.WeatherClient;
import com.survivingwithandroid.weather.lib.WeatherConfig;
import com.survivingwithandroid.weather.lib.exception.LocationProviderNotFoundException;
import com.survivingwithandroid.weather.lib.model.CurrentWeather;
import com.survivingwithandroid.weather.lib.request.WeatherRequest;

import java.util.Locale;

import util.DateFormatter;
import util.ScreenUtils;
import util.FontLoader;
import util.ClockIntentFactory;
import util.WeatherManager;
import util.WeatherIconMapper;
import util.WeatherTextMapper;
import util.SettingsHelper;
import util.CitySearchCallback;
import util.CurrentWeatherCallback;
import util.ForecastCallback;
import util.WidgetScheduler;

public class WidgetProvider extends AppWidgetProvider {

    /**
     * Reference design size. Layout positions below are fractions of 1080 design units of width
     * and 786 (large) or 524 (small) of height, converted to pixels here.
     */
    private static final float baseWidth = ScreenUtils.dpToPx(1080);

    private static final float baseHeightLarge = ScreenUtils.dpToPx(786);

    private static final float baseHeightSmall = ScreenUtils.dpToPx(524);

    /**
     * On screens wider than 1080 px the large height grows by 20%, but the small height only grows
     * past 1920 px. So between 1081 and 1920 px, scaleRatio drops from about 0.67 (524/786) to
     * about 0.56.
     */
    private static final float scaledHeightLarge = (ScreenUtils.getScreenWidth() > 1080 ? baseHeightLarge * 120 / 100 : baseHeightLarge);

    private static final float scaledHeightSmall = (ScreenUtils.getScreenWidth() > 1920 ? baseHeightSmall * 120 / 100 : baseHeightSmall);

    private static final float scaleRatio = scaledHeightSmall / scaledHeightLarge;

    private static final float aspectRatio = scaledHeightLarge / baseWidth;

    /**
     * Drawing width is the screen width times the height-to-width ratio (about 0.73, or 0.87 after
     * the 20% boost), capped at the scaled large height. The height then follows from scaleRatio.
     * Example: a 1000 px screen at 0.73 gives about 730 px, unless that exceeds scaledHeightLarge.
     */
    private static final int bitmapWidth = Math.min((int) (ScreenUtils.getScreenWidth() * aspectRatio), (int) scaledHeightLarge);

    private static final int bitmapHeight = (int) (bitmapWidth * scaleRatio);

    /**
     * Transparent margin on every side of the bitmap; all draw positions are offset by it.
     */
    private static final int padding = ScreenUtils.dpToPx(10);

    /**
     * One bitmap and canvas are reused across renders; renderBitmap creates them lazily and
     * releaseBitmaps drops them.
     */
    private static Bitmap widgetBitmap;

    private static Canvas canvas;

    /**
     * Last location code seen by createLocationViews. A different code counts as a location change
     * and forces a weather reload.
     */
    private static String lastLocation = "";

    /**
     * Set by updateDateFormats from the system 24-hour setting; drawContent draws the AM/PM marker
     * only when this is true.
     */
    private static boolean use12HourClock = false;

    private static String[] weekdayNames = {"Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"};

    /**
     * Design heights converted back to dp. They are the divisors that turn design coordinates into
     * fractions of the background bitmap size.
     */
    private static final int heightUnitLarge = ScreenUtils.pxToDp(baseHeightLarge);

    private static final int heightUnitSmall = ScreenUtils.pxToDp(baseHeightSmall);

    private static String celsiusUnit = "C";

    private static String fahrenheitUnit = "F";

    /**
     * Cached click intent for the clock area. clockIntentReady records that creation was
     * attempted, so a null result is kept and not retried.
     */
    private static PendingIntent clockIntent;

    private static boolean clockIntentReady = false;

    /**
     * Last battery percentage passed to updateBatteryStatus or updateBatteryLevel; drawBattery
     * reads it.
     */
    public static int batteryLevel;

    /**
     * Progress of the weather fetch. When no current weather is cached, drawContent picks the
     * placeholder from it: FAILED and UNKOWN show no-data, LOADDING shows loading, NOPROVIDER
     * shows no-location, and SUCESSED leaves an empty string.
     */
    public static enum WeatherState {
        UNKOWN, LOADDING, SUCESSED, FAILED, NOPROVIDER
    }

    /**
     * Starts as UNKOWN, which, together with no cached weather, makes the first render call
     * loadWeather.
     */
    private static WeatherState loadState = WeatherState.UNKOWN;

    /**
     * Builds views without sending them; the caller must push them, for example through
     * refreshViews.
     */
    public static RemoteViews buildViews(Context context) {
        return createLocationViews(context);
    }

    /**
     * Returns the value just stored so callers can assign and test in one expression.
     */
    public static WeatherState setLoadState(WeatherState loadState) {
        WidgetProvider.loadState = loadState;
        return loadState;
    }

    public static void refreshViews(Context context, RemoteViews views) {
        updateAppWidget(context, views);
    }

    public static void refreshWeather(Context context, String locationCode) {
        requestWeather(context, locationCode);
    }

    @Override
    public void onUpdate(Context c, AppWidgetManager mgr, int[] ids) {
        // Rendering is handed to WidgetUpdateService instead of being done here for the given ids.
        WidgetUpdateService.update(c);
    }

    @Override
    public void onAppWidgetOptionsChanged(Context c, AppWidgetManager mgr, int appWidgetId, Bundle newOptions) {
    }

    @Override
    public void onEnabled(Context c) {
        // Starts the update service and the periodic schedule; onDisabled cancels the schedule and
        // frees the bitmap.
        WidgetUpdateService.start(c);
        WidgetScheduler.schedule(c);
    }

    @Override
    public void onDisabled(Context c) {
        releaseBitmaps();
        WidgetScheduler.cancel(c);
    }

    @Override
    public void onDeleted(Context c, int[] ids) {
    }

    /**
     * Unlike updateBatteryLevel, the caller decides whether this counts as a location change.
     * Passing true reloads weather without changing lastLocation.
     */
    public static void updateBatteryStatus(Context c, boolean updateLocation,
            int batteryLevel) {
        WidgetProvider.batteryLevel = batteryLevel;
        updateAppWidget(c, createViews(c, updateLocation));
    }

    public static void updateBatteryLevel(Context c, int batteryLevel) {
        WidgetProvider.batteryLevel = batteryLevel;
        updateAppWidget(c, createLocationViews(c));
    }

    public static void refreshWidget(Context c) {
        updateAppWidget(c, createLocationViews(c));
    }

    /**
     * The bitmap is nulled only if it was not already recycled. The canvas is always dropped, so
     * renderBitmap builds a fresh pair around a new bitmap.
     */
    private static void releaseBitmaps() {

        if (widgetBitmap != null) {
            if (!widgetBitmap.isRecycled()) {
                widgetBitmap.recycle();
                widgetBitmap = null;
            }
        }

        if (canvas != null) {
            canvas = null;
        }
    }

    /**
     * 
     * @param c
     *            Context
     * @param updateLocation
     *            True if the location code changed
     * @return Refreshed views
     */
    private static RemoteViews createViews(Context c, boolean updateLocation) {
        RemoteViews views = new RemoteViews(c.getPackageName(), R.layout.widget_main);
        // Formats and the weather trigger are updated before drawing so the bitmap shows the
        // current time and load state.
        updateDateFormats(c, updateLocation);

        // Update bitmap
        Bitmap bm = renderBitmap(c);
        views.setImageViewBitmap(R.id.widget, bm);

        // Create intent only once
        if (!clockIntentReady) {
            clockIntent = ClockIntentFactory.create(c);
            // A null factory result still sets the flag, so the clock area then gets no click
            // handler.
            clockIntentReady = true;
        }

        // Set time launch event
        if (clockIntent != null) {
            views.setOnClickPendingIntent(R.id.widget_clock, clockIntent);
        }

        // The weather area gets a new intent on every build; it opens WeatherActivity.
        views.setOnClickPendingIntent(R.id.widget_weather, createWeatherIntent(c));
        return views;
    }

    private static RemoteViews createLocationViews(Context c) {
        RemoteViews views;
        String locationCode = WeatherLocationPreference.getLocationCode(SettingsHelper
                .getLocationSetting(c.getContentResolver()));

        // There is no change when both codes are empty or when they are equal. Otherwise the new
        // code is stored and updateLocation is true, so updateDateFormats starts a weather load.
        // Example: last "" and current non-empty reloads; last non-empty and current empty is also
        // a change.
        if ((TextUtils.isEmpty(locationCode) && TextUtils.isEmpty(lastLocation))
                || lastLocation.equals(locationCode)) {
            views = createViews(c, false);
        } else {
            lastLocation = locationCode;
            views = createViews(c, true);
        }

        return views;
    }

    private static void updateDateFormats(Context c, boolean updateLocation) {

        // Date and time formats
        if (DateFormat.is24HourFormat(c)) {
            // HH gives hours 0–23. The hh branch gives 1–12 and sets use12HourClock, so the AM/PM
            // marker is drawn.
            DateFormatter.getInstance().setTimeFormat("HH", "mm");
            use12HourClock = false;
        } else {
            DateFormatter.getInstance().setTimeFormat("hh", "mm");
            use12HourClock = true;
        }
        // English day of week in China
        String country = Locale.getDefault().getCountry();
        // Locales with country CN get the full English weekday (EEEE); others get the abbreviated
        // weekday in the default locale. Both branches use the same date pattern.
        if (country.equals("CN")) {
            DateFormatter.getInstance().setDateFormat("MM", "dd", "yyyy");
            DateFormatter.getInstance().setWeekdayFormat("EEEE", Locale.ENGLISH);
        } else {
            DateFormatter.getInstance().setDateFormat("MM", "dd", "yyyy");
            // Locale language for Day of Week (e.g. Sunday, domenica, etc.)
            DateFormatter.getInstance().setWeekdayFormat("EEE", Locale.getDefault());
        }
        DateFormatter.getInstance().update(c);

        WeatherManager wm = WeatherManager.getInstance(c);
        // A load starts only on a first render (no weather and state UNKOWN) or on a location
        // change. After a failure the state stays FAILED, so routine renders do not retry.
        if ((wm.getCurrentWeather() == null && loadState == WeatherState.UNKOWN)
                || updateLocation) {
            loadWeather(c);
        }
    }

    private static Bitmap renderBitmap(Context c) {
        // First bitmap creation
        if (widgetBitmap == null) {
            // Created once at the padded size; later renders reuse it until releaseBitmaps.
            widgetBitmap = Bitmap.createBitmap(bitmapWidth + padding * 2,
                    bitmapHeight + padding * 2, Bitmap.Config.ARGB_8888);
        }

        // First canvas creation
        if (canvas == null) {
            // The canvas must be created after the bitmap because it draws into that bitmap.
            canvas = new Canvas(widgetBitmap);
        }

        // The same bitmap is drawn over on every render, so it is cleared first; without this, old
        // text would stay under the new.
        widgetBitmap.eraseColor(Color.TRANSPARENT);
        drawContent(c);
        return widgetBitmap;
    }

    /**
     * Draws layers in this order: background, font overlay, time, AM/PM, date, weather or
     * placeholder, then battery, so later layers sit on top. Text positions follow start + size *
     * designUnit / heightUnit, plus the text's measured height, because drawText places the
     * baseline, not the top.
     */
    private static void drawContent(Context c) {

        String country = Locale.getDefault().getCountry();

        // Create some resources
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Create bg bitmap
        Bitmap cbgBitmap = BitmapFactory.decodeResource(c.getResources(),
                R.drawable.widget_bg_1);
        // Create font bitmap
        Bitmap fontBitmap = BitmapFactory.decodeResource(c.getResources(), R.drawable.widget1_font);

        // Create the matrix
        Matrix matrix = new Matrix();

        // Resize the bitmap
        matrix.postScale(1, 1);

        // Resize the bitmap
        Bitmap cResizedBitmap = Bitmap.createBitmap(cbgBitmap, 0, 0, cbgBitmap.getWidth(),
                cbgBitmap.getHeight(), matrix, true);

        // Background size and origin
        int width = cResizedBitmap.getWidth();
        int height = cResizedBitmap.getHeight();
        // The background is centered in the drawing area. Example: bitmapWidth 800, background
        // width 700 and padding 30 give startX = 30 + 50 = 80. A background wider than the area
        // gets a smaller or negative start and is clipped by the canvas.
        int startX = padding + (bitmapWidth - width) / 2;
        int startY = padding + (bitmapHeight - height) / 2;
        int centerX = padding + bitmapWidth / 2;
        int centerY = padding + bitmapHeight / 2;

        // Draw the background bitmap
        canvas.drawBitmap(cResizedBitmap, startX, startY, paint);

        // Draw the font bitmap
        canvas.drawBitmap(fontBitmap, startX + (width - fontBitmap.getWidth()) / 2, startY
                + (int) (height * 22 / 100.0f), paint);

        // Date and time data
        String amPm = DateFormatter.getInstance().getAmPm();
        String hour = DateFormatter.getInstance().getHour();
        String minute = DateFormatter.getInstance().getMinute();
        String date = DateFormatter.getInstance().getDate();
        String weekday = DateFormatter.getInstance().getWeekday();

        Rect bounds = new Rect();

        // Time is drawn only when both hour and minute are available.
        if (!TextUtils.isEmpty(hour) && !TextUtils.isEmpty(minute)) {

            final String time = hour + ":" + minute;
            paint.setTypeface(FontLoader.getTypeface(c, c.getResources().getString(R.string.hour_font_type)));
            paint.setTextAlign(Paint.Align.LEFT);

            final float textSize = c.getResources()
                    .getDimension(R.dimen.hour_font_size);
            paint.setTextSize(textSize);

            int color = c.getResources().getColor(R.color.hour_font_color);
            paint.setColor(color);

            paint.getTextBounds(time, 0, time.length(), bounds);

            // Set starting coordinates
            int textX = startX + (width * 190 / heightUnitLarge);
            textX += ScreenUtils.dpToPx(1);
            // Vertical positions divide by heightUnitSmall, horizontal ones by heightUnitLarge, so
            // x and y use different design scales.
            int textY = startY + (height * 120 / heightUnitSmall);
            // Add the text height
            textY += bounds.height();
            textY += ScreenUtils.dpToPx(5);
            // Draw time text
            canvas.drawText(time, textX, textY, paint);
        }

        // Drawn only in 12-hour mode and only when the formatter supplies a marker.
        if (use12HourClock && !TextUtils.isEmpty(amPm)) {

            paint.setTypeface(FontLoader.getTypeface(c, c.getResources().getString(R.string.pm_font_type)));
            paint.setTextAlign(Paint.Align.LEFT);

            final float textSize = c.getResources()
                    .getDimension(R.dimen.pm_font_size);
            paint.setTextSize(textSize);

            int color = c.getResources().getColor(R.color.pm_font_color);
            paint.setColor(color);

            paint.getTextBounds(amPm, 0, amPm.length(), bounds);

            // Set starting coordinates
            int textX = startX + (width * 326 / heightUnitLarge);
            textX += ScreenUtils.dpToPx(1);
            int textY = startY + (height * 131 / heightUnitSmall);
            // Add the text height
            textY += bounds.height();
            textY += ScreenUtils.dpToPx(5);
            // Draw AM/PM text
            canvas.drawText(amPm, textX, textY, paint);

        }

        if (!TextUtils.isEmpty(weekday) && !TextUtils.isEmpty(date)) {

            // The formatter's weekday string is used as the name of an R.string field. Reflection
            // reads its id and the resource gives the displayed text. If no such field exists, the
            // exception is logged and the raw weekday string is shown.
            String resName = weekday;
            String dateText;

            // Day of week is given as the name of a string resource
            try {
                java.lang.reflect.Field field = R.string.class.getField(resName);
                int resourceId = field.getInt(null);
                resName = c.getResources().getString(resourceId);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }
            // Date and weekday are joined with three spaces and drawn as one string.
            dateText = date + "   " + resName;

            paint.setTypeface(FontLoader.getTypeface(c, c.getResources().getString(R.string.week_font_type)));
            paint.setTextAlign(Paint.Align.LEFT);

            final float textSize = c.getResources()
                    .getDimension(R.dimen.week_font_size);
            paint.setTextSize(textSize);

            int color = c.getResources().getColor(R.color.week_font_color);
            paint.setColor(color);

            paint.getTextBounds(dateText, 0, dateText.length(), bounds);

            // Set starting coordinates
            int textX = startX + (width * 431 / heightUnitLarge);
            textX += ScreenUtils.dpToPx(1);
            int textY = startY + (height * 124 / heightUnitSmall);
            // Add the text height
            textY += bounds.height();
            textY += ScreenUtils.dpToPx(3);
            // Draw date text
            canvas.drawText(dateText, textX, textY, paint);

        }

        // Get weather info
        CurrentWeather weather = WeatherManager.getInstance(c).getCurrentWeather();
        // -1 means no icon or text was chosen; both are used only inside the non-null branch.
        int weatherResId = -1;
        int weatherStringId = -1;
        if (weather != null) {
            // Icon and text resources are both picked from the condition name plus its numeric id.
            weatherResId = WeatherIconMapper.getIconResId(
                    weather.weather.currentCondition.getCondition(),
                    weather.weather.currentCondition.getWeatherId());
            weatherStringId = WeatherTextMapper.getTextResId(
                    weather.weather.currentCondition.getCondition(),
                    weather.weather.currentCondition.getWeatherId());
            Bitmap weatherBgBitmap = BitmapFactory.decodeResource(
                    c.getResources(), weatherResId);
            int weatherWidth = weatherBgBitmap.getWidth();
            int weatherHeight = weatherBgBitmap.getHeight();
            Matrix weatherMatrix = new Matrix();
            // resize the bit map
            weatherMatrix.postScale(0.9f, 0.9f);
            // recreate the new Bitmap
            weatherBgBitmap = Bitmap.createBitmap(weatherBgBitmap, 0, 0,
                    weatherWidth, weatherHeight, weatherMatrix, true);
            // The icon is shrunk to 90%, centered horizontally, with its top 47% of the way down
            // the background.
            int x = startX + (width - weatherBgBitmap.getWidth()) / 2;
            int y = startY + (int) (height * 47 / 100.0f);
            canvas.drawBitmap(weatherBgBitmap, x, y, paint);
            // 天气据体描述
            String weatherStr = c.getResources().getString(weatherStringId);
            if (!TextUtils.isEmpty(weatherStr)) {

                paint.setTypeface(FontLoader.getTypeface(c, c.getResources().getString(R.string.weather_font_type)));
                paint.setTextAlign(Paint.Align.LEFT);

                final float textSize = c.getResources().getDimension(
                        R.dimen.weather_font_size);
                paint.setTextSize(textSize);

                int color = c.getResources().getColor(R.color.weather_font_color);
                paint.setColor(color);

                paint.getTextBounds(weatherStr, 0, weatherStr.length(), bounds);

                // Set starting coordinates
                int textX = startX + (width * 245 / heightUnitLarge);
                // Unlike the other texts, this one is shifted 5 dp left instead of 1 dp right.
                textX -= ScreenUtils.dpToPx(5);
                int textY = startY + (height * 240 / heightUnitSmall);
                // Add the text height
                textY += bounds.height();
                textY += ScreenUtils.dpToPx(5);
                // Draw weather text
                canvas.drawText(weatherStr, textX, textY, paint);

            }

            String tempUnit = SettingsHelper.getTempUnit(c.getContentResolver());
            // nativeUnit is true only when the stored unit equals "C". formatTemperature gets the
            // reading cast to int, so 21.7 becomes 21.
            boolean nativeUnit = tempUnit.equals(celsiusUnit);

            String tempStr = SettingsHelper.formatTemperature(
                    (int) weather.weather.temperature.getTemp(), nativeUnit);

            // The unit letter from settings follows a degree sign, so a formatted 21 becomes
            // "21°C".
            tempStr = tempStr + "°" + tempUnit;

            if (!TextUtils.isEmpty(tempStr)) {

                paint.setTypeface(FontLoader.getTypeface(c, c.getResources().getString(R.string.temp_font_type)));
                paint.setTextAlign(Paint.Align.LEFT);

                final float textSize = c.getResources().getDimension(
                        R.dimen.temp_font_size);
                paint.setTextSize(textSize);

                int color = c.getResources().getColor(R.color.temp_font_color);
                paint.setColor(color);

                paint.getTextBounds(tempStr, 0, tempStr.length(), bounds);

                // Set starting coordinates
                int textX = startX + (width * 477 / heightUnitLarge);
                textX += ScreenUtils.dpToPx(1);
                // Temperature shares the weather description's vertical position, placed further
                // right.
                int textY = startY + (height * 240 / heightUnitSmall);
                // Add the text height
                textY += bounds.height();
                textY += ScreenUtils.dpToPx(5);
                // Draw temperature text
                canvas.drawText(tempStr, textX, textY, paint);

            }

        } else {
            paint.setTypeface(FontLoader.getTypeface(c, c.getResources().getString(R.string.loading_font_type)));
            paint.setTextAlign(Paint.Align.LEFT);
            final float textSize = c.getResources().getDimension(R.dimen.loading_font_size);
            paint.setTextSize(textSize);
            int color = c.getResources().getColor(R.color.loading_font_color);
            paint.setColor(color);

            String loadingStr = "";
            // This branch runs only when no current weather is cached, so the text reflects how
            // far the fetch has got.
            if (loadState == WeatherState.FAILED || loadState == WeatherState.UNKOWN) {
                loadingStr = c.getResources().getString(R.string.weather_no_data_1);

            } else if (loadState == WeatherState.LOADDING) {
                loadingStr = c.getResources().getString(R.string.text_loading);

            } else if (loadState == WeatherState.NOPROVIDER) {
                loadingStr = c.getResources().getString(R.string.weather_no_location);
            }
            paint.getTextBounds(loadingStr, 0, loadingStr.length(), bounds);
            // Set starting coordinates
            int textX = startX + (width * 477 / heightUnitLarge);
            textX += ScreenUtils.dpToPx(1);
            int textY = startY + (height * 240 / heightUnitSmall);
            // Add the text height
            textY += bounds.height();
            textY += ScreenUtils.dpToPx(5);
            // Draw loading text
            canvas.drawText(loadingStr, textX, textY, paint);

        }
        // 电量显示
        drawBattery(c);
    }

    /**
     * Draws onto the shared canvas, so renderBitmap must have created it first. The background is
     * decoded again only for its size. The origin formula matches drawContent, so battery elements
     * line up with the other layers.
     */
    public static void drawBattery(Context c) {

        // Create bg bitmap
        Bitmap cbgBitmap = BitmapFactory.decodeResource(c.getResources(),
                R.drawable.widget_bg_1);

        // Create the matrix
        Matrix matrix = new Matrix();

        // Resize the bitmap
        matrix.postScale(1, 1);

        // Resize the bitmap
        Bitmap cResizedBitmap = Bitmap.createBitmap(cbgBitmap, 0, 0, cbgBitmap.getWidth(),
                cbgBitmap.getHeight(), matrix, true);

        // Battery Quarters were used to select the correct battery level
        Bitmap b1 = BitmapFactory.decodeResource(c.getResources(), R.drawable.battery1_25);
        Bitmap b2 = BitmapFactory.decodeResource(c.getResources(), R.drawable.battery1_50);
        Bitmap b3 = BitmapFactory.decodeResource(c.getResources(), R.drawable.battery1_75);
        Bitmap b4 = BitmapFactory.decodeResource(c.getResources(), R.drawable.battery1_100);

        Bitmap b1Bitmap = Bitmap.createBitmap(b1, 0, 0, b1.getWidth(), b1.getHeight(),
                matrix, true);
        Bitmap b2Bitmap = Bitmap.createBitmap(b2, 0, 0, b2.getWidth(), b2.getHeight(),
                matrix, true);
        Bitmap b3Bitmap = Bitmap.createBitmap(b3, 0, 0, b3.getWidth(), b3.getHeight(),
                matrix, true);
        Bitmap b4Bitmap = Bitmap.createBitmap(b4, 0, 0, b4.getWidth(), b4.getHeight(),
                matrix, true);

        // Background size and origin
        int width = cResizedBitmap.getWidth();
        int height = cResizedBitmap.getHeight();
        int startX = padding + (bitmapWidth - width) / 2;
        int startY = padding + (bitmapHeight - height) / 2;

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Rect bounds = new Rect();

        // Draw battery string
        if (batteryLevel > 0) {

            // Text is drawn only for levels above 0. Center alignment makes textX the middle of
            // the text, not its left edge.
            final String text = batteryLevel + "%";

            paint.setTypeface(FontLoader.getTypeface(c, c.getResources().getString(R.string.battery_font_type)));
            paint.setTextAlign(Paint.Align.CENTER);

            final float textSize = c.getResources().getDimension(
                    R.dimen.battery_font_size);
            paint.setTextSize(textSize);

            int color = c.getResources().getColor(R.color.battery_font_color);
            paint.setColor(color);

            paint.getTextBounds(text, 0, text.length(), bounds);

            // 计算电量字符宽度
            int textWidth = text.length();

            // Set starting coordinates
            int textX = startX + (width - textWidth) / 2;
            // The percentage sits 385 design units down the background, scaled with
            // heightUnitSmall like the other vertical positions.
            int textY = startY + (height * 385 / heightUnitSmall);
            // Add the text height
            textY += bounds.height();
            textY += ScreenUtils.dpToPx(5);
            // Draw battery text
            canvas.drawText(text, textX, textY, paint);
        }
        // For levels 0 to 100 exactly one icon is drawn: up to 25, 26–50, 51–75 or 76–100.
        // Example: 60 draws the 75 icon. Negative levels get the 25 icon and levels above 100 get
        // none. All icons use b4's width for centering and sit 58% down.
        if (batteryLevel <= 25) {
            canvas.drawBitmap(b1Bitmap, startX + (width - b4Bitmap.getWidth()) / 2, startY
                    + (int) (height * 58 / 100.0f), paint);
        }
        if ((batteryLevel > 25) && (batteryLevel <= 50)) {
            canvas.drawBitmap(b2Bitmap, startX + (width - b4Bitmap.getWidth()) / 2, startY
                    + (int) (height * 58 / 100.0f), paint);
        }
        if ((batteryLevel > 50) && (batteryLevel <= 75)) {
            canvas.drawBitmap(b3Bitmap, startX + (width - b4Bitmap.getWidth()) / 2, startY
                    + (int) (height * 58 / 100.0f), paint);
        }
        if ((batteryLevel > 75) && (batteryLevel <= 100)) {
            canvas.drawBitmap(b4Bitmap, startX + (width - b4Bitmap.getWidth()) / 2, startY
                    + (int) (height * 58 / 100.0f), paint);
        }

    }

    /**
     * Load the weather data
     * 
     * @param c
     *            Context
     */
    public static void loadWeather(Context c) {
        // Guards against re-entry. LOADDING is set before createLocationViews, so if that call
        // sees a location change and reaches loadWeather again, it returns here at once.
        if (loadState == WeatherState.LOADDING) return;

        loadState = WidgetProvider.WeatherState.LOADDING;
        // Renders the loading text into the shared bitmap and records the current location code;
        // the returned views are not sent here.
        createLocationViews(c);

        String locationCode = WeatherLocationPreference.getLocationCode(SettingsHelper
                .getLocationSetting(c.getContentResolver()));

        // With no saved location code, the device location is used. No provider gives NOPROVIDER;
        // otherwise the client searches for a city with default criteria and CitySearchCallback
        // continues from there.
        if (TextUtils.isEmpty(locationCode)) {
            String locationProvider = SettingsHelper.getLocationProvider(c);
            if(locationProvider == null){
                loadState = WidgetProvider.WeatherState.NOPROVIDER;
                // Renders once, then refreshWidget builds again and pushes the views to the
                // widget.
                createLocationViews(c);
                refreshWidget(c);
            } else {
                WeatherClient client = WeatherManager.getInstance(c).getClient();
                if (client != null) {
                    try {
                        Criteria provider = WeatherClient.createDefaultCriteria();
                        client.searchCityByLocation(provider, new CitySearchCallback(
                                c));
                    } catch (LocationProviderNotFoundException e) {
                        // A missing provider and a refused permission both end as FAILED, which
                        // shows the no-data text.
                        loadState = WidgetProvider.WeatherState.FAILED;
                        updateAppWidget(c, createLocationViews(c));
                    } catch (SecurityException e) {
                        loadState = WidgetProvider.WeatherState.FAILED;
                        updateAppWidget(c, createLocationViews(c));
                    }
                } else {
                    loadState = WidgetProvider.WeatherState.FAILED;
                    updateAppWidget(c, createLocationViews(c));
                }
            }

        } else {
            // A saved code skips the location search and requests weather for that code directly.
            requestWeather(c, locationCode);
        }
    }

    /**
     * Changes the shared config and passes it to the client before the two requests, so both use
     * it. Current conditions and forecast are requested separately, each with its own callback;
     * results arrive there, not in this method.
     */
    private static void requestWeather(Context c, String locationCode) {
        WeatherManager weatherManager = WeatherManager.getInstance(c);
        WeatherClient client = weatherManager.getClient();
        WeatherConfig cfg = weatherManager.getConfig();
        cfg.ApiKey = "YOUR_API_KEY";

        cfg.maxResult = 3;
        cfg.numDays = 3;
        cfg.unitSystem = WeatherConfig.UNIT_SYSTEM.I;

        client.updateWeatherConfig(cfg);

        WeatherRequest request = new WeatherRequest(locationCode);
        client.getCurrentCondition(request, new CurrentWeatherCallback(c));
        client.getForecastWeather(request, new ForecastCallback(c));
    }

    private static void updateAppWidget(Context context, RemoteViews remoteView) {
        // Addresses the provider class as a whole, so every instance of this widget gets the same
        // views.
        ComponentName componentName = new ComponentName(context, WidgetProvider.class);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        appWidgetManager.updateAppWidget(componentName, remoteView);
    }

    /**
     * Create weather pending intent, to launch the weather activity
     * 
     * @param c
     *            Context
     * @return PendingIntent
     */
    private static PendingIntent createWeatherIntent(Context c) {
        Intent i = new Intent(c, WeatherActivity.class);
        // Request code 0 with no flags.
        return PendingIntent.getActivity(c, 0, i, 0);
    }
}
