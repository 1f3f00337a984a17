/*
 * Handles the city lookup by position for the weather library. On success it hands the first
 * city's id to WidgetProvider.refreshWeather, which starts the weather load. An empty result, a
 * library error or a connection error all go through CurrentWeatherCallback.fail, so they show as
 * a failed load.
 */
package util;

import android.content.Context;

import app.theme.cool.muscle.man.airjordan.WidgetProvider;

import com.survivingwithandroid.weather.lib.WeatherClient;
import com.survivingwithandroid.weather.lib.exception.WeatherLibException;
import com.survivingwithandroid.weather.lib.model.City;

import java.util.List;

/** Loads the weather of the first city found at the device's position. */
public class CitySearchCallback implements WeatherClient.CityEventListener {

    private final Context context;

    public CitySearchCallback(Context context) {
        this.context = context;
    }

    @Override
    public void onCityListRetrieved(List<City> cities) {
        // Finding no city counts as a failure. Otherwise the call on cities.get(0) would throw.
        if (cities.isEmpty()) {
            CurrentWeatherCallback.fail(context);
        } else {
            // Only the first city is used. Any others are ignored.
            WidgetProvider.refreshWeather(context, cities.get(0).getId());
        }
    }

    @Override
    public void onWeatherError(WeatherLibException e) {
        CurrentWeatherCallback.fail(context);
    }

    @Override
    public void onConnectionError(Throwable t) {
        CurrentWeatherCallback.fail(context);
    }
}
