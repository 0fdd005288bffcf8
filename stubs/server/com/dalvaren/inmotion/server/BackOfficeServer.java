/*
 * Stand-in for the back-office API server, which can't be had here. It answers every path the app's
 * API client (MicrosAPIRequest) calls, on 127.0.0.1 only, from the organization, users, sites and records
 * in data.json beside this file: sessions are checked, and each report is worked out from the records
 * that match the request's parameters. Notes posted are kept in memory.
 *
 * Start it from the project root: java -cp target/test-classes:<gson jar> \
 *     com.dalvaren.inmotion.server.BackOfficeServer [port [data file]]
 */
package com.dalvaren.inmotion.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackOfficeServer {

    /** Response codes, as the app's Response class names them. */
    static final int SUCCESS = 0, UNAUTHENTICATED = 1, USER_NOT_FOUND = 2, SERVER_ERROR = 3,
            INVALID_CREDENTIALS = 5, INVALID_ORGANIZATION = 6;

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    private static final String DATA_FILE = "stubs/server/com/dalvaren/inmotion/server/data.json";

    // amounts of a check, see amounts()
    private static final int GROSS = 0, DISCOUNT = 1, SUB_TOTAL = 2, SVC = 3, TAX = 4, TOTAL = 5;
    // hourly quantities of a site's business day, see hours()
    private static final int GUESTS = 0, CHECKS = 1, SALES = 2, STAFF = 3, LABOR = 4, DISCOUNTS = 5, TICKET_MINUTES = 6;
    /** Graph metrics: quantity summed, quantity it is divided by (-1: none) and scale. */
    private static final Map<String, int[]> METRICS = new LinkedHashMap<>();

    static {
        METRICS.put("sales", new int[]{SALES, -1, 1});
        METRICS.put("checks", new int[]{CHECKS, -1, 1});
        METRICS.put("guests", new int[]{GUESTS, -1, 1});
        METRICS.put("LC", new int[]{LABOR, SALES, 100});
        METRICS.put("SH", new int[]{SALES, STAFF, 1});
        METRICS.put("DS", new int[]{DISCOUNTS, SALES, 100});
        METRICS.put("TT", new int[]{TICKET_MINUTES, CHECKS, 1});
    }

    private final JsonObject data;
    private final JsonObject org;
    private final Map<String, JsonObject> employees = new LinkedHashMap<>();
    private final Map<String, JsonObject> checks = new LinkedHashMap<>();
    private final List<JsonObject> notes = Collections.synchronizedList(new ArrayList<JsonObject>());
    private final Map<String, JsonObject> sessions = new ConcurrentHashMap<>();
    private final Map<String, Function<Request, JsonObject>> routes = new HashMap<>();
    private final HttpServer http;
    private final ExecutorService executor;
    private volatile String lastDeviceToken;
    private final Map<String, Integer> timesAsked = new ConcurrentHashMap<>();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        BackOfficeServer server = args.length > 1 ? start(port, Paths.get(args[1])) : start(port);
        System.out.println("Back-office server stand-in on http://127.0.0.1:" + server.getPort());
    }

    /** Starts on the given port (0: a free one) with data.json of the project in the working directory. */
    public static BackOfficeServer start(int port) throws IOException {
        return start(port, Paths.get(System.getProperty("user.dir"), DATA_FILE));
    }

    public static BackOfficeServer start(int port, Path dataFile) throws IOException {
        return new BackOfficeServer(port, new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8));
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        executor.shutdown();
    }

    /** The device token last sent by login or sendDeviceToken, or null. */
    public String getLastDeviceToken() {
        return lastDeviceToken;
    }

    /** How many requests the path (e.g. "/api/services/notes/getNotes") has had. */
    public int timesAsked(String path) {
        return timesAsked.getOrDefault(path, 0);
    }

    /** Raises an alert (isAlert) or indicator, as the back office does when a rule trips; time as in data.json. */
    public synchronized void addAlert(long location, long revenueCenter, int type, boolean isAlert, String description, String time) {
        JsonArray alerts = data.getAsJsonArray("alerts").deepCopy();
        JsonObject a = new JsonObject();
        a.addProperty("alert_id", alerts.size() + 1);
        a.addProperty("location_id", location);
        a.addProperty("revenue_center_id", revenueCenter);
        a.addProperty("alert_type", type);
        a.addProperty("is_alert", isAlert);
        a.addProperty("alert_descr", description);
        a.addProperty("time", time);
        alerts.add(a);
        // a new list, so that requests reading the old one are not disturbed
        data.add("alerts", alerts);
    }

    private BackOfficeServer(int port, String json) throws IOException {
        // {dN}: the date N days from today
        Matcher m = Pattern.compile("\\{d(-?\\d+)\\}").matcher(json);
        StringBuffer text = new StringBuffer();
        while (m.find())
            m.appendReplacement(text, LocalDate.now().plusDays(Integer.parseInt(m.group(1))).toString());
        m.appendTail(text);
        data = JsonParser.parseString(text.toString()).getAsJsonObject();
        org = data.getAsJsonObject("organization");
        for (JsonElement e : data.getAsJsonArray("employees"))
            employees.put(str(e, "emp_id"), e.getAsJsonObject());
        for (JsonElement e : data.getAsJsonArray("checks"))
            checks.put(str(e, "check_id"), e.getAsJsonObject());
        for (JsonElement e : data.getAsJsonArray("notes"))
            notes.add(e.getAsJsonObject());

        String api = "/api/services/";
        routes.put(api + "security/logout", this::logout);
        routes.put(api + "security/sendDeviceToken", this::sendDeviceToken);
        routes.put(api + "support/getSupportConfig", r -> wrap("supportConfig", obj("help_desk_number", str(org, "help_desk_number"))));
        routes.put(api + "store/getStores", this::stores);
        routes.put(api + "dashboard/getGraphSales", r -> graph(r, "sales"));
        routes.put(api + "dashboard/getGraphChecks", r -> graph(r, "checks"));
        routes.put(api + "dashboard/getGraphGuests", r -> graph(r, "guests"));
        routes.put(api + "dashboard/getGraphLC", r -> graph(r, "LC"));
        routes.put(api + "dashboard/getGraphSH", r -> graph(r, "SH"));
        routes.put(api + "dashboard/getGraphDS", r -> graph(r, "DS"));
        routes.put(api + "dashboard/getGraphTT", r -> graph(r, "TT"));
        routes.put(api + "performance/getPerf", this::perf);
        routes.put(api + "labor/getEP", this::employeePerformance);
        routes.put(api + "labor/getEmpDetail", this::employeeDetail);
        routes.put(api + "labor/getLC", this::laborControl);
        routes.put(api + "check/getEmpChecks", r -> checkRows(r, "empChecks", "emp_id", "emp_id", TOTAL));
        routes.put(api + "check/getCheckDetail", this::checkDetail);
        routes.put(api + "check/getCheckSearch", this::checkSearch);
        routes.put(api + "tenders/getTenders", r -> summary(r, "tenders", "tender", "tender_types", TOTAL));
        routes.put(api + "tenders/getTenderByType", r -> checkRows(r, "tenderByType", "tender", "type_id", TOTAL));
        routes.put(api + "servicecharges/getSC", r -> summary(r, "SC", "service_charge", "service_charges", SVC));
        routes.put(api + "servicecharges/getSCByType", r -> checkRows(r, "SCByType", "service_charge", "sc_typeid", SVC));
        routes.put(api + "orderTypes/getOrderTypes", r -> summary(r, "orderTypes", "order_type", "order_types", TOTAL));
        routes.put(api + "orderTypes/getOrderTypesByType", r -> checkRows(r, "orderTypeByType", "order_type", "type_id", TOTAL));
        routes.put(api + "notification/getDiscounts", r -> summary(r, "discounts", "discount", "discount_types", DISCOUNT));
        routes.put(api + "discounts/getDiscountsByType", this::discountChecks);
        routes.put(api + "notification/getReturns", r -> byEmployee(r, "return", "returns"));
        routes.put(api + "notification/getVoid", r -> byEmployee(r, "void", "voids"));
        routes.put(api + "employee/getEmpReturns", r -> employeeChecks(r, "return", "empReturns"));
        routes.put(api + "employee/getEmpVoids", r -> employeeChecks(r, "void", "empVoids"));
        routes.put(api + "notification/getCancelled", r -> countByEmployee(r, "cancelled", "cancelled"));
        routes.put(api + "notification/getNoSales", r -> countByEmployee(r, "no_sales", "noSales"));
        routes.put(api + "notification/getReopened", this::reopened);
        routes.put(api + "notification/getAlertNoSettle", this::notSettled);
        routes.put(api + "notification/getAlertList", this::alerts);
        routes.put(api + "notes/getNotes", this::notesList);
        routes.put(api + "notes/getNoteDetail", this::noteDetail);
        routes.put(api + "notes/postNote", this::postNote);
        routes.put(api + "getTransfers", r -> new JsonObject());
        routes.put(api + "opera/getPerformance", this::hotelPerformance);
        routes.put(api + "opera/getRevenue", this::todaysRevenue);
        routes.put(api + "opera/getRooms", this::todaysRooms);
        routes.put(api + "opera/getGraphArrivals", r -> hotelGraph(r, "arrivals"));
        routes.put(api + "opera/getGraphDepartures", r -> hotelGraph(r, "departures"));
        routes.put(api + "opera/getGraphHousekeeping", this::housekeeping);

        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "back-office");
            thread.setDaemon(true);
            return thread;
        });
        http.setExecutor(executor);
        http.createContext("/", this::handle);
        http.start();
    }

    // ------------------------------------------------------------------ HTTP

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = parseForm(exchange.getRequestURI().getRawQuery());
        try (InputStream in = exchange.getRequestBody()) {
            params.putAll(parseForm(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
        }
        timesAsked.merge(path, 1, Integer::sum);
        boolean login = path.equals("/api/services/security/login");
        Function<Request, JsonObject> route = routes.get(path);
        if (!login && route == null) {
            // a web server's page for a path it does not serve
            byte[] page = "<html><body><h1>404 Not Found</h1></body></html>".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            exchange.sendResponseHeaders(404, page.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(page);
            }
            return;
        }
        JsonObject answer = new JsonObject();
        try {
            String token = exchange.getRequestHeaders().getFirst("auth_token");
            JsonObject user = token == null ? null : sessions.get(token);
            if (login)
                answer = login(params, exchange.getRequestHeaders());
            else if (user == null)
                answer.addProperty("response_code", UNAUTHENTICATED);
            else
                answer = route.apply(new Request(user, params, token));
        } catch (RuntimeException e) {
            e.printStackTrace();
            answer = new JsonObject();
            answer.addProperty("response_code", SERVER_ERROR);
        }
        if (!answer.has("response_code"))
            answer.addProperty("response_code", SUCCESS);
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> parseForm(String form) {
        Map<String, String> params = new HashMap<>();
        if (form == null)
            return params;
        for (String pair : form.split("&")) {
            if (pair.isEmpty())
                continue;
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            params.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return params;
    }

    /** One call of a signed-in user and what it asks for. */
    private final class Request {
        final JsonObject user;
        final Map<String, String> p;
        final String token;

        Request(JsonObject user, Map<String, String> p, String token) {
            this.user = user;
            this.p = p;
            this.token = token;
        }

        long num(String name, long otherwise) {
            try {
                // ASCII digits only, as a server reads a number (parseLong alone takes other scripts' digits)
                return p.get(name).matches("-?[0-9]+") ? Long.parseLong(p.get(name)) : otherwise;
            } catch (RuntimeException e) {
                return otherwise;
            }
        }

        /** The user's locations named by location_id: a negative id stands for all of them. */
        Set<Long> locations() {
            Set<Long> mine = userLocations(user);
            long location = num("location_id", -1);
            if (location < 0)
                return mine;
            return mine.contains(location) ? Collections.singleton(location) : Collections.<Long>emptySet();
        }

        /** revenue_center_id, 0 for the whole location. */
        long revenueCenter() {
            return num("revenue_center_id", 0);
        }

        boolean inScope(JsonObject record) {
            long rvc = revenueCenter();
            return locations().contains(record.get("location_id").getAsLong())
                    && (rvc == 0 || (record.has("revenue_center_id") && record.get("revenue_center_id").getAsLong() == rvc));
        }

        /** The business day asked for by is_today: today unless it says false. */
        LocalDate day() {
            String today = p.get("is_today");
            return today == null || today.equals("true") || today.equals("1") ? LocalDate.now() : LocalDate.now().minusDays(1);
        }
    }

    // ------------------------------------------------------------------ session

    private JsonObject login(Map<String, String> p, Headers headers) {
        JsonObject answer = new JsonObject();
        if (!str(org, "name").equalsIgnoreCase(p.getOrDefault("organizationName", ""))) {
            answer.addProperty("response_code", INVALID_ORGANIZATION);
            return answer;
        }
        // Authorization2: "Basic " + base64(user) + ":" + base64(password)
        String header = headers.getFirst("Authorization2");
        String[] credentials = header == null ? new String[0] : header.replaceFirst("^Basic ", "").split(":", 2);
        if (credentials.length < 2) {
            answer.addProperty("response_code", INVALID_CREDENTIALS);
            return answer;
        }
        String name = new String(Base64.getDecoder().decode(credentials[0]), StandardCharsets.UTF_8);
        String password = new String(Base64.getDecoder().decode(credentials[1]), StandardCharsets.UTF_8);
        JsonObject user = null;
        for (JsonElement u : org.getAsJsonArray("users"))
            if (str(u, "user").equals(name))
                user = u.getAsJsonObject();
        if (user == null || !str(user, "password").equals(password)) {
            answer.addProperty("response_code", user == null ? USER_NOT_FOUND : INVALID_CREDENTIALS);
            return answer;
        }
        String token = UUID.randomUUID().toString();
        sessions.put(token, user);
        recordDeviceToken(p);

        JsonObject language = data.getAsJsonObject("languages").getAsJsonObject(str(user, "language"));
        JsonObject login = new JsonObject();
        login.addProperty("auth_token", token);
        login.addProperty("is_single_location", userLocations(user).size() == 1);
        login.addProperty("is_24_hour", user.get("is_24_hour").getAsBoolean());
        login.addProperty("country", str(user, "country"));
        login.addProperty("language", str(user, "language"));
        login.addProperty("language_version", str(language, "version"));
        login.add("res", language.get("res"));
        answer.add("login", login);
        // high enough for every navigation menu item
        answer.addProperty("serverVersionForAPI", 4);
        return answer;
    }

    private JsonObject logout(Request r) {
        sessions.remove(r.token);
        return new JsonObject();
    }

    private JsonObject sendDeviceToken(Request r) {
        recordDeviceToken(r.p);
        return new JsonObject();
    }

    private void recordDeviceToken(Map<String, String> p) {
        String token = p.get("deviceToken");
        if (token != null && !token.isEmpty() && !token.equals("null"))
            lastDeviceToken = token;
    }

    // ------------------------------------------------------------------ sites

    private Set<Long> userLocations(JsonObject user) {
        Set<Long> locations = new TreeSet<>();
        for (JsonElement e : user.getAsJsonArray("locations"))
            locations.add(e.getAsLong());
        return locations;
    }

    private JsonObject site(long location) {
        for (JsonElement s : data.getAsJsonArray("sites"))
            if (s.getAsJsonObject().get("location_id").getAsLong() == location)
                return s.getAsJsonObject();
        return null;
    }

    private static boolean flag(JsonObject o, String name) {
        return o.has(name) && o.get(name).getAsBoolean();
    }

    private JsonObject stores(Request r) {
        List<JsonObject> restaurants = new ArrayList<>(), hotels = new ArrayList<>();
        for (long location : userLocations(r.user)) {
            JsonObject site = site(location);
            (flag(site, "is_hotel") ? hotels : restaurants).add(site);
        }
        Map<Long, Double> salesByLocation = new HashMap<>();
        for (JsonElement s : data.getAsJsonArray("sites"))
            if (!flag(s.getAsJsonObject(), "is_hotel")) {
                long location = s.getAsJsonObject().get("location_id").getAsLong();
                salesByLocation.put(location, salesToday(Collections.singleton(location), 0));
            }
        Map<Long, Integer> ranks = rank(salesByLocation, true);

        JsonArray list = new JsonArray();
        if (restaurants.size() > 1) {
            // the "all locations" row that heads the list
            Set<Long> all = new TreeSet<>();
            JsonObject row = new JsonObject();
            row.addProperty("location_id", -1);
            row.addProperty("name", "All Locations");
            for (String name : new String[]{"has_labor", "has_hourly_labor", "has_kds", "has_support"}) {
                boolean any = false;
                for (JsonObject site : restaurants)
                    any |= flag(site, name);
                row.addProperty(name, any);
            }
            boolean qsr = true;
            for (JsonObject site : restaurants) {
                all.add(site.get("location_id").getAsLong());
                qsr &= flag(site, "is_qsr");
            }
            row.addProperty("is_qsr", qsr);
            addSales(row, all, 0);
            row.addProperty("rank", 0);
            list.add(row);
        }
        for (JsonObject site : restaurants) {
            long location = site.get("location_id").getAsLong();
            JsonObject row = storeRow(site, 0, str(site, "name"));
            addSales(row, Collections.singleton(location), 0);
            row.addProperty("rank", ranks.get(location));
            list.add(row);
            for (JsonElement rvc : site.getAsJsonArray("revenue_centers")) {
                long id = rvc.getAsJsonObject().get("revenue_center_id").getAsLong();
                JsonObject child = storeRow(site, id, str(rvc, "name"));
                addSales(child, Collections.singleton(location), id);
                child.addProperty("rank", 0);
                list.add(child);
            }
        }
        for (JsonObject site : hotels) {
            JsonObject row = storeRow(site, 0, str(site, "name"));
            row.addProperty("sales_today", String.format(Locale.US, "%.0f%%", rooms(site)[OCCUPIED] * 100.0 / hotelRooms(site)));
            row.addProperty("sales_direction", 2);
            row.addProperty("rank", 0);
            list.add(row);
        }
        return wrap("storeList", list);
    }

    private JsonObject storeRow(JsonObject site, long revenueCenter, String name) {
        long location = site.get("location_id").getAsLong();
        JsonObject row = new JsonObject();
        row.addProperty("location_id", location);
        if (revenueCenter != 0)
            row.addProperty("revenue_center_id", revenueCenter);
        row.addProperty("name", name);
        for (String flagName : new String[]{"has_labor", "has_hourly_labor", "has_kds", "is_qsr", "has_support", "hide_labor_control", "is_hotel"})
            row.addProperty(flagName, flag(site, flagName));
        boolean alert = false, indicator = false;
        for (JsonElement a : data.getAsJsonArray("alerts")) {
            JsonObject al = a.getAsJsonObject();
            if (al.get("location_id").getAsLong() == location && dateOf(str(al, "time")).equals(LocalDate.now())
                    && (revenueCenter == 0 || al.get("revenue_center_id").getAsLong() == revenueCenter)) {
                alert |= al.get("is_alert").getAsBoolean();
                indicator |= !al.get("is_alert").getAsBoolean();
            }
        }
        row.addProperty("has_alert", alert);
        row.addProperty("has_indicator", indicator);
        return row;
    }

    /** sales_today, and sales_direction: 1 when today is ahead of last week at this hour. */
    private void addSales(JsonObject row, Set<Long> locations, long revenueCenter) {
        double today = salesToday(locations, revenueCenter);
        double lastWeek = value(model(locations, revenueCenter, d -> d.get("last_week").getAsDouble()), METRICS.get("sales"), hourIndex(), minuteFraction());
        row.addProperty("sales_today", money(today));
        row.addProperty("sales_direction", today >= lastWeek ? 1 : 0);
    }

    private double salesToday(Set<Long> locations, long revenueCenter) {
        return value(model(locations, revenueCenter, d -> 1.0), METRICS.get("sales"), hourIndex(), minuteFraction());
    }

    /** Rank 1 for the best value; descending: higher is better. */
    private static <K> Map<K, Integer> rank(Map<K, Double> values, boolean descending) {
        List<K> keys = new ArrayList<>(values.keySet());
        Comparator<K> byValue = Comparator.comparing(values::get);
        keys.sort(descending ? byValue.reversed() : byValue);
        Map<K, Integer> ranks = new HashMap<>();
        for (int i = 0; i < keys.size(); i++)
            ranks.put(keys.get(i), i + 1);
        return ranks;
    }

    // ------------------------------------------------------------------ restaurant day model

    private int dayStartHour() {
        return org.get("day_start_hour").getAsInt();
    }

    /** Index of the current hour in the business day that starts at day_start_hour. */
    private int hourIndex() {
        return (LocalDateTime.now().getHour() - dayStartHour() + 24) % 24;
    }

    private static double minuteFraction() {
        return LocalDateTime.now().getMinute() / 60.0;
    }

    /**
     * The hourly quantities of the restaurant sites among the locations (only the given revenue centre's
     * share when it is not 0), their guests scaled by the factor each site's day parameters give.
     */
    private double[][] model(Set<Long> locations, long revenueCenter, Function<JsonObject, Double> factor) {
        double[][] sum = new double[7][24];
        for (long location : locations) {
            JsonObject site = site(location);
            if (!site.has("day"))
                continue;
            double share = revenueCenter == 0 ? 1 : 0;
            for (JsonElement rvc : site.getAsJsonArray("revenue_centers"))
                if (rvc.getAsJsonObject().get("revenue_center_id").getAsLong() == revenueCenter)
                    share = rvc.getAsJsonObject().get("share").getAsDouble();
            JsonObject day = site.getAsJsonObject("day");
            double scale = factor.apply(day) * share;
            JsonArray guests = day.getAsJsonArray("guests");
            for (int i = 0; i < 24; i++) {
                double g = guests.get(i).getAsDouble() * scale;
                double checkCount = g / day.get("party").getAsDouble();
                double staff = g > 0 ? 3 * share + g / 4 : 0;
                sum[GUESTS][i] += g;
                sum[CHECKS][i] += checkCount;
                sum[SALES][i] += g * day.get("spend").getAsDouble();
                sum[STAFF][i] += staff;
                sum[LABOR][i] += staff * day.get("wage").getAsDouble();
                // discounts run higher in the afternoon happy hour (9 to 12 hours into the day)
                sum[DISCOUNTS][i] += g * day.get("spend").getAsDouble() * day.get("discount_pct").getAsDouble() / 100 * (i >= 9 && i < 12 ? 1.8 : 0.8);
                sum[TICKET_MINUTES][i] += checkCount * (day.get("ticket_min").getAsDouble() + g / 8);
            }
        }
        return sum;
    }

    /** The metric over the first hours of the day: whole hours before index, and fraction of that hour. */
    private static double value(double[][] model, int[] metric, int index, double fraction) {
        double num = 0, den = 0;
        for (int i = 0; i <= index && i < 24; i++) {
            double weight = i < index ? 1 : fraction;
            num += model[metric[0]][i] * weight;
            den += metric[1] < 0 ? 0 : model[metric[1]][i] * weight;
        }
        return metric[1] < 0 ? num : den > 0 ? metric[2] * num / den : 0;
    }

    /** The metric hour by hour, up to index (24: all day). */
    private static JsonArray series(double[][] model, int[] metric, int index, double fraction) {
        JsonArray list = new JsonArray();
        for (int i = 0; i < 24; i++) {
            double v = 0;
            if (i < index || (i == index && fraction > 0)) {
                double weight = i < index ? 1 : fraction;
                v = metric[1] < 0 ? model[metric[0]][i] * weight
                        : model[metric[1]][i] > 0 ? metric[2] * model[metric[0]][i] / model[metric[1]][i] : 0;
            }
            list.add(round(v));
        }
        return list;
    }

    private JsonObject graph(Request r, String name) {
        int[] metric = METRICS.get(name);
        Set<Long> locations = r.locations();
        long rvc = r.revenueCenter();
        int index = hourIndex();
        double fraction = minuteFraction();
        double[][] today = model(locations, rvc, d -> 1.0);
        double current = value(today, metric, index, fraction);

        JsonObject g = new JsonObject();
        g.addProperty("current", one(current));
        for (String[] comparison : new String[][]{{"forecast", "fcst_pct_cng"}, {"last_week", "lw_pct_cng"}, {"last_year", "ly_pct_cng"}}) {
            double[][] other = model(locations, rvc, d -> d.get(comparison[0]).getAsDouble());
            double then = value(other, metric, index, fraction);
            g.add(comparison[0], series(other, metric, 24, 0));
            g.addProperty(comparison[1], one(then > 0 ? (current - then) / then * 100 : 0));
        }
        g.addProperty("pct_cng", str(g, "lw_pct_cng"));
        g.add("today", series(today, metric, index, fraction));
        // whole days, moving from last year's level (-6 weeks) to the forecast's (+2 weeks)
        JsonArray trend = new JsonArray(), future = new JsonArray();
        for (int k = 0; k < 16; k++) {
            double t = k / 15.0;
            double v = value(model(locations, rvc, d -> d.get("last_year").getAsDouble() * (1 - t) + d.get("forecast").getAsDouble() * t), metric, 24, 0);
            (k < 14 ? trend : future).add(round(v));
        }
        g.add("trend", trend);
        g.add("fut_trend", future);
        g.addProperty("start_hour", dayStartHour());
        g.addProperty("last_hour", dayStartHour() + index);
        if (name.equals("checks") || name.equals("guests")) {
            double count = value(today, metric, index, fraction);
            g.addProperty("average", money(count > 0 ? value(today, METRICS.get("sales"), index, fraction) / count : 0));
        }
        g.addProperty("time_stamp", String.valueOf(System.currentTimeMillis()));
        g.addProperty("time_stamp_avg", "0");
        JsonObject answer = wrap(name, g);
        answer.addProperty("show_upgrade_message", 0);
        return answer;
    }

    /** Yesterday's performance of the locations, with their ranks among the organization's restaurants. */
    private JsonObject perf(Request r) {
        long rvc = r.revenueCenter();
        double[] mine = yesterday(r.locations(), rvc);
        Map<Long, double[]> all = new HashMap<>();
        for (JsonElement s : data.getAsJsonArray("sites"))
            if (s.getAsJsonObject().has("day")) {
                long location = s.getAsJsonObject().get("location_id").getAsLong();
                all.put(location, yesterday(Collections.singleton(location), 0));
            }
        // ranks only for one whole location
        Long ranked = rvc == 0 && r.locations().size() == 1 && all.containsKey(r.locations().iterator().next())
                ? r.locations().iterator().next() : null;
        String[] names = {"sales", "lp", "ta", "apg", "tc", "tg", "ds", "v", "act"};
        boolean[] higherIsBetter = {true, false, true, true, true, true, false, false, false};
        JsonObject perf = new JsonObject();
        for (int i = 0; i < names.length; i++) {
            Map<Long, Double> values = new HashMap<>();
            for (Map.Entry<Long, double[]> e : all.entrySet())
                values.put(e.getKey(), e.getValue()[i]);
            perf.addProperty(names[i], i == 0 || i == 2 || i == 3 ? money(mine[i])
                    : i == 4 || i == 5 ? String.valueOf(Math.round(mine[i]))
                    : i == 8 ? Math.round(mine[i]) + " min" : one(mine[i]));
            perf.addProperty(names[i] + "_rank", ranked == null ? "0" : String.valueOf(rank(values, higherIsBetter[i]).get(ranked)));
        }
        return wrap("perf", perf);
    }

    /** sales, labor %, average check, per guest, checks, guests, discount %, void %, check minutes. */
    private double[] yesterday(Set<Long> locations, long revenueCenter) {
        double[][] day = model(locations, revenueCenter, d -> d.get("yesterday").getAsDouble());
        double sales = value(day, METRICS.get("sales"), 24, 0), checkCount = value(day, METRICS.get("checks"), 24, 0);
        double guests = value(day, METRICS.get("guests"), 24, 0), voids = 0, minutes = 0;
        for (long location : locations) {
            JsonObject site = site(location);
            if (!site.has("day"))
                continue;
            double siteChecks = value(model(Collections.singleton(location), revenueCenter, d -> d.get("yesterday").getAsDouble()), METRICS.get("checks"), 24, 0);
            voids += siteChecks * site.getAsJsonObject("day").get("spend").getAsDouble() * site.getAsJsonObject("day").get("party").getAsDouble()
                    * site.getAsJsonObject("day").get("void_pct").getAsDouble() / 100;
            minutes += siteChecks * site.getAsJsonObject("day").get("check_min").getAsDouble();
        }
        return new double[]{sales, value(day, METRICS.get("LC"), 24, 0), checkCount > 0 ? sales / checkCount : 0,
                guests > 0 ? sales / guests : 0, checkCount, guests, value(day, METRICS.get("DS"), 24, 0),
                sales > 0 ? voids / sales * 100 : 0, checkCount > 0 ? minutes / checkCount : 0};
    }

    // ------------------------------------------------------------------ checks

    /** gross, discount, sub total, service charge, tax and total of a check. */
    private double[] amounts(JsonObject check) {
        double gross = 0;
        for (Map.Entry<String, JsonElement> item : check.getAsJsonObject("items").entrySet())
            gross += item.getValue().getAsInt() * data.getAsJsonObject("menu").get(item.getKey()).getAsDouble();
        double discount = check.has("discount") ? round(gross * typePct("discount_types", str(check, "discount")) / 100) : 0;
        double sub = gross - discount;
        double svc = check.has("service_charge") ? round(sub * typePct("service_charges", str(check, "service_charge")) / 100) : 0;
        double tax = round(sub * org.get("tax_pct").getAsDouble() / 100);
        return new double[]{gross, discount, sub, svc, tax, sub + svc + tax};
    }

    private double typePct(String types, String id) {
        return data.getAsJsonObject(types).getAsJsonObject(id).get("pct").getAsDouble();
    }

    private String typeName(String types, String id) {
        JsonElement type = data.getAsJsonObject(types).get(id);
        return type.isJsonObject() ? str(type, "name") : type.getAsString();
    }

    /** The checks in the request's scope opened on the day (null: any day), oldest first. */
    private List<JsonObject> checksOf(Request r, LocalDate day) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject c : checks.values())
            if (r.inScope(c) && (day == null || dateOf(str(c, "open")).equals(day)))
                list.add(c);
        list.sort(Comparator.comparing(c -> str(c, "open")));
        return list;
    }

    private double tip(JsonObject check) {
        return check.has("tip") ? check.get("tip").getAsDouble() : 0;
    }

    private JsonObject checkRow(JsonObject check, double amount) {
        double total = amounts(check)[TOTAL];
        JsonObject row = new JsonObject();
        row.addProperty("check_id", str(check, "check_id"));
        row.addProperty("check_num", str(check, "check_num"));
        row.addProperty("amt", money(amount));
        row.addProperty("tip", money(tip(check)));
        row.addProperty("tip_pct", one(tip(check) / total * 100));
        row.addProperty("is_hist", !dateOf(str(check, "open")).equals(LocalDate.now()));
        return row;
    }

    /** Today's checks whose field equals the parameter (an employee, a tender type...). */
    private JsonObject checkRows(Request r, String listName, String field, String param, int amount) {
        JsonArray list = new JsonArray();
        for (JsonObject c : checksOf(r, LocalDate.now()))
            if (c.has(field) && str(c, field).equals(r.p.get(param)))
                list.add(checkRow(c, amounts(c)[amount]));
        return wrap(listName, list);
    }

    /** The day's checks totalled by the type in field. */
    private JsonObject summary(Request r, String listName, String field, String types, int amount) {
        List<JsonObject> dayChecks = checksOf(r, r.day());
        Map<String, Double> sums = new TreeMap<>();
        double sales = 0, gross = 0;
        for (JsonObject c : dayChecks) {
            double[] a = amounts(c);
            sales += a[TOTAL];
            gross += a[GROSS];
            if (c.has(field))
                sums.merge(str(c, field), a[amount], Double::sum);
        }
        JsonArray list = new JsonArray();
        for (Map.Entry<String, Double> e : sums.entrySet()) {
            JsonObject row = new JsonObject();
            row.addProperty(field.equals("service_charge") ? "type_name" : field.equals("discount") ? "type_descr" : "type", typeName(types, e.getKey()));
            row.addProperty("amt", money(e.getValue()));
            if (field.equals("order_type"))
                row.addProperty("pct", one(e.getValue() / sales * 100) + "%");
            if (field.equals("discount"))
                row.addProperty("pct", (float) round1(e.getValue() / gross * 100));
            row.addProperty("type_id", e.getKey());
            list.add(row);
        }
        return wrap(listName, list);
    }

    private JsonObject discountChecks(Request r) {
        JsonArray list = new JsonArray();
        for (JsonObject c : checksOf(r, r.day()))
            if (c.has("discount") && str(c, "discount").equals(r.p.get("type_id"))) {
                double[] a = amounts(c);
                JsonObject row = new JsonObject();
                row.addProperty("check_id", str(c, "check_id"));
                row.addProperty("check_num", str(c, "check_num"));
                row.addProperty("amt", money(a[DISCOUNT]));
                row.addProperty("pct", one(a[DISCOUNT] / a[GROSS] * 100));
                list.add(row);
            }
        return wrap("discountByType", list);
    }

    /** The day's returns or voids by employee, as a percentage of the employee's sales. */
    private JsonObject byEmployee(Request r, String field, String listName) {
        Map<String, double[]> perEmployee = new TreeMap<>();
        for (JsonObject c : checksOf(r, r.day())) {
            double[] sums = perEmployee.computeIfAbsent(str(c, "emp_id"), k -> new double[2]);
            sums[0] += c.has(field) ? c.get(field).getAsDouble() : 0;
            sums[1] += amounts(c)[TOTAL];
        }
        JsonArray list = new JsonArray();
        for (Map.Entry<String, double[]> e : perEmployee.entrySet())
            if (e.getValue()[0] > 0) {
                JsonObject employee = employees.get(e.getKey());
                JsonObject row = new JsonObject();
                row.addProperty("emp_id", e.getKey());
                row.addProperty("emp_name", str(employee, "name"));
                row.addProperty("amt", money(e.getValue()[0]));
                row.addProperty("location_id", employee.get("location_id").getAsLong());
                row.addProperty("pct", (float) round1(e.getValue()[0] / e.getValue()[1] * 100));
                list.add(row);
            }
        return wrap(listName, list);
    }

    /** One employee's checks of the day with returns or voids, as a percentage of each check. */
    private JsonObject employeeChecks(Request r, String field, String listName) {
        JsonArray list = new JsonArray();
        for (JsonObject c : checksOf(r, r.day()))
            if (c.has(field) && str(c, "emp_id").equals(r.p.get("emp_id"))) {
                double amount = c.get(field).getAsDouble();
                JsonObject row = new JsonObject();
                row.addProperty("check_id", str(c, "check_id"));
                row.addProperty("check_num", str(c, "check_num"));
                row.addProperty("amt", money(amount));
                row.addProperty("pct", (float) round1(amount / amounts(c)[TOTAL] * 100));
                list.add(row);
            }
        return wrap(listName, list);
    }

    /** Counts (and amounts, when the records have them) of cancelled transactions or no sales by employee. */
    private JsonObject countByEmployee(Request r, String records, String listName) {
        Map<String, double[]> perEmployee = new TreeMap<>();
        for (JsonElement e : data.getAsJsonArray(records)) {
            JsonObject record = e.getAsJsonObject();
            if (r.inScope(employees.get(str(record, "emp_id"))) && dateOf(str(record, "time")).equals(r.day())) {
                double[] sums = perEmployee.computeIfAbsent(str(record, "emp_id"), k -> new double[2]);
                sums[0]++;
                sums[1] += record.has("amt") ? record.get("amt").getAsDouble() : 0;
            }
        }
        JsonArray list = new JsonArray();
        for (Map.Entry<String, double[]> e : perEmployee.entrySet()) {
            JsonObject row = new JsonObject();
            row.addProperty("count", (int) e.getValue()[0]);
            row.addProperty("emp", str(employees.get(e.getKey()), "name"));
            if (records.equals("cancelled"))
                row.addProperty("amt", money(e.getValue()[1]));
            list.add(row);
        }
        return wrap(listName, list);
    }

    private JsonObject reopened(Request r) {
        JsonArray list = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("reopened")) {
            JsonObject check = checks.get(str(e, "check_id"));
            if (r.inScope(check) && dateOf(str(e, "time")).equals(r.day())) {
                JsonObject row = new JsonObject();
                row.addProperty("check_id", str(check, "check_id"));
                row.addProperty("check_num", str(check, "check_num"));
                row.addProperty("time", str(e, "time"));
                list.add(row);
            }
        }
        return wrap("reopened", list);
    }

    private JsonObject notSettled(Request r) {
        StringBuilder lines = new StringBuilder();
        int count = 0;
        for (JsonObject c : checksOf(r, r.day()))
            if (c.has("settled") && !c.get("settled").getAsBoolean()) {
                count++;
                lines.append("<br/>Check ").append(str(c, "check_num")).append(" - ")
                        .append(str(employees.get(str(c, "emp_id")), "name")).append(" - ").append(money(amounts(c)[TOTAL]));
            }
        String description = count == 0 ? "All checks are settled."
                : "<b>" + count + (count == 1 ? " check is" : " checks are") + " not settled</b>" + lines;
        return wrap("alertNoSettle", obj("description", description));
    }

    private JsonObject checkDetail(Request r) {
        JsonObject check = checks.get(r.p.get("check_id"));
        if (check == null || !userLocations(r.user).contains(check.get("location_id").getAsLong()))
            return new JsonObject();
        double[] a = amounts(check);
        JsonObject d = new JsonObject();
        d.addProperty("location_id", check.get("location_id").getAsLong());
        d.addProperty("time_stamp", str(check, "open"));
        d.addProperty("time", check.get("minutes").getAsInt() + " min");
        d.addProperty("guest_count", check.get("guests").getAsInt());
        d.addProperty("sub_total", money(a[SUB_TOTAL]));
        d.addProperty("tax", money(a[TAX]));
        d.addProperty("svc_chg", money(a[SVC]));
        d.addProperty("total", money(a[TOTAL]));
        d.addProperty("name", str(employees.get(str(check, "emp_id")), "name"));
        if (check.has("auth_emp"))
            d.add("auth_emp", check.get("auth_emp"));
        JsonArray items = new JsonArray();
        for (Map.Entry<String, JsonElement> item : check.getAsJsonObject("items").entrySet()) {
            int count = item.getValue().getAsInt();
            items.add(item(String.valueOf(count), item.getKey(), money(count * data.getAsJsonObject("menu").get(item.getKey()).getAsDouble())));
        }
        if (check.has("discount"))
            items.add(item("1", typeName("discount_types", str(check, "discount")), money(-a[DISCOUNT])));
        d.add("items", items);
        return wrap("checkDetail", d);
    }

    private static JsonObject item(String count, String name, String price) {
        JsonObject item = new JsonObject();
        item.addProperty("count", count);
        item.addProperty("name", name);
        item.addProperty("price", price);
        return item;
    }

    /** Checks opened between from_date and to_date, with totals above more_than and below less_than, or by number. */
    private JsonObject checkSearch(Request r) {
        LocalDateTime from = dateTime(r.p.get("from_date")), to = dateTime(r.p.get("to_date"));
        Double more = amount(r.p.get("more_than")), less = amount(r.p.get("less_than"));
        String number = r.p.get("check_number");
        JsonArray list = new JsonArray();
        for (JsonObject c : checksOf(r, null)) {
            LocalDateTime open = LocalDateTime.parse(str(c, "open"), TIME);
            double total = amounts(c)[TOTAL];
            if ((from != null && open.isBefore(from)) || (to != null && open.isAfter(to))
                    || (more != null && total <= more) || (less != null && total >= less)
                    || (number != null && !sameNumber(number, str(c, "check_num"))))
                continue;
            JsonObject row = new JsonObject();
            row.addProperty("check_id", str(c, "check_id"));
            row.addProperty("check_num", str(c, "check_num"));
            row.addProperty("amt", money(total));
            row.addProperty("open_time", str(c, "open"));
            row.addProperty("is_hist", !open.toLocalDate().equals(LocalDate.now()));
            list.add(row);
        }
        return wrap("checkList", list);
    }

    private static LocalDateTime dateTime(String text) {
        try {
            return LocalDateTime.parse(text, TIME);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static Double amount(String text) {
        try {
            return Double.valueOf(text.replace(',', '.'));
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static boolean sameNumber(String a, String b) {
        try {
            return Long.parseLong(a.trim()) == Long.parseLong(b);
        } catch (NumberFormatException e) {
            return a.trim().equals(b);
        }
    }

    // ------------------------------------------------------------------ employees

    private List<JsonObject> employeesOf(Request r) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject e : employees.values())
            if (r.inScope(e))
                list.add(e);
        return list;
    }

    /** sales, tips, guests, checks and check minutes of each employee today. */
    private Map<String, double[]> employeeStats(Request r) {
        Map<String, double[]> stats = new LinkedHashMap<>();
        for (JsonObject e : employeesOf(r))
            stats.put(str(e, "emp_id"), new double[5]);
        for (JsonObject c : checksOf(r, LocalDate.now())) {
            double[] s = stats.get(str(c, "emp_id"));
            if (s == null)
                continue;
            s[0] += amounts(c)[TOTAL];
            s[1] += tip(c);
            s[2] += c.get("guests").getAsInt();
            s[3]++;
            s[4] += c.get("minutes").getAsInt();
        }
        return stats;
    }

    /** Ranks of the employees with checks by the value; "0" for those without. */
    private static Map<String, String> employeeRanks(Map<String, double[]> stats, Function<double[], Double> value, boolean descending) {
        Map<String, Double> values = new HashMap<>();
        for (Map.Entry<String, double[]> e : stats.entrySet())
            if (e.getValue()[3] > 0)
                values.put(e.getKey(), value.apply(e.getValue()));
        Map<String, Integer> ranks = rank(values, descending);
        Map<String, String> result = new HashMap<>();
        for (String id : stats.keySet())
            result.put(id, String.valueOf(ranks.getOrDefault(id, 0)));
        return result;
    }

    private JsonObject employeePerformance(Request r) {
        Map<String, double[]> stats = employeeStats(r);
        Map<String, String> ranks = employeeRanks(stats, s -> s[0], true);
        List<String> ids = new ArrayList<>(stats.keySet());
        ids.sort(Comparator.comparing((String id) -> -stats.get(id)[0]));
        JsonArray list = new JsonArray();
        for (String id : ids) {
            double[] s = stats.get(id);
            JsonObject row = new JsonObject();
            row.addProperty("location_id", employees.get(id).get("location_id").getAsLong());
            row.addProperty("name", str(employees.get(id), "name"));
            row.addProperty("sales", money(s[0]));
            row.addProperty("tips_pct", (float) round1(s[0] > 0 ? s[1] / s[0] * 100 : 0));
            row.addProperty("emp_id", id);
            row.addProperty("emp_rank", ranks.get(id));
            list.add(row);
        }
        return wrap("EP", list);
    }

    private JsonObject employeeDetail(Request r) {
        String id = r.p.get("emp_id");
        JsonObject employee = employees.get(id);
        Map<String, double[]> stats = employeeStats(r);
        if (employee == null || !stats.containsKey(id))
            return new JsonObject();
        double[] s = stats.get(id);
        JsonObject detail = new JsonObject();
        detail.addProperty("hrs_day", one(employee.get("hrs_day").getAsDouble()));
        detail.addProperty("hrs_wk", one(employee.get("hrs_wk").getAsDouble()));
        detail.addProperty("name", str(employee, "name"));
        detail.add("jobs", employee.get("jobs"));
        detail.addProperty("checks", String.valueOf((int) s[3]));
        detail.addProperty("checks_rank", employeeRanks(stats, x -> x[3], true).get(id));
        JsonObject ranks = new JsonObject();
        ranks.addProperty("sales", money(s[0]));
        ranks.addProperty("sales_rank", employeeRanks(stats, x -> x[0], true).get(id));
        ranks.addProperty("ppa", money(s[2] > 0 ? s[0] / s[2] : 0));
        ranks.addProperty("ppa_rank", employeeRanks(stats, x -> x[2] > 0 ? x[0] / x[2] : 0, true).get(id));
        ranks.addProperty("tips_pct", one(s[0] > 0 ? s[1] / s[0] * 100 : 0));
        ranks.addProperty("tips_rank", employeeRanks(stats, x -> x[1] / x[0], true).get(id));
        ranks.addProperty("average", money(s[3] > 0 ? s[0] / s[3] : 0));
        ranks.addProperty("average_rank", employeeRanks(stats, x -> x[0] / x[3], true).get(id));
        ranks.addProperty("check_time", Math.round(s[3] > 0 ? s[4] / s[3] : 0) + " min");
        ranks.addProperty("check_time_rank", employeeRanks(stats, x -> x[4] / x[3], false).get(id));
        JsonObject answer = wrap("empDetail", detail);
        answer.add("emp_rank", ranks);
        return answer;
    }

    private JsonObject laborControl(Request r) {
        double near = org.get("near_overtime_hours").getAsDouble(), overtime = org.get("overtime_hours").getAsDouble();
        JsonArray list = new JsonArray();
        for (JsonObject e : employeesOf(r)) {
            double week = e.get("hrs_wk").getAsDouble();
            JsonObject row = new JsonObject();
            row.addProperty("emp_id", str(e, "emp_id"));
            row.addProperty("emp_name", str(e, "name"));
            row.addProperty("is_on_clock", e.get("on_clock").getAsBoolean());
            row.addProperty("location_id", e.get("location_id").getAsLong());
            row.addProperty("hrsDay", one(e.get("hrs_day").getAsDouble()));
            row.addProperty("hrsWeek", one(week));
            row.addProperty("is_near_ot", week >= near && week < overtime);
            row.addProperty("is_in_ot", week >= overtime);
            list.add(row);
        }
        return wrap("LC", list);
    }

    // ------------------------------------------------------------------ alerts and notes

    private JsonObject alerts(Request r) {
        long since = r.num("time_stamp", Long.MIN_VALUE);
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("alerts")) {
            JsonObject a = e.getAsJsonObject();
            long stamp = millis(str(a, "time"));
            // a revenue centre's own alerts only, as in the store list's alert flags
            long rvc = r.revenueCenter();
            if (!r.locations().contains(a.get("location_id").getAsLong()) || stamp <= since
                    || (rvc != 0 && a.get("revenue_center_id").getAsLong() != rvc))
                continue;
            JsonObject row = new JsonObject();
            row.addProperty("alert_id", a.get("alert_id").getAsInt());
            row.addProperty("location_id", a.get("location_id").getAsLong());
            row.addProperty("revenue_center_id", a.get("revenue_center_id").getAsLong());
            row.addProperty("alert_descr", str(a, "alert_descr"));
            row.addProperty("alert_type", a.get("alert_type").getAsInt());
            row.addProperty("is_alert", a.get("is_alert").getAsBoolean());
            row.addProperty("alert_time", str(a, "time"));
            row.addProperty("time_stamp", String.valueOf(stamp));
            row.addProperty("currentday", dateOf(str(a, "time")).equals(LocalDate.now()) ? 1 : 0);
            found.add(row);
        }
        found.sort(Comparator.comparing((JsonObject a) -> Long.parseLong(str(a, "time_stamp"))).reversed());
        JsonArray list = new JsonArray();
        found.forEach(list::add);
        return wrap("alertList", list);
    }

    private JsonObject notesList(Request r) {
        List<JsonObject> found = new ArrayList<>();
        synchronized (notes) {
            for (JsonObject n : notes)
                if (r.inScope(n))
                    found.add(n);
        }
        found.sort(Comparator.comparing((JsonObject n) -> str(n, "time_stamp")).reversed());
        JsonArray list = new JsonArray();
        for (JsonObject n : found) {
            JsonObject row = new JsonObject();
            row.addProperty("note_id", n.get("note_id").getAsLong());
            row.addProperty("location", str(site(n.get("location_id").getAsLong()), "name"));
            row.addProperty("detail", str(n, "detail"));
            row.addProperty("time_stamp", str(n, "time_stamp"));
            list.add(row);
        }
        return wrap("notes", list);
    }

    private JsonObject noteDetail(Request r) {
        synchronized (notes) {
            for (JsonObject n : notes)
                if (String.valueOf(n.get("note_id").getAsLong()).equals(r.p.get("note_id"))
                        && userLocations(r.user).contains(n.get("location_id").getAsLong())) {
                    JsonObject d = obj("location", str(site(n.get("location_id").getAsLong()), "name"));
                    d.addProperty("time_stamp", str(n, "time_stamp"));
                    d.addProperty("detail", str(n, "detail"));
                    d.addProperty("posted_by", str(n, "posted_by"));
                    return wrap("noteDetail", d);
                }
        }
        return new JsonObject();
    }

    /** A note for one of the user's locations; any other location answers SERVER_ERROR ("cannot be posted"). */
    private JsonObject postNote(Request r) {
        long location = r.num("location_id", -1);
        String text = r.p.get("note_text");
        if (!userLocations(r.user).contains(location) || text == null || text.isEmpty()) {
            JsonObject answer = new JsonObject();
            answer.addProperty("response_code", SERVER_ERROR);
            return answer;
        }
        JsonObject note = new JsonObject();
        synchronized (notes) {
            long id = 0;
            for (JsonObject n : notes)
                id = Math.max(id, n.get("note_id").getAsLong());
            note.addProperty("note_id", id + 1);
            note.addProperty("location_id", location);
            note.addProperty("revenue_center_id", r.revenueCenter());
            note.addProperty("detail", text);
            note.addProperty("posted_by", str(r.user, "name"));
            note.addProperty("time_stamp", LocalDateTime.now().format(TIME));
            notes.add(note);
        }
        return new JsonObject();
    }

    // ------------------------------------------------------------------ hotel

    private static final int ARRIVED = 0, DEPARTED = 1, ARRIVALS = 2, DEPARTURES = 3, OCCUPIED = 4;

    /** The first hotel among the request's locations. */
    private JsonObject hotel(Request r) {
        for (long location : r.locations())
            if (site(location).has("hotel"))
                return site(location);
        return null;
    }

    private static int hotelRooms(JsonObject site) {
        return site.getAsJsonObject("hotel").get("rooms").getAsInt();
    }

    /** Guests arrived and departed so far, arrivals and departures of the whole day, rooms occupied now. */
    private static int[] rooms(JsonObject site) {
        JsonObject hotel = site.getAsJsonObject("hotel");
        LocalDateTime now = LocalDateTime.now();
        int[] r = new int[5];
        for (int i = 0; i < 24; i++) {
            int arrivals = hotel.getAsJsonArray("arrivals").get(i).getAsInt(), departures = hotel.getAsJsonArray("departures").get(i).getAsInt();
            double weight = i < now.getHour() ? 1 : i == now.getHour() ? now.getMinute() / 60.0 : 0;
            r[ARRIVED] += (int) (arrivals * weight);
            r[DEPARTED] += (int) (departures * weight);
            r[ARRIVALS] += arrivals;
            r[DEPARTURES] += departures;
        }
        r[OCCUPIED] = hotel.get("stayovers").getAsInt() + r[DEPARTURES] - r[DEPARTED] + r[ARRIVED];
        return r;
    }

    private JsonObject hotelGraph(Request r, String name) {
        JsonObject site = hotel(r);
        if (site == null)
            return new JsonObject();
        LocalDateTime now = LocalDateTime.now();
        JsonArray hourly = site.getAsJsonObject("hotel").getAsJsonArray(name);
        JsonArray today = new JsonArray();
        int sofar = 0, all = 0;
        for (int i = 0; i < 24; i++) {
            int v = (int) (hourly.get(i).getAsInt() * (i < now.getHour() ? 1 : i == now.getHour() ? now.getMinute() / 60.0 : 0));
            today.add(v);
            sofar += v;
            all += hourly.get(i).getAsInt();
        }
        JsonObject g = new JsonObject();
        g.addProperty("current", String.valueOf(sofar));
        g.addProperty("expected", String.valueOf(all - sofar));
        g.add("today", today);
        g.addProperty("start_hour", 0);
        g.addProperty("last_hour", now.getHour());
        g.addProperty("time_stamp", String.valueOf(System.currentTimeMillis()));
        return wrap(name, g);
    }

    private JsonObject housekeeping(Request r) {
        JsonObject site = hotel(r);
        if (site == null)
            return new JsonObject();
        int[] rooms = rooms(site);
        JsonObject g = new JsonObject();
        g.add("today", site.getAsJsonObject("hotel").get("housekeeping"));
        g.addProperty("expected_arrivals", String.valueOf(rooms[ARRIVALS] - rooms[ARRIVED]));
        g.addProperty("expected_departures", String.valueOf(rooms[DEPARTURES] - rooms[DEPARTED]));
        g.addProperty("time_stamp", String.valueOf(System.currentTimeMillis()));
        return wrap("housekeeping", g);
    }

    private JsonObject todaysRooms(Request r) {
        JsonObject site = hotel(r);
        if (site == null)
            return new JsonObject();
        JsonObject hotel = site.getAsJsonObject("hotel");
        int[] rooms = rooms(site);
        JsonArray hk = hotel.getAsJsonArray("housekeeping");
        JsonObject perf = new JsonObject();
        perf.addProperty("stayovers", hotel.get("stayovers").getAsInt());
        perf.addProperty("occ_pct", (float) round1(rooms[OCCUPIED] * 100.0 / hotelRooms(site)));
        perf.addProperty("expected_departures", rooms[DEPARTURES]);
        perf.addProperty("actual_arrivals", rooms[ARRIVED]);
        perf.addProperty("available_rooms", hotelRooms(site) - rooms[OCCUPIED] - hk.get(4).getAsInt() - hk.get(5).getAsInt());
        perf.addProperty("occupied_rooms", rooms[OCCUPIED]);
        perf.addProperty("early_departures", hotel.get("early_departures").getAsInt());
        perf.addProperty("actual_departures", rooms[DEPARTED]);
        perf.addProperty("expected_arrivals", rooms[ARRIVALS]);
        return wrap("perf", perf);
    }

    /** Tonight's rooms: the stayovers and all of today's arrivals, at today's rate; last year's scaled. */
    private JsonObject todaysRevenue(Request r) {
        JsonObject site = hotel(r);
        if (site == null)
            return new JsonObject();
        JsonObject hotel = site.getAsJsonObject("hotel");
        double sold = hotel.get("stayovers").getAsInt() + rooms(site)[ARRIVALS], adr = hotel.get("adr_today").getAsDouble();
        double ly = hotel.get("last_year").getAsDouble(), total = hotelRooms(site);
        JsonObject perf = new JsonObject();
        for (String prefix : new String[]{"", "ly_"}) {
            double s = prefix.isEmpty() ? sold : Math.round(sold * ly), rate = prefix.isEmpty() ? adr : adr * ly;
            perf.addProperty(prefix + "adr", money(rate));
            perf.addProperty(prefix + "occ_pct", one(s / total * 100) + "%");
            perf.addProperty(prefix + "revpar", money(s * rate / total));
            perf.addProperty(prefix + "room_rev", money(s * rate));
        }
        return wrap("perf", perf);
    }

    /** Yesterday, month to date and year to date, from the daily averages; last year's scaled. */
    private JsonObject hotelPerformance(Request r) {
        JsonObject site = hotel(r);
        if (site == null)
            return new JsonObject();
        JsonObject hotel = site.getAsJsonObject("hotel");
        LocalDate yesterday = LocalDate.now().minusDays(1);
        double ly = hotel.get("last_year").getAsDouble();
        JsonObject perf = new JsonObject();
        String[][] periods = {{"", "yesterday"}, {"mtd_", "month_daily"}, {"ytd_", "year_daily"}};
        int[] days = {1, yesterday.getDayOfMonth(), yesterday.getDayOfYear()};
        for (int p = 0; p < periods.length; p++) {
            JsonObject daily = hotel.getAsJsonObject(periods[p][1]);
            for (String year : new String[]{"", "last_year_"}) {
                // last year: fewer rooms sold, at a lower rate
                double scale = days[p] * (year.isEmpty() ? 1 : ly);
                double sold = Math.round(daily.get("sold").getAsDouble() * scale);
                double roomRevenue = daily.get("room_rev").getAsDouble() * scale * (year.isEmpty() ? 1 : ly);
                double available = (double) hotelRooms(site) * days[p];
                String key = year + periods[p][0];
                perf.addProperty(key + "adr", money(roomRevenue / sold));
                perf.addProperty(key + "occ_pct", one(sold / available * 100) + "%");
                perf.addProperty(key + "revpar", money(roomRevenue / available));
                perf.addProperty(key + "room_revenue", money(roomRevenue));
                perf.addProperty(key + "room_sold", String.valueOf((long) sold));
                perf.addProperty(key + "total_revenue", money(roomRevenue + daily.get("other_rev").getAsDouble() * scale));
            }
        }
        return wrap("perf", perf);
    }

    // ------------------------------------------------------------------ helpers

    private static String str(JsonElement o, String name) {
        return o.getAsJsonObject().get(name).getAsString();
    }

    private static JsonObject obj(String name, String value) {
        JsonObject o = new JsonObject();
        o.addProperty(name, value);
        return o;
    }

    private static JsonObject wrap(String name, JsonElement value) {
        JsonObject o = new JsonObject();
        o.add(name, value);
        return o;
    }

    private static LocalDate dateOf(String time) {
        return LocalDateTime.parse(time, TIME).toLocalDate();
    }

    private static long millis(String time) {
        return LocalDateTime.parse(time, TIME).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    private static String money(double amount) {
        return String.format(Locale.US, amount < 0 ? "-$%,.2f" : "$%,.2f", Math.abs(amount));
    }

    private static String one(double value) {
        return String.format(Locale.US, "%.1f", value);
    }

    private static double round(double value) {
        return Math.round(value * 100) / 100.0;
    }

    private static double round1(double value) {
        return Math.round(value * 10) / 10.0;
    }
}
