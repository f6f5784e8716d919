// Stand-in for the game's server (not served here): a small HTTP server on loopback that does the
// work of the routes the SDK calls, for the tests and the host example.
// Compliance: GET /user/authinfo answers what POST /user/auth stored for the fpid; /user/auth works
// the age level and monthly limit out of the birthday. Both check the sign of KGRequestSignBody.
// Fun store: /funstore/init answers the store's open type to a game id; /funstore/product_info
// answers both prices of a product of the server's price list.
package com.lorlabex.stubs;

import com.lorlabex.compliance.net.KGRequestSignBody;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.time.format.ResolverStyle;
import java.time.temporal.ChronoUnit;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class StubServer {

    private static final DateTimeFormatter BIRTHDAY = DateTimeFormatter.ofPattern("uuuuMMdd").withResolverStyle(ResolverStyle.STRICT);

    /**
     * How the store opens, as init answers it.
     */
    public static final String OPEN_TYPE = "internal";
    /**
     * product id -> {in-app price, store price}.
     */
    public static final Map<String, String[]> PRICES = Map.of(
            "gems_100", new String[]{"0.99", "0.79"},
            "gems_500", new String[]{"4.99", "3.99"});

    private final HttpServer server;
    /**
     * fpid -> the ret object of its auth info.
     */
    private final Map<String, JSONObject> authInfo = new ConcurrentHashMap<>();

    private StubServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/user/authinfo", handler(true, params -> ok(authInfo.getOrDefault(params.get("fpid"), new JSONObject()))));
        server.createContext("/user/auth", handler(true, this::auth));
        server.createContext("/funstore/init", handler(false, StubServer::funStoreInit));
        server.createContext("/funstore/product_info", handler(false, StubServer::productInfo));
    }

    /**
     * Starts a server on a free loopback port.
     */
    public static StubServer start() throws IOException {
        StubServer stub = new StubServer();
        stub.server.start();
        return stub;
    }

    /**
     * http://127.0.0.1:port, with no slash at the end.
     */
    public String baseUrl() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private JSONObject auth(Map<String, String> params) throws Exception {
        LocalDate today = LocalDate.now();
        LocalDate birthday;
        try {
            birthday = LocalDate.parse(params.getOrDefault("birthday", ""), BIRTHDAY);
        } catch (Exception e) {
            return error(2, "bad birthday");
        }
        if (birthday.isAfter(today)) {
            return error(2, "bad birthday");
        }
        int age = Period.between(birthday, today).getYears();
        int level = age < 8 ? 0 : age < 16 ? 1 : age < 18 ? 2 : 3;
        JSONObject ret = new JSONObject()
                .put("age_level", level)
                .put("month_pay_limit", new int[]{0, 200, 400, -1}[level])
                .put("next_month_day", ChronoUnit.DAYS.between(today, today.withDayOfMonth(1).plusMonths(1)));
        authInfo.put(params.getOrDefault("fpid", ""), ret);
        return ok(ret);
    }

    private static JSONObject funStoreInit(Map<String, String> params) throws Exception {
        if (params.getOrDefault("game_id", "").isEmpty()) {
            return error(1, "game_id is required");
        }
        return new JSONObject().put("code", 0).put("data", new JSONObject().put("open_type", OPEN_TYPE));
    }

    private static JSONObject productInfo(Map<String, String> params) throws Exception {
        String productId = params.getOrDefault("product_id", "");
        String[] prices = PRICES.get(productId);
        if (prices == null) {
            return error(2, "unknown product");
        }
        return new JSONObject().put("code", 0).put("data", new JSONObject().put("product_id", productId)
                .put("iap_price", prices[0]).put("fun_store_price", prices[1]));
    }

    private static JSONObject ok(JSONObject ret) throws Exception {
        return new JSONObject().put("code", 0).put("ret", ret);
    }

    private static JSONObject error(int code, String msg) throws Exception {
        return new JSONObject().put("code", code).put("msg", msg);
    }

    interface Route {
        JSONObject answer(Map<String, String> params) throws Exception;
    }

    /**
     * Reads the query and the form body; where signed, a missing or wrong sign answers code 1.
     */
    private static HttpHandler handler(boolean signed, Route route) {
        return exchange -> {
            Map<String, String> params = new HashMap<>();
            parse(exchange.getRequestURI().getRawQuery(), params);
            parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
            JSONObject answer;
            try {
                answer = signed && (!params.containsKey("ts") || !KGRequestSignBody.sign(params).equals(params.get("sign")))
                        ? error(1, "bad sign") : route.answer(params);
            } catch (Exception e) {
                answer = new JSONObject();
            }
            send(exchange, answer.toString());
        };
    }

    private static void parse(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange exchange, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
