package com.tornerel.ads.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the ad SDK's config server (not available): answers "v3/ska/skc" with the global
 * config (this server as domain, valid for an hour) and "v3/ska/medc" with the ad-unit config of
 * the query's ad_id, read from stubs/config/<ad_id>.json. Payloads are AES/ECB/PKCS5Padding
 * encrypted with the MD5 of the query's app_id, Base64, in {"code":200,"data":...}; an ad_id
 * without a file gets code 404. Runs on 127.0.0.1 and a free port.
 */
public class ConfigServer {
    private final HttpServer server;

    private ConfigServer(HttpServer server) {
        this.server = server;
    }

    public static ConfigServer start() {
        try {
            HttpServer httpServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            ConfigServer configServer = new ConfigServer(httpServer);
            httpServer.createContext("/v3/ska/skc", configServer::answerGlobal);
            httpServer.createContext("/v3/ska/medc", configServer::answerAdUnit);
            httpServer.start();
            return configServer;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void answerGlobal(HttpExchange exchange) throws IOException {
        String global = "{\"domain\":\"" + getBaseUrl() + "\",\"valid_period\":3600}";
        answer(exchange, global, query(exchange).get("app_id"));
    }

    private void answerAdUnit(HttpExchange exchange) throws IOException {
        Map<String, String> query = query(exchange);
        File file = new File("stubs/config", query.get("ad_id") + ".json");
        String unit = file.isFile() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : null;
        answer(exchange, unit == null ? null : "{\"ad_config\":[" + unit + "]}", query.get("app_id"));
    }

    private void answer(HttpExchange exchange, String payload, String appId) throws IOException {
        int code = payload == null ? 404 : 200;
        String data = null;
        try {
            data = payload == null ? null : encrypt(payload, appId);
        } catch (Exception e) {
            code = 500;
        }
        String body = code == 200 ? "{\"code\":200,\"data\":\"" + data + "\"}" : "{\"code\":" + code + "}";
        System.out.println("ConfigServer: " + exchange.getRequestURI() + " -> code " + code);
        boolean gzip = String.valueOf(exchange.getRequestHeaders().getFirst("Accept-Encoding")).contains("gzip");
        if (gzip) {
            exchange.getResponseHeaders().set("Content-Encoding", "gzip");
        }
        exchange.sendResponseHeaders(200, 0);
        try (OutputStream out = gzip ? new GZIPOutputStream(exchange.getResponseBody()) : exchange.getResponseBody()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
    }

    private static String encrypt(String text, String appId) throws Exception {
        byte[] key = MessageDigest.getInstance("MD5").digest(appId.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
        return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }

    private static Map<String, String> query(HttpExchange exchange) throws IOException {
        Map<String, String> map = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) {
                map.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
            }
        }
        return map;
    }
}
