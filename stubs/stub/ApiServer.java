package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Base64;

import javax.imageio.ImageIO;

/**
 * STAND-IN for the app's server, which can't be had here: a small HTTP server on this machine's
 * loopback. POST /api takes the form field "data" (Base64 of a JSON object), checks its "sign"
 * against the MD5 of the signing secret and its "salt", and answers by "method_name" from the data
 * file as {"LIVETV":[...]}; a bad sign, an unknown method or an unknown cid gives one entry with
 * "status". GET /banner.png serves the banner image that the configuration names.
 * Run: java stub.ApiServer [port] [data file], with Gson on the class path.
 */
public final class ApiServer {
    private static final String PREFIX_CHARACTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private final HttpServer server;
    private final JsonObject data;
    private final SecureRandom random = new SecureRandom();

    private ApiServer(int port, JsonObject data) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api", this::answerApi);
        server.createContext("/banner.png", this::answerBanner);
        server.start();
    }

    public static ApiServer start(int port, JsonObject data) throws IOException {
        return new ApiServer(port, data);
    }

    public static JsonObject readData(Path file) throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(file), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    public String baseUrl() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort();
    }

    public String endpoint() {
        return baseUrl() + "/api";
    }

    public void stop() {
        server.stop(0);
    }

    private void answerApi(HttpExchange exchange) throws IOException {
        String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        JsonArray entries;
        try {
            entries = answer(decodeRequest(form));
        } catch (RuntimeException malformed) {
            entries = status("malformed request");
        }
        JsonObject reply = new JsonObject();
        reply.add("LIVETV", entries);
        send(exchange, "application/json", reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static JsonObject decodeRequest(String form) {
        for (String pair : form.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0 && "data".equals(pair.substring(0, equals))) {
                String encoded = URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8);
                String json = new String(Base64.getMimeDecoder().decode(encoded), StandardCharsets.UTF_8);
                return JsonParser.parseString(json).getAsJsonObject();
            }
        }
        throw new IllegalArgumentException("no data field");
    }

    private JsonArray answer(JsonObject request) {
        String salt = request.has("salt") ? request.get("salt").getAsString() : "";
        String sign = request.has("sign") ? request.get("sign").getAsString() : "";
        if (!md5(data.get("signing_secret").getAsString() + salt).equals(sign)) return status("invalid sign");
        String method = request.has("method_name") ? request.get("method_name").getAsString() : "";
        JsonArray entries = new JsonArray();
        switch (method) {
            case "get_app_config":
                JsonObject config = data.getAsJsonObject("get_app_config").deepCopy();
                String banner = config.get("banner_image_web_url").getAsString();
                config.addProperty("banner_image_web_url", banner.replace("{base}", baseUrl()));
                entries.add(config);
                return entries;
            case "gt_svr":
                for (JsonElement element : data.getAsJsonArray("servers")) {
                    JsonObject server = element.getAsJsonObject();
                    JsonObject row = new JsonObject();
                    row.add("cid", server.get("cid"));
                    row.add("category_name", server.get("category_name"));
                    row.add("category_type", server.get("category_type"));
                    if ("2".equals(server.get("category_type").getAsString())) {
                        row.addProperty("token1", token(server.get("url").getAsString()));
                    }
                    entries.add(row);
                }
                return entries;
            case "gt_svr_mc":
                String cid = request.has("cid") ? request.get("cid").getAsString() : "";
                for (JsonElement element : data.getAsJsonArray("servers")) {
                    JsonObject server = element.getAsJsonObject();
                    if (server.get("cid").getAsString().equals(cid)) {
                        JsonObject credentials = new JsonObject();
                        credentials.addProperty("token1", token(server.get("url").getAsString()));
                        credentials.addProperty("token2", token(server.get("mac").getAsString()));
                        entries.add(credentials);
                        return entries;
                    }
                }
                return status("unknown cid");
            default:
                return status("unknown method");
        }
    }

    /** 16 random characters, then the Base64 of the value. */
    private String token(String value) {
        StringBuilder prefix = new StringBuilder();
        for (int i = 0; i < 16; i++) prefix.append(PREFIX_CHARACTERS.charAt(random.nextInt(PREFIX_CHARACTERS.length())));
        return prefix + Base64.getEncoder().encodeToString(value.getBytes(StandardCharsets.UTF_8));
    }

    private static JsonArray status(String message) {
        JsonObject entry = new JsonObject();
        entry.addProperty("status", message);
        JsonArray entries = new JsonArray();
        entries.add(entry);
        return entries;
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException impossible) {
            throw new IllegalStateException(impossible);
        }
    }

    /** A 728x90 banner: a blue bar with an orange block at its start. */
    private void answerBanner(HttpExchange exchange) throws IOException {
        BufferedImage image = new BufferedImage(728, 90, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(new Color(0x1565C0));
        graphics.fillRect(0, 0, 728, 90);
        graphics.setColor(new Color(0xFF8F00));
        graphics.fillRect(0, 0, 90, 90);
        graphics.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        send(exchange, "image/png", png.toByteArray());
    }

    private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream output = exchange.getResponseBody()) {
            output.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8737;
        Path file = Paths.get(args.length > 1 ? args[1] : "stubs/server-data.json");
        ApiServer server = start(port, readData(file));
        System.out.println("Stand-in server at " + server.endpoint());
    }
}
