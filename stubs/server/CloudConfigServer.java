// Stand-in for the cloud-config server (not reachable here): answers /appconfig/config/{country} (the
// posted usage report) and /appconfig/version_update/{country} for that country, else "default",
// from cloud-config.json beside this file.
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;

public class CloudConfigServer {
    private final HttpServer http;
    private final JsonObject data;

    /** Serves stubs/server/cloud-config.json on 127.0.0.1, an ephemeral port. */
    public static CloudConfigServer start() throws IOException {
        return new CloudConfigServer(new File("stubs/server/cloud-config.json"));
    }

    public CloudConfigServer(File dataFile) throws IOException {
        data = JsonParser.parseString(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/appconfig/config/", exchange -> handle(exchange, "config", true));
        http.createContext("/appconfig/version_update/", exchange -> handle(exchange, "version_update", false));
        http.start();
    }

    public String url() { return "http://127.0.0.1:" + http.getAddress().getPort() + "/"; }

    public void stop() { http.stop(0); }

    private void handle(HttpExchange exchange, String section, boolean reportExpected) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String country = path.substring(path.lastIndexOf('/') + 1).toUpperCase(Locale.ROOT);
        if (!"POST".equals(exchange.getRequestMethod())) {
            ConfigServer.reply(exchange, 405, "");
            return;
        }
        if (reportExpected && !isReport(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8))) {
            ConfigServer.reply(exchange, 400, "");
            return;
        }
        JsonObject answers = data.getAsJsonObject(section);
        JsonElement answer = answers.has(country) ? answers.get(country) : answers.get("default");
        ConfigServer.reply(exchange, 200, answer.toString());
    }

    /** The usage report arrives as a JSON string holding the report object. */
    private static boolean isReport(String body) {
        try {
            JsonElement outer = JsonParser.parseString(body);
            return outer.isJsonPrimitive() && JsonParser.parseString(outer.getAsString()).isJsonObject();
        } catch (RuntimeException e) {
            return false;
        }
    }
}
