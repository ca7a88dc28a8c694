/*
 * Stand-in for the SDK's sign-in server, which can't be had here: a small HTTP server on this
 * machine that answers the login POST. It checks the request's sign by the SDK's rule (the other
 * parameters sorted by key, joined as key=value with '&', the app key appended, MD5 in lowercase
 * hex), refuses a request whose sign does not match, and otherwise answers with the user built
 * from the request and a token that it makes. Tests and the launcher start it.
 */
package sdkserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import org.json.JSONObject;

public class SdkServer {
    public static final int CODE_SIGN_ERROR = 1001;

    private final HttpServer server;
    private final String appKey;

    /**
     * Listens on the host and port of the given URL and answers POSTs to its path.
     */
    public SdkServer(String url, String appKey) throws IOException {
        URI uri = URI.create(url);
        this.appKey = appKey;
        server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
        server.createContext(uri.getPath(), this::handleLogin);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void handleLogin(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> params = new TreeMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        JSONObject answer = new JSONObject();
        String sign = params.remove("sign");
        try {
            if (sign == null || !sign.equals(sign(params))) {
                answer.put("code", CODE_SIGN_ERROR).put("msg", "签名错误");
            } else {
                JSONObject user = new JSONObject();
                for (String key : new String[]{"uid", "username", "nickname", "avatar", "ext"}) {
                    user.put(key, params.getOrDefault(key, ""));
                }
                user.put("token", UUID.randomUUID().toString().replace("-", ""));
                user.put("timestamp", System.currentTimeMillis() / 1000);
                answer.put("code", 0).put("msg", "success").put("data", user);
            }
        } catch (Exception e) {
            answer = new JSONObject(Map.of("code", 500, "msg", String.valueOf(e)));
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String sign(Map<String, String> sortedParams) throws NoSuchAlgorithmException {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> entry : sortedParams.entrySet()) {
            if (text.length() > 0) text.append('&');
            text.append(entry.getKey()).append('=').append(entry.getValue());
        }
        text.append(appKey);
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.toString().getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}
