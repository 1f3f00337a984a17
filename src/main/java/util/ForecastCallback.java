/*
 * Receives the forecast from the weather library. It stores the result in WeatherManager for
 * WeatherActivity to read, and does not redraw or change the load state.
 */
package util;

import android.content.Context;

import com.survivingwithandroid.weather.lib.WeatherClient;
import com.survivingwithandroid.weather.lib.exception.WeatherLibException;
import com.survivingwithandroid.weather.lib.model.WeatherForecast;

/** Stores the forecast; the widget draws none, so an error changes nothing. */
public class ForecastCallback implements WeatherClient.ForecastWeatherEventListener {

    private final Context context;

    public ForecastCallback(Context context) {
        this.context = context;
    }

    @Override
    public void onWeatherRetrieved(WeatherForecast forecast) {
        // Replaces any earlier forecast.
        WeatherManager.getInstance(context).setForecast(forecast);
    }

    /**
     * On an error, any forecast stored earlier stays in place.
     */
    @Override
    public void onWeatherError(WeatherLibException e) {
    }

    @Override
    public void onConnectionError(Throwable t) {
    }
}
