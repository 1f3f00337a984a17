/*
 * Receives the current weather from the weather library. A success stores the weather in
 * WeatherManager, sets the load state and redraws. Errors share fail, which CitySearchCallback
 * also calls.
 */
package util;

import android.content.Context;

import app.theme.cool.muscle.man.airjordan.WidgetProvider;
import app.theme.cool.muscle.man.airjordan.WidgetProvider.WeatherState;

import com.survivingwithandroid.weather.lib.WeatherClient;
import com.survivingwithandroid.weather.lib.exception.WeatherLibException;
import com.survivingwithandroid.weather.lib.model.CurrentWeather;

/** Stores the current weather and redraws the widget; a failure shows "no data". */
public class CurrentWeatherCallback implements WeatherClient.WeatherEventListener {

    private final Context context;

    public CurrentWeatherCallback(Context context) {
        this.context = context;
    }

    @Override
    public void onWeatherRetrieved(CurrentWeather weather) {
        // The weather is stored before the state is set and the widget redrawn, so the redraw can
        // read the new weather.
        WeatherManager.getInstance(context).setCurrentWeather(weather);
        WidgetProvider.setLoadState(WeatherState.SUCESSED);
        WidgetProvider.refreshWidget(context);
    }

    @Override
    public void onWeatherError(WeatherLibException e) {
        fail(context);
    }

    @Override
    public void onConnectionError(Throwable t) {
        fail(context);
    }

    /**
     * Package-visible so the city lookup can report its failures the same way. Any weather stored
     * earlier is left in WeatherManager.
     */
    static void fail(Context c) {
        WidgetProvider.setLoadState(WeatherState.FAILED);
        WidgetProvider.refreshWidget(c);
    }
}
