/*
 * Stand-in for the Deutsche Bundesbank's statistic download (StatisticDownload, mode=its), which
 * can't be reached here. It answers /statistic-rmi/StatisticDownload on 127.0.0.1 with a CSV
 * computed from the request: 5 header lines, then one row per business day (Monday to Friday) from
 * its_from to its_to, one column per requested tsId in the order asked. Each value is interpolated
 * linearly by day between the anchor dates of zinssaetze.csv; "." marks a series it does not know
 * or a day outside its data.
 *
 * Start: java stubs/bundesbank/BundesbankServer.java PORT [DATA_FILE]
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Reads the anchor table once when built, then answers each request on its own: tsId values are
 * collected in the order given, its_from and its_to are parsed, and any other query parameter is
 * ignored. A missing or malformed date gets status 400 with a short text; a missing one reaches
 * the parser as the string "null". Each answered request is printed to standard output as its
 * status and URI, after the startup line that main prints.
 */
public class BundesbankServer {

    /** anchor date -> (series id -> rate) */
    private final TreeMap<LocalDate, Map<String, Double>> anchors = new TreeMap<>();

    BundesbankServer(Path dataFile) throws IOException {
        String[] seriesIds = null;
        for (String line : Files.readAllLines(dataFile, StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) continue;
            String[] cells = line.split(",");
            if (seriesIds == null) {
                seriesIds = cells;
                continue;
            }
            Map<String, Double> rates = new HashMap<>();
            for (int i = 1; i < cells.length && i < seriesIds.length; i++) {
                rates.put(seriesIds[i].trim(), Double.parseDouble(cells[i].trim()));
            }
            anchors.put(LocalDate.parse(cells[0].trim()), rates);
        }
    }

    /** The rate of one series on one day, or null outside the data or for an unknown series. */
    Double rate(String seriesId, LocalDate day) {
        Map.Entry<LocalDate, Map<String, Double>> before = anchors.floorEntry(day);
        Map.Entry<LocalDate, Map<String, Double>> after = anchors.ceilingEntry(day);
        if (before == null || after == null) return null;
        Double r1 = before.getValue().get(seriesId);
        Double r2 = after.getValue().get(seriesId);
        if (r1 == null || r2 == null) return null;
        long span = ChronoUnit.DAYS.between(before.getKey(), after.getKey());
        if (span == 0) return r1;
        return r1 + (r2 - r1) * ChronoUnit.DAYS.between(before.getKey(), day) / span;
    }

    String csv(List<String> seriesIds, LocalDate from, LocalDate to) {
        StringBuilder sb = new StringBuilder();
        sb.append(",").append(String.join(",", seriesIds)).append("\n");
        sb.append("Zeitreihen-Stand-in,").append(seriesIds.size()).append(" Serien\n");
        sb.append("Einheit,Prozent p.a.\n");
        sb.append("Quelle,stubs/bundesbank/zinssaetze.csv\n");
        sb.append("Zeitraum,").append(from).append(" bis ").append(to).append("\n");
        for (LocalDate day = from; !day.isAfter(to); day = day.plusDays(1)) {
            if (day.getDayOfWeek() == DayOfWeek.SATURDAY || day.getDayOfWeek() == DayOfWeek.SUNDAY) continue;
            sb.append(day);
            for (String id : seriesIds) {
                Double r = rate(id, day);
                sb.append(",").append(r == null ? "." : String.format(java.util.Locale.ROOT, "%.4f", r));
            }
            sb.append("\n");
        }
        return sb.toString();
    }

    void handle(HttpExchange exchange) throws IOException {
        List<String> seriesIds = new ArrayList<>();
        Map<String, String> params = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                String[] kv = pair.split("=", 2);
                String key = URLDecoder.decode(kv[0], StandardCharsets.UTF_8);
                String value = kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "";
                if (key.equals("tsId")) seriesIds.add(value);
                else params.put(key, value);
            }
        }
        int status = 200;
        String body;
        try {
            LocalDate from = LocalDate.parse(String.valueOf(params.get("its_from")));
            LocalDate to = LocalDate.parse(String.valueOf(params.get("its_to")));
            body = csv(seriesIds, from, to);
        } catch (DateTimeParseException e) {
            status = 400;
            body = "its_from und its_to muessen als yyyy-MM-dd angegeben werden\n";
        }
        System.out.println(status + " " + exchange.getRequestURI());
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/csv; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        Path dataFile = Path.of(args.length > 1 ? args[1] : "stubs/bundesbank/zinssaetze.csv");
        BundesbankServer server = new BundesbankServer(dataFile);
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/statistic-rmi/StatisticDownload", server::handle);
        http.start();
        System.out.println("Bundesbank stand-in on http://127.0.0.1:" + port + "/statistic-rmi/StatisticDownload");
    }
}
