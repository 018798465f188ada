/*
 * Stand-in weather server (not the real WeatherAPI.com or WeatherKit service, which can't be reached here).
 * JDK only. Run: java stubs/weather-server/WeatherStubServer.java [PORT]   (PORT 0 or none: a free port)
 * It prints "WeatherStubServer listening on http://127.0.0.1:PORT/" and answers, on 127.0.0.1 only:
 *   GET /forecast.json?key=&q=LAT,LON|CITY&days=N&aqi=&alerts=   WeatherAPI-style forecast
 *   GET /search.json?key=&q=CITY                                 places of its own small table matching CITY
 *   GET /weather/{lang}/{lat}/{lon}?dataSets=&timezone=          WeatherKit-style reply
 * Every answer is computed from the request: the weather follows the coordinates and the current time.
 * Keys are not checked, since the app's keys stay hidden and its requests carry an empty key.
 * Point the app at it with -Dweather.api.url=http://127.0.0.1:PORT/ and -Dweatherkit.api.url=http://127.0.0.1:PORT/.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.temporal.ChronoUnit;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class WeatherStubServer {
    // name, region, country, latitude, longitude
    static final Object[][] PLACES = {
            {"London", "City of London, Greater London", "United Kingdom", 51.52, -0.11},
            {"Paris", "Ile-de-France", "France", 48.87, 2.33},
            {"Berlin", "Berlin", "Germany", 52.52, 13.40},
            {"Madrid", "Madrid", "Spain", 40.40, -3.68},
            {"Oslo", "Oslo", "Norway", 59.91, 10.75},
            {"Reykjavik", "Capital Region", "Iceland", 64.15, -21.95},
            {"Cairo", "Al Qahirah", "Egypt", 30.05, 31.25},
            {"New York", "New York", "United States of America", 40.71, -74.01},
            {"Rio de Janeiro", "Rio de Janeiro", "Brazil", -22.90, -43.23},
            {"Tokyo", "Tokyo", "Japan", 35.69, 139.69},
            {"Sydney", "New South Wales", "Australia", -33.88, 151.22},
    };

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/forecast.json", ex -> answer(ex, forecast(query(ex))));
        server.createContext("/search.json", ex -> answer(ex, search(query(ex))));
        server.createContext("/weather/", ex -> answer(ex, weatherKit(ex.getRequestURI().getPath(), query(ex))));
        server.start();
        System.out.println("WeatherStubServer listening on http://127.0.0.1:" + server.getAddress().getPort() + "/");
        System.out.flush();
    }

    /** Reply: HTTP status and JSON body. */
    record Reply(int status, String json) {
    }

    static void answer(HttpExchange ex, Reply reply) throws IOException {
        byte[] bytes = reply.json().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(reply.status(), bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    static Map<String, String> query(HttpExchange ex) {
        Map<String, String> map = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw == null) return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return map;
    }

    static Reply error(int status, int code, String message) {
        return new Reply(status, "{\"error\":{\"code\":" + code + ",\"message\":\"" + message + "\"}}");
    }

    static String str(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    static String num(double d) {
        return String.format(Locale.ROOT, "%.2f", d);
    }

    static Object[] findPlace(String q) {
        String needle = q.trim().toLowerCase(Locale.ROOT);
        for (Object[] p : PLACES) {
            if (!needle.isEmpty() && ((String) p[0]).toLowerCase(Locale.ROOT).startsWith(needle)) return p;
        }
        return null;
    }

    /** The weather of one hour at one place. */
    static final class Hour {
        final long epoch;
        final double temp, wind, precip;
        final int cloud, windDegree, humidity;

        Hour(double lat, double lon, long epochSeconds) {
            epoch = epochSeconds;
            double t = epochSeconds / 3600.0;
            double localHour = ((t + lon / 15.0) % 24 + 24) % 24;
            cloud = (int) Math.round(Math.max(0, Math.min(100, 50 + 55 * Math.sin(lat * 0.9 + lon * 0.4 + t * 0.15))));
            precip = cloud > 80 ? (cloud - 80) * 0.1 : 0.0;
            temp = 28 - 0.55 * Math.abs(lat) + 5 * Math.sin(2 * Math.PI * (localHour - 9) / 24) - cloud * 0.03;
            wind = 4 + 26 * Math.abs(Math.sin(lat * 0.5 + lon * 0.3 + t * 0.05));
            windDegree = (int) (((lon * 7 + lat * 3 + t * 4) % 360 + 360) % 360);
            humidity = 35 + cloud / 2;
        }

        int code() {
            if (precip > 0) {
                if (temp <= 0) return 1225;
                return precip > 1.5 ? 1276 : 1189;
            }
            if (cloud < 15) return 1000;
            if (cloud < 45) return 1003;
            if (cloud < 75) return 1006;
            return 1009;
        }

        String text() {
            switch (code()) {
                case 1225: return "Heavy snow";
                case 1276: return "Moderate or heavy rain with thunder";
                case 1189: return "Moderate rain";
                case 1000: return "Sunny";
                case 1003: return "Partly cloudy";
                case 1006: return "Cloudy";
                default: return "Overcast";
            }
        }

        String appleCode() {
            switch (code()) {
                case 1225: return "Snow";
                case 1276: return "Thunderstorms";
                case 1189: return "Rain";
                case 1000: return "Clear";
                case 1003: return "PartlyCloudy";
                case 1006: return "MostlyCloudy";
                default: return "Cloudy";
            }
        }

        String windDir() {
            String[] dirs = {"N", "NNE", "NE", "ENE", "E", "ESE", "SE", "SSE", "S", "SSW", "SW", "WSW", "W", "WNW", "NW", "NNW"};
            return dirs[(int) Math.round(windDegree / 22.5) % 16];
        }

        String condition() {
            return "{\"text\":" + str(text()) + ",\"code\":" + code() + "}";
        }
    }

    static Reply forecast(Map<String, String> q) {
        String place = q.getOrDefault("q", "");
        if (place.isBlank()) return error(400, 1003, "Parameter q is missing.");
        double lat, lon;
        String name, region = "", country = "";
        String[] parts = place.split(",");
        try {
            lat = Double.parseDouble(parts[0].trim());
            lon = Double.parseDouble(parts[1].trim());
            // For coordinates the place name is the rounded pair itself, as in "51.50,-0.12", with
            // empty region and country, where the real WeatherAPI.com names the nearest known
            // place.
            name = num(lat) + "," + num(lon);
        } catch (RuntimeException notCoordinates) {
            Object[] p = findPlace(place);
            if (p == null) return error(400, 1006, "No matching location found.");
            name = (String) p[0];
            region = (String) p[1];
            country = (String) p[2];
            lat = (double) p[3];
            lon = (double) p[4];
        }
        if (Math.abs(lat) > 90 || Math.abs(lon) > 180) return error(400, 1006, "No matching location found.");
        // The aqi and alerts parameters are not read, so no air_quality or alerts block ever
        // appears, where the real WeatherAPI.com adds them when asked with "yes".
        int days;
        try {
            days = Math.max(1, Math.min(14, Integer.parseInt(q.getOrDefault("days", "1"))));
        } catch (NumberFormatException e) {
            days = 1;
        }
        Instant now = Instant.now();
        Hour current = new Hour(lat, lon, now.getEpochSecond());
        // The place's own days: a zone of whole hours from its longitude
        ZoneOffset zone = ZoneOffset.ofHours((int) Math.max(-12, Math.min(14, Math.round(lon / 15))));
        StringBuilder sb = new StringBuilder();
        sb.append("{\"location\":{\"name\":").append(str(name)).append(",\"region\":").append(str(region))
                .append(",\"country\":").append(str(country)).append(",\"lat\":").append(num(lat))
                .append(",\"lon\":").append(num(lon)).append(",\"tz_id\":").append(str(zone.getId()))
                .append(",\"localtime_epoch\":").append(now.getEpochSecond()).append("},");
        sb.append("\"current\":{\"last_updated_epoch\":").append(now.getEpochSecond())
                .append(",\"temp_c\":").append(num(current.temp)).append(",\"condition\":").append(current.condition())
                .append(",\"wind_kph\":").append(num(current.wind)).append(",\"wind_degree\":").append(current.windDegree)
                .append(",\"wind_dir\":").append(str(current.windDir())).append(",\"precip_mm\":").append(num(current.precip))
                .append(",\"humidity\":").append(current.humidity).append(",\"cloud\":").append(current.cloud)
                .append(",\"vis_km\":").append(current.precip > 0 ? "5.0" : "10.0").append("},");
        sb.append("\"forecast\":{\"forecastday\":[");
        LocalDate today = LocalDate.now(zone);
        for (int d = 0; d < days; d++) {
            LocalDate date = today.plusDays(d);
            long dayStart = date.atStartOfDay(zone).toEpochSecond();
            sb.append(d > 0 ? "," : "").append("{\"date\":\"").append(date).append("\",\"date_epoch\":").append(dayStart).append(",\"hour\":[");
            for (int h = 0; h < 24; h++) {
                Hour hour = new Hour(lat, lon, dayStart + h * 3600L);
                sb.append(h > 0 ? "," : "").append("{\"time_epoch\":").append(hour.epoch)
                        .append(",\"temp_c\":").append(num(hour.temp)).append(",\"condition\":").append(hour.condition())
                        .append(",\"wind_kph\":").append(num(hour.wind)).append(",\"precip_mm\":").append(num(hour.precip))
                        .append(",\"cloud\":").append(hour.cloud).append("}");
            }
            sb.append("]}");
        }
        return new Reply(200, sb.append("]}}").toString());
    }

    static Reply search(Map<String, String> q) {
        String needle = q.getOrDefault("q", "").trim().toLowerCase(Locale.ROOT);
        if (needle.isEmpty()) return error(400, 1003, "Parameter q is missing.");
        StringBuilder sb = new StringBuilder("[");
        for (int i = 0; i < PLACES.length; i++) {
            Object[] p = PLACES[i];
            if (!((String) p[0]).toLowerCase(Locale.ROOT).contains(needle)) continue;
            sb.append(sb.length() > 1 ? "," : "").append("{\"id\":").append(i + 1).append(",\"name\":").append(str((String) p[0]))
                    .append(",\"region\":").append(str((String) p[1])).append(",\"country\":").append(str((String) p[2]))
                    .append(",\"lat\":").append(num((double) p[3])).append(",\"lon\":").append(num((double) p[4])).append("}");
        }
        return new Reply(200, sb.append("]").toString());
    }

    static Reply weatherKit(String path, Map<String, String> q) {
        String[] seg = path.split("/"); // "", "weather", lang, lat, lon
        double lat, lon;
        try {
            lat = Double.parseDouble(seg[3]);
            lon = Double.parseDouble(seg[4]);
        } catch (RuntimeException e) {
            return new Reply(400, "{\"reason\":\"BAD_REQUEST\"}");
        }
        // Only dataSets is read: the language segment and the timezone parameter are ignored, and
        // no Authorization header is looked at, while the real WeatherKit service refuses a
        // request without a valid token.
        String dataSets = q.getOrDefault("dataSets", "");
        Instant now = Instant.now();
        Hour cur = new Hour(lat, lon, now.getEpochSecond());
        StringBuilder sb = new StringBuilder("{");
        if (dataSets.contains("currentWeather")) {
            double c = cur.cloud / 100.0;
            sb.append("\"currentWeather\":{\"asOf\":\"").append(now.truncatedTo(ChronoUnit.SECONDS))
                    .append("\",\"conditionCode\":").append(str(cur.appleCode())).append(",\"cloudCover\":").append(num(c))
                    .append(",\"cloudCoverLowAltPct\":").append(num(Math.min(1, c * 0.8)))
                    .append(",\"cloudCoverMidAltPct\":").append(num(c * 0.5))
                    .append(",\"cloudCoverHighAltPct\":").append(num(c * 0.3))
                    .append(",\"precipitationIntensity\":").append(num(cur.precip)).append(",\"temperature\":").append(num(cur.temp))
                    .append(",\"windSpeed\":").append(num(cur.wind)).append(",\"windDirection\":").append(cur.windDegree)
                    .append(",\"visibility\":").append(cur.precip > 0 ? 5000 : 10000).append("}");
        }
        // Minute forecasts come for any coordinates, with a fixed chance of 0.90 or 0.05, where
        // the real WeatherKit offers them only in some regions and gives a chance computed per
        // minute.
        if (dataSets.contains("forecastNextHour")) {
            long start = now.truncatedTo(ChronoUnit.MINUTES).getEpochSecond();
            sb.append(sb.length() > 1 ? "," : "").append("\"forecastNextHour\":{\"minutes\":[");
            for (int m = 0; m < 60; m++) {
                Hour minute = new Hour(lat, lon, start + m * 60L);
                sb.append(m > 0 ? "," : "").append("{\"startTime\":\"").append(Instant.ofEpochSecond(minute.epoch))
                        .append("\",\"precipitationChance\":").append(minute.precip > 0 ? "0.90" : "0.05")
                        .append(",\"precipitationIntensity\":").append(num(minute.precip)).append("}");
            }
            sb.append("]}");
        }
        if (dataSets.contains("forecastHourly")) {
            long start = now.truncatedTo(ChronoUnit.HOURS).getEpochSecond();
            sb.append(sb.length() > 1 ? "," : "").append("\"forecastHourly\":{\"hours\":[");
            for (int h = 0; h < 24; h++) {
                Hour hour = new Hour(lat, lon, start + h * 3600L);
                sb.append(h > 0 ? "," : "").append("{\"forecastStart\":\"").append(Instant.ofEpochSecond(hour.epoch))
                        .append("\",\"conditionCode\":").append(str(hour.appleCode())).append(",\"cloudCover\":").append(num(hour.cloud / 100.0))
                        .append(",\"precipitationIntensity\":").append(num(hour.precip)).append(",\"temperature\":").append(num(hour.temp))
                        .append(",\"windSpeed\":").append(num(hour.wind)).append("}");
            }
            sb.append("]}");
        }
        return new Reply(200, sb.append("}").toString());
    }
}
