// Stands in for the app's store backend (www.store.example/p/... and its image hosts), which does not exist.
package com.example.storeserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * A small HTTP server that does the store's work in memory, from catalog.json. It answers
 * proxy-form requests ("GET http://www.store.example/p/login HTTP/1.1"), so clients reach it by
 * setting http.proxyHost/http.proxyPort to it; host names are not looked at except to tell image
 * hosts. The same port takes "CONNECT www.store.example:443" (https.proxyHost/https.proxyPort) and
 * answers the same requests over TLS inside the tunnel, with the key of store.p12 beside it, whose
 * certificate (CN and DNS name www.store.example) is the app's assets/ssl.cer. Endpoints are the
 * path after /p/; every one accepts GET and POST, with parameters in the query string or a
 * form-urlencoded body, and answers HTTP 200 with a UTF-8 JSON object.
 */
public class StoreServer {

    interface Endpoint {
        Map<String, Object> answer(Map<String, String> params);
    }

    private static final char[] KEY_PASSWORD = "storepass".toCharArray();

    private final HttpServer http;
    private final HttpsServer https;
    private final ConnectProxy proxy;
    private final Store store;
    private final AccountEndpoints accounts;
    private final Map<String, Endpoint> endpoints = new HashMap<>();
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final byte[] placeholder = Images.placeholder();

