// Stand-in for the lock SDK's server, which can't be reached from here: one small HTTP server on
// loopback, its port chosen when it starts. /client/verify is the licence check and always
// refuses; the ad service is a plain stand-in that serves one ad and its image (ad.png beside
// this file).
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public final class ApiServer {
    /** The version of the one ad served. */
    public static final int AD_VERSION = 3;

    private final HttpServer server;
    private final String url;
    private final byte[] image;
    private volatile boolean adOn = true;

    public ApiServer() throws IOException {
        try (InputStream in = ApiServer.class.getResourceAsStream("ad.png")) {
            image = in.readAllBytes();
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        url = "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort();
        server.createContext("/client/verify", exchange -> {
            exchange.getRequestBody().readAllBytes();
            send(exchange, 400, "application/json", "{\"error_code\":1111}".getBytes(StandardCharsets.UTF_8));
        });
        server.createContext("/advertisement/AccessLock/", exchange -> {
            String ad = adOn
                    ? "{\"status\":\"on\",\"img_url\":\"" + url + "/ad.png\",\"redirect_url\":\"" + url + "/\",\"version\":" + AD_VERSION + "}"
                    : "{\"status\":\"off\",\"version\":" + AD_VERSION + "}";
            send(exchange, 200, "application/json", ad.getBytes(StandardCharsets.UTF_8));
        });
        server.createContext("/ad.png", exchange -> send(exchange, 200, "image/png", image));
        server.start();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** http://host:port of this server. */
    public String url() {
        return url;
    }

    /** The bytes of the ad's image. */
    public byte[] image() {
        return image.clone();
    }

    /** Points the SDK's two URL settings at this server. */
    public void pointSdkHere() {
        System.setProperty("eloc.api_url", url);
        System.setProperty("eloc.ad_url", url + "/advertisement/AccessLock/%s/%d");
    }

    /** Serves the ad, or answers that it is off; only a test calls this. */
    public void setAdOn(boolean on) {
        adOn = on;
    }

    public void stop() {
        server.stop(0);
    }
}
