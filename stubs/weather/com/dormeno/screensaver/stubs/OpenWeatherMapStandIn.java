// Stand-in for the OpenWeatherMap server, which can't be reached here: a small HTTP server on
// 127.0.0.1 for the start and the tests, not part of the app. It answers data/2.5/forecast (40
// three-hourly entries) and data/2.5/weather as OpenWeatherMap does, with temperatures and icon
// codes computed from the place, the time and the units; 401 without APPID, 400 on missing or bad
// coordinates.
package com.dormeno.screensaver.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class OpenWeatherMapStandIn implements HttpHandler {
  private static final long STEP_SECONDS = 3 * 3600;
  private static final String[] CODES = {"01", "02", "03", "04", "10", "09", "11", "13", "50"};
  private static final String[] MAINS = {"Clear", "Clouds", "Clouds", "Clouds", "Rain", "Drizzle", "Thunderstorm", "Snow", "Mist"};

  /** Path and query of each request, in the order they came. */
  public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
  private final HttpServer server;

  public OpenWeatherMapStandIn() throws IOException {
    server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    server.createContext("/data/2.5/", this);
    server.start();
  }

  /** The base URL to give RetrofitClient. */
  public String url() {
    return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
  }

  public void stop() {
    server.stop(0);
  }

  @Override public void handle(HttpExchange exchange) throws IOException {
    String path = exchange.getRequestURI().getPath();
    String query = exchange.getRequestURI().getRawQuery();
    requests.add(path + "?" + query);
    Map<String, String> params = new HashMap<String, String>();
    for (String pair : query == null ? new String[0] : query.split("&")) {
      int eq = pair.indexOf('=');
      if (eq > 0) {
        params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
      }
    }
    Double lat = coordinate(params.get("lat"), 90);
    Double lon = coordinate(params.get("lon"), 180);
    String units = params.get("units");
    long now = System.currentTimeMillis() / 1000L;
    int status = 200;
    String body;
    // Any non-empty APPID is accepted here, while OpenWeatherMap answers 401 to a key it does not
    // know.
    if (params.get("APPID") == null || params.get("APPID").isEmpty()) {
      status = 401;
      body = "{\"cod\":401,\"message\":\"Invalid API key.\"}";
    } else if (lat == null || lon == null) {
      status = 400;
      body = "{\"cod\":\"400\",\"message\":\"wrong " + (lat == null ? "latitude" : "longitude") + "\"}";
    } else if (path.equals("/data/2.5/forecast")) {
      StringBuilder list = new StringBuilder();
      long first = (now / STEP_SECONDS + 1) * STEP_SECONDS;
      for (int i = 0; i < 40; i++) {
        list.append(i == 0 ? "{" : ",{").append(entry(lat, lon, first + i * STEP_SECONDS, units)).append("}");
      }
      body = String.format(Locale.ROOT, "{\"cod\":\"200\",\"message\":0,\"cnt\":40,\"list\":[%s],"
          + "\"city\":{\"coord\":{\"lat\":%s,\"lon\":%s}}}", list, lat, lon);
    } else if (path.equals("/data/2.5/weather")) {
      body = String.format(Locale.ROOT, "{\"coord\":{\"lon\":%s,\"lat\":%s},%s,\"cod\":200}",
          lon, lat, entry(lat, lon, now, units));
    } else {
      status = 404;
      body = "{\"cod\":\"404\",\"message\":\"Internal error\"}";
    }
    byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
    exchange.sendResponseHeaders(status, bytes.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(bytes);
    }
  }

  /** The value when it is a number within +-limit, else null. */
  private static Double coordinate(String value, double limit) {
    try {
      double v = Double.parseDouble(value);
      return Math.abs(v) <= limit ? v : null;
    } catch (NumberFormatException | NullPointerException e) {
      return null;
    }
  }

  /**
   * The fields of one weather entry at time dt (seconds, UTC): warmer near the equator, in the local summer and
   * in the local afternoon; the sky changes with the place and the day, and clouds cool it.
   */
  private static String entry(double lat, double lon, long dt, String units) {
    double solarHour = ((dt % 86400) / 3600.0 + lon / 15.0 + 48) % 24;
    double dayOfYear = (dt / 86400.0) % 365.25;
    double summer = Math.cos(2 * Math.PI * (dayOfYear - 172) / 365.25) * Math.signum(lat);
    double celsius = 27 - 0.45 * Math.abs(lat) + 12 * summer * Math.abs(lat) / 90
        + 5 * Math.sin(2 * Math.PI * (solarHour - 9) / 24);
    double sky = (Math.sin(lat * 0.7 + lon * 1.3 + Math.floor(dt / 86400.0) * 0.9) + 1) / 2;
    celsius -= 4 * sky;
    int code = Math.min((int) (sky * 7), 6);
    if (code >= 2 && celsius < 0) {
      code = 7;
    } else if (code == 2 && celsius < 6) {
      code = 8;
    }
    double temp = "metric".equals(units) ? celsius : "imperial".equals(units) ? celsius * 9 / 5 + 32 : celsius + 273.15;
    String icon = CODES[code] + (solarHour >= 6 && solarHour < 18 ? "d" : "n");
    // Each entry carries only dt, main.temp and one weather item with main and icon, while
    // OpenWeatherMap's entries also carry fields such as humidity, wind and a weather description.
    return String.format(Locale.ROOT, "\"dt\":%d,\"main\":{\"temp\":%.2f},\"weather\":[{\"main\":\"%s\",\"icon\":\"%s\"}]",
        dt, temp, MAINS[code], icon);
  }
}