    private StoreServer(int port) throws IOException {
        store = new Store(Catalog.load());
        accounts = new AccountEndpoints(store);
        GoodsEndpoints goods = new GoodsEndpoints(store);
        OrderEndpoints orders = new OrderEndpoints(store);

        endpoints.put("dynamic/getLostPwordVfCode", accounts::getLostPwordVfCode);
        endpoints.put("dynamic/getRegisterVfCode", accounts::getRegisterVfCode);
        endpoints.put("login", accounts::login);
        endpoints.put("account/register", accounts::register);
        endpoints.put("account/lostPwordVerify", accounts::lostPwordVerify);
        endpoints.put("account/postNewPword", accounts::postNewPword);
        endpoints.put("account/updatePW", accounts::updatePW);
        endpoints.put("account/newChangeTelVerify", accounts::newChangeTelVerify);
        endpoints.put("account/getInfo", accounts::getInfo);
        endpoints.put("account/editInfo", accounts::editInfo);
        endpoints.put("account/suggestionsFeedback", accounts::suggestionsFeedback);
        endpoints.put("account/addressList", accounts::addressList);
        endpoints.put("account/addressEdit", accounts::addressEdit);
        endpoints.put("account/addressRemove", accounts::addressRemove);

        endpoints.put("home/banner", goods::banner);
        endpoints.put("home/home", goods::home);
        endpoints.put("home/goodsList", goods::goodsList);
        endpoints.put("goods/getMobileGoodsList", goods::getMobileGoodsList);
        endpoints.put("goods/getMobileGoodsListByShopName", goods::getMobileGoodsListByShopName);
        endpoints.put("goods/goodsDetail", goods::goodsDetail);
        endpoints.put("shop/getMobileShopIndex", goods::getMobileShopIndex);
        endpoints.put("shop/getMobileShopAllGoods", goods::getMobileShopAllGoods);
        endpoints.put("cart/add2ShopingCart", goods::add2ShopingCart);
        endpoints.put("cart/list", goods::cartList);
        endpoints.put("cart/addOrReduce", goods::addOrReduce);
        endpoints.put("cart/remove", goods::cartRemove);

        endpoints.put("order/list", orders::list);
        endpoints.put("order/doSubmit", orders::doSubmit);
        endpoints.put("order/pay", orders::pay);
        endpoints.put("order/getAddr", orders::getAddr);
        endpoints.put("order/centerList", orders::centerList);
        endpoints.put("order/cancelOrder", orders::cancelOrder);
        endpoints.put("order/receiveConfirm", orders::receiveConfirm);
        endpoints.put("order/detail", orders::detail);

        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::handle);
        https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls()));
        https.createContext("/", this::handle);
        proxy = new ConnectProxy(port, http.getAddress().getPort(), https.getAddress().getPort());
    }

    /** Listens on the port given as the first argument. */
    public static void main(String[] args) {
        StoreServer server = start(Integer.parseInt(args[0]));
        System.out.println("[store] listening on 127.0.0.1:" + server.port()
                + " (use it as http.proxyHost=127.0.0.1 http.proxyPort=" + server.port()
                + ", and for TLS https.proxyHost=127.0.0.1 https.proxyPort=" + server.port() + ")");
    }

    /** A fresh server with the catalog's data, listening on 127.0.0.1:port (0 = a free port). */
    public static StoreServer start(int port) {
        try {
            StoreServer server = new StoreServer(port);
            server.http.start();
            server.https.start();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return proxy.port();
    }

    public void stop() {
        proxy.stop();
        http.stop(0);
        https.stop(0);
    }

    /** The TLS setup for www.store.example, from store.p12 on the class path. */
    private static SSLContext tls() throws IOException {
        try (InputStream in = StoreServer.class.getResourceAsStream("store.p12")) {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(in, KEY_PASSWORD);
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, KEY_PASSWORD);
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(kmf.getKeyManagers(), null, null);
            return tls;
        } catch (GeneralSecurityException e) {
            throw new IOException("cannot load store.p12", e);
        }
    }

    /** The code of the latest captcha image drawn for deviceId (missing id: "null"), or null. */
    public synchronized String captchaFor(String deviceId) {
        return accounts.captchas.get(deviceId == null || deviceId.isEmpty() ? "null" : deviceId);
    }

    /** The latest SMS code sent to tel, or null. */
    public synchronized String smsCodeFor(String tel) {
        return accounts.latestSms.get(tel);
    }

    /** The feedback received so far, each as "phone: text". */
    public synchronized java.util.List<String> feedback() {
        return new java.util.ArrayList<>(store.feedback);
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            URI uri = ex.getRequestURI();
            Map<String, String> params = new LinkedHashMap<>();
            parse(uri.getRawQuery(), params);
            byte[] body = readAll(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (body.length > 0 && (type == null || type.contains("x-www-form-urlencoded"))) {
                parse(new String(body, StandardCharsets.UTF_8), params);
            }
            String path = uri.getPath() == null ? "/" : uri.getPath();
            String host = uri.getHost();
            if (host == null) {
                host = ex.getRequestHeaders().getFirst("Host");
                host = host == null ? "" : host.replaceFirst(":\\d+$", "");
            }
            synchronized (this) {
                route(ex, host.toLowerCase(), path, params);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            Map<String, Object> m = Store.error("500", "server error");
            send(ex, "application/json; charset=utf-8", gson.toJson(m).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private void route(HttpExchange ex, String host, String path, Map<String, String> params) throws IOException {
        String name = path.startsWith("/p/") ? path.substring(3) : null;
        if ("dynamic/getCode".equals(name)) {
            send(ex, "image/png", Images.captcha(accounts.newCaptcha(params)));
            return;
        }
        Endpoint endpoint = name == null ? null : endpoints.get(name);
        if (endpoint != null) {
            send(ex, "application/json; charset=utf-8", gson.toJson(endpoint.answer(params)).getBytes(StandardCharsets.UTF_8));
        } else if (isImage(host, path)) {
            send(ex, "image/png", placeholder);
        } else if (name != null && Pages.has(name)) {
            send(ex, "text/html; charset=utf-8", Pages.page(store, name).getBytes(StandardCharsets.UTF_8));
        } else {
            Map<String, Object> m = Store.error("404", "no such endpoint: " + path);
            send(ex, "application/json; charset=utf-8", gson.toJson(m).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static boolean isImage(String host, String path) {
        String p = path.toLowerCase();
        return host.startsWith("image.") || host.startsWith("images.") || host.startsWith("img.")
                || p.endsWith(".png") || p.endsWith(".jpg") || p.endsWith(".jpeg") || p.endsWith(".gif");
    }

    private static void send(HttpExchange ex, String contentType, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(200, bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.flush();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** Adds the pairs of a urlencoded string (UTF-8); a key without '=' gets "". */
    private static void parse(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(decode(key), decode(value));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IllegalArgumentException | java.io.UnsupportedEncodingException e) {
            return s;
        }
    }
}
