// Stand-in for the config server (not reachable here): answers ServerApiManager's signed form POST
// with the regions and servers for the requested protocol, from config-servers.json beside this file.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class ConfigServer {
    private final HttpServer http;
    private final JsonObject data;
    private final String signatureHeader;
    /** Requests answered so far. */
    public final AtomicInteger requests = new AtomicInteger();

    /** Serves stubs/server/config-servers.json on 127.0.0.1, an ephemeral port. */
    public static ConfigServer start(String signatureHeader) throws IOException {
        return new ConfigServer(new File("stubs/server/config-servers.json"), signatureHeader);
    }

    public ConfigServer(File dataFile, String signatureHeader) throws IOException {
        data = JsonParser.parseString(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        this.signatureHeader = signatureHeader;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public String url() { return "http://127.0.0.1:" + http.getAddress().getPort() + "/"; }

    public void stop() { http.stop(0); }

    private void handle(HttpExchange exchange) throws IOException {
        requests.incrementAndGet();
        // The form's field names are blank: app id, version, country, language, token, sku, protocol, device id, by position.
        List<String> form = new ArrayList<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&", -1)) {
            form.add(URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), "UTF-8"));
        }
        if (!"POST".equals(exchange.getRequestMethod()) || form.size() != 8) {
            reply(exchange, 400, "");
            return;
        }
        if (!signed(exchange.getRequestHeaders().getFirst(signatureHeader), form.get(1))) {
            reply(exchange, 403, "");
            return;
        }
        JsonObject info = new JsonObject();
        info.addProperty("c", form.get(2));
        JsonObject entry = new JsonObject();
        entry.add("age", data.get("age"));
        entry.add("info", info);
        entry.add("r", regionsFor(data.getAsJsonArray("r"), form.get(6)));
        entry.add("rv", regionsFor(data.getAsJsonArray("rv"), form.get(6)));
        JsonObject body = new JsonObject();
        body.addProperty("code", 0);
        body.add("data", entry);
        reply(exchange, 200, body.toString());
    }

    /** The regions that have servers of this protocol, each with only those servers. */
    private static JsonArray regionsFor(JsonArray regions, String protocol) {
        JsonArray result = new JsonArray();
        if (regions == null) return result;
        for (JsonElement r : regions) {
            JsonObject region = r.getAsJsonObject().deepCopy();
            JsonArray servers = new JsonArray();
            for (JsonElement s : region.getAsJsonArray("s")) {
                if (s.getAsJsonObject().get("pr").getAsString().equals(protocol)) servers.add(s);
            }
            region.add("s", servers);
            if (servers.size() > 0) result.add(region);
        }
        return result;
    }

    /** md5(package) + Base64(HMAC-SHA1({"VERSION":v,"APP":md5(package)}, upper-case md5 of the signing certificate)). */
    private boolean signed(String signature, String version) {
        if (signature == null) return false;
        for (JsonElement a : data.getAsJsonArray("apps")) {
            JsonObject app = a.getAsJsonObject();
            String appMd5 = hex(digest(app.get("package").getAsString().getBytes(StandardCharsets.UTF_8)));
            String key = hex(digest(unhex(app.get("certificate").getAsString()))).toUpperCase();
            String body = "{\"VERSION\":\"" + version + "\",\"APP\":\"" + appMd5 + "\"}";
            if (signature.equals(appMd5 + hmacSha1(body, key))) return true;
        }
        return false;
    }

    private static byte[] digest(byte[] bytes) {
        try {
            return MessageDigest.getInstance("MD5").digest(bytes);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static String hmacSha1(String input, String key) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            return Base64.getEncoder().encodeToString(mac.doFinal(input.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) sb.append(String.format("%02x", b));
        return sb.toString();
    }

    private static byte[] unhex(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        return bytes;
    }

    static void reply(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
