// A stand-in for the parts of the OpenWeatherMap 2.5 API that WeatherLib 1.6.0 calls: current
// weather and daily forecast by city code, and the city search by coordinates. Written from the
// library's requests and the JSON fields its OpenWeatherMap provider reads; it answers from a CSV
// file, read anew on each request. The app reaches it as its HTTP proxy (-Dhttp.proxyHost=127.0.0.1
// -Dhttp.proxyPort=PORT). Run: java stubs/WeatherServer.java PORT stubs/weather.csv
// A row: code,name,country,lat,lon,weather id,main,description,temp °C,forecast days
// (each "weather-id main min°C max°C", joined by ';'). Lines starting with # are skipped.

package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class WeatherServer {

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), Paths.get(args[1]));
        System.out.println("weather stand-in on 127.0.0.1:" + args[0]);
    }

    /** Starts serving data on port (0: any free port) of this machine. */
    public static HttpServer start(int port, Path data) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/data/2.5/", exchange -> answer(exchange, data));
        server.start();
        return server;
    }

    private static void answer(HttpExchange exchange, Path data) throws IOException {
        int status = 200;
        String body;
        try {
            Map<String, String> q = new HashMap<>();
            for (String pair : exchange.getRequestURI().getQuery().split("&")) {
                q.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
            }
            List<String[]> cities = Files.readAllLines(data).stream().filter(l -> !l.isBlank() && !l.startsWith("#"))
                    .map(l -> l.split(",")).collect(Collectors.toList());
            String path = exchange.getRequestURI().getPath();
            String units = q.getOrDefault("units", "");
            String[] city = cities.stream().filter(c -> c[0].equals(q.get("id"))).findFirst().orElse(null);
            if (path.endsWith("/find")) {
                double lat = Double.parseDouble(q.get("lat")), lon = Double.parseDouble(q.get("lon"));
                body = "{\"cod\":\"200\",\"list\":[" + cities.stream()
                        .sorted(Comparator.comparingDouble(c -> distance(lat, lon, c)))
                        .limit(Integer.parseInt(q.getOrDefault("cnt", "10")))
                        .map(c -> "{\"id\":" + c[0] + ",\"name\":\"" + c[1] + "\",\"sys\":{\"country\":\"" + c[2] + "\"}}")
                        .collect(Collectors.joining(",")) + "]}";
            } else if (city == null) {
                status = 404;
                body = "{\"cod\":\"404\",\"message\":\"city not found\"}";
            } else if (path.endsWith("/weather")) {
                String t = temp(c(city[8]), units);
                body = "{\"coord\":{\"lat\":" + city[3] + ",\"lon\":" + city[4] + "},\"sys\":{\"country\":\"" + city[2]
                        + "\"},\"name\":\"" + city[1] + "\",\"id\":" + city[0] + ",\"weather\":[" + condition(city[5], city[6], city[7])
                        + "],\"main\":{\"temp\":" + t + ",\"temp_min\":" + t + ",\"temp_max\":" + t
                        + ",\"pressure\":0,\"humidity\":0},\"wind\":{\"speed\":0,\"deg\":0},\"clouds\":{\"all\":0},\"cod\":200}";
            } else {
                String[] days = city[9].split(";");
                int cnt = Math.min(days.length, Integer.parseInt(q.getOrDefault("cnt", "7")));
                StringBuilder list = new StringBuilder();
                for (int i = 0; i < cnt; i++) {
                    String[] d = days[i].split(" ");
                    String min = temp(c(d[2]), units), max = temp(c(d[3]), units);
                    list.append(String.format("%s{\"dt\":%d,\"temp\":{\"day\":%s,\"min\":%s,\"max\":%s,\"night\":%s,"
                            + "\"eve\":%s,\"morn\":%s},\"pressure\":0,\"humidity\":0,\"speed\":0,\"deg\":0,\"clouds\":0,"
                            + "\"weather\":[%s]}", i == 0 ? "" : ",", System.currentTimeMillis() / 1000 + i * 86400L,
                            temp((c(d[2]) + c(d[3])) / 2, units), min, max, min, max, min, condition(d[0], d[1], d[1].toLowerCase())));
                }
                body = "{\"cod\":\"200\",\"city\":{\"id\":" + city[0] + ",\"name\":\"" + city[1] + "\",\"country\":\"" + city[2]
                        + "\",\"population\":0,\"coord\":{\"lat\":" + city[3] + ",\"lon\":" + city[4] + "}},\"cnt\":" + cnt
                        + ",\"list\":[" + list + "]}";
            }
        } catch (RuntimeException | IOException e) {
            status = 500;
            body = "server error: " + e;
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static double c(String celsius) {
        return Double.parseDouble(celsius);
    }

    /** The API's units: imperial (°F), metric (°C), or Kelvin when none is asked for. */
    private static String temp(double celsius, String units) {
        return String.valueOf(units.equals("imperial") ? celsius * 9 / 5 + 32 : units.equals("metric") ? celsius : celsius + 273.15);
    }

    private static String condition(String id, String main, String description) {
        return "{\"id\":" + id + ",\"main\":\"" + main + "\",\"description\":\"" + description + "\",\"icon\":\"\"}";
    }

    /** Great-circle distance, in radians, from lat/lon to a city's row. */
    private static double distance(double lat, double lon, String[] city) {
        double la1 = Math.toRadians(lat), la2 = Math.toRadians(c(city[3])), dLon = Math.toRadians(c(city[4]) - lon);
        return Math.acos(Math.min(1, Math.sin(la1) * Math.sin(la2) + Math.cos(la1) * Math.cos(la2) * Math.cos(dLon)));
    }
}
