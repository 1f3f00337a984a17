/*
 * Holds one weather client per application context, plus the last current weather and forecast
 * delivered by the callbacks. getInstance hands out the shared instance. getClient builds the
 * client lazily from the shared config. The weather and forecast are set only by
 * CurrentWeatherCallback and ForecastCallback. They live in memory, so they are gone when the
 * instance is replaced or the process restarts.
 */
package util;

import android.content.Context;

import com.survivingwithandroid.weather.lib.WeatherClient;
import com.survivingwithandroid.weather.lib.WeatherConfig;
import com.survivingwithandroid.weather.lib.client.okhttp.WeatherDefaultClient;
import com.survivingwithandroid.weather.lib.exception.WeatherProviderInstantiationException;
import com.survivingwithandroid.weather.lib.model.CurrentWeather;
import com.survivingwithandroid.weather.lib.model.WeatherForecast;
import com.survivingwithandroid.weather.lib.provider.openweathermap.OpenweathermapProviderType;

/** The app's one weather client, with the weather and forecast that it last loaded. */
public class WeatherManager {

    /**
     * Guarded by the synchronized getInstance.
     */
    private static WeatherManager instance;

    private final Context context;

    private final WeatherConfig config = new WeatherConfig();

    private WeatherClient client;

    private CurrentWeather currentWeather;

    private WeatherForecast forecast;

    private WeatherManager(Context context) {
        this.context = context;
    }

    /**
     * The instance is rebuilt whenever the application context differs, for example in a new test
     * environment. Rebuilding drops the stored weather, forecast and client.
     */
    public static synchronized WeatherManager getInstance(Context c) {
        // Keeps only the application context, so no activity or service is held by the singleton.
        Context app = c.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new WeatherManager(app);
        }
        return instance;
    }

    /**
     * The config is used when the client is first built, so it should be adjusted before the first
     * getClient call.
     */
    public WeatherConfig getConfig() {
        return config;
    }

    /** @return the client, built on first use, or null when it cannot be built */
    public WeatherClient getClient() {
        // Not synchronized, so two threads racing here could each build a client.
        if (client == null) {
            try {
                client = new WeatherClient.ClientBuilder().attach(context)
                        .httpClient(WeatherDefaultClient.class)
                        .provider(new OpenweathermapProviderType()).config(config).build();
            } catch (WeatherProviderInstantiationException e) {
                // A failed build is not cached, so the next call tries again.
                return null;
            }
        }
        return client;
    }

    public CurrentWeather getCurrentWeather() {
        return currentWeather;
    }

    public void setCurrentWeather(CurrentWeather currentWeather) {
        this.currentWeather = currentWeather;
    }

    public WeatherForecast getForecast() {
        return forecast;
    }

    public void setForecast(WeatherForecast forecast) {
        this.forecast = forecast;
    }
}
