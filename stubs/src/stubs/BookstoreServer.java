/*
 * REPLACEMENT of the bookstore site, which cannot be had here. It speaks HTTPS on 127.0.0.1:443 with
 * the self-signed certificate the build makes (target/stub-tls), for every host name the app uses,
 * and serves only what the app calls: the WordPress REST endpoints of ApiService under
 * bookstore.example/wp-json/, the book files and covers on books.example, and version.json with its
 * APK on updates.example (the APK the build signs into target/stub-apk). Content comes from stubs/data (users.json, catalog.json, version.json), per
 * user, really paged, and needs a Bearer token. Sign-in (jwt-auth token, OTP request and verify,
 * browser-login) is a plain stand-in: users come from users.json and the OTP code is "sent" by
 * printing it to this server's log. Book PDFs and covers are made on request.
 * Usage: BookstoreServer <tls dir> <data dir>; tests and the start use ensureRunning.
 */
package stubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class BookstoreServer {
    private static final Pattern DOWNLOAD = Pattern.compile("/wp-json/bookapi/v1/books/(\\d+)/download");
    private static final Gson GSON = new Gson();

    private final Path dataDir;
    private final Path apkDir;
    private final JsonArray users;
    private final JsonObject catalog;
    private final Map<String, JsonObject> tokens = new ConcurrentHashMap<>();
    private final Map<String, String> otpCodes = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();

    BookstoreServer(Path dataDir, Path apkDir) throws IOException {
        this.dataDir = dataDir;
        this.apkDir = apkDir;
        this.users = JsonParser.parseString(Files.readString(dataDir.resolve("users.json"))).getAsJsonArray();
        this.catalog = JsonParser.parseString(Files.readString(dataDir.resolve("catalog.json"))).getAsJsonObject();
    }

    public static void main(String[] args) throws Exception {
        Path tls = Paths.get(args[0]);
        BookstoreServer site = new BookstoreServer(Paths.get(args[1]), tls.resolveSibling("stub-apk"));
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(tls.resolve("server.p12").toFile())) {
            keyStore.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", exchange -> {
            try {
                site.handle(exchange);
            } catch (Exception e) {
                e.printStackTrace();
                site.send(exchange, 500, "application/json", message("internal_error", String.valueOf(e)));
            } finally {
                exchange.close();
            }
        });
        server.setExecutor(Executors.newFixedThreadPool(8));
        server.start();
        System.out.println("Bookstore replacement listening on https://127.0.0.1:443");
    }

    /**
     * Starts the replacement in its own process from the project folder, logging to log, unless
     * something already listens on 127.0.0.1:443; returns once it listens.
     */
    public static void ensureRunning(File project, File log) throws IOException, InterruptedException {
        if (listening()) return;
        String classPath = "target/test-classes" + File.pathSeparator + "target/classes" + File.pathSeparator
                + Files.readString(project.toPath().resolve("target/classpath.txt")).trim();
        String java = Paths.get(System.getProperty("java.home"), "bin", "java").toString();
        Process process = new ProcessBuilder(java, "-cp", classPath, BookstoreServer.class.getName(),
                "target/stub-tls", "stubs/data").directory(project).redirectErrorStream(true).redirectOutput(log).start();
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        long end = System.currentTimeMillis() + 30_000;
        while (!listening()) {
            if (!process.isAlive() || System.currentTimeMillis() > end) {
                throw new IllegalStateException(Files.readString(log.toPath()));
            }
            Thread.sleep(100);
        }
    }

    private static boolean listening() {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress("127.0.0.1", 443), 500);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
        String path = exchange.getRequestURI().getPath();
        System.out.println(exchange.getRequestMethod() + " " + host + path);
        if (host.equals("books.example")) {
            serveBookHost(exchange, path);
        } else if (host.equals("updates.example")) {
            serveUpdates(exchange, path);
        } else if (path.startsWith("/wp-json/")) {
            serveApi(exchange, path);
        } else {
            send(exchange, 200, "text/html; charset=utf-8", "<html><body>" + path + "</body></html>");
        }
    }

    private void serveApi(HttpExchange exchange, String path) throws IOException {
        String route = path.substring("/wp-json/".length());
        switch (route) {
            case "jwt-auth/v1/token": {
                JsonObject body = readJson(exchange);
                JsonObject user = findUser("username", body, "username");
                // Unknown users and wrong passwords both answer incorrect_password here, and only
                // the username is matched. The jwt-auth plugin passes on WordPress's own error
                // code, which is invalid_username for a name that does not exist, and WordPress
                // also accepts an email address in place of the username.
                if (user == null || !user.get("password").getAsString().equals(string(body, "password"))) {
                    send(exchange, 403, "application/json", message("[jwt_auth] incorrect_password", "نام کاربری یا رمز عبور نادرست است"));
                    return;
                }
                JsonObject reply = new JsonObject();
                reply.addProperty("token", issueToken(user));
                reply.addProperty("user_email", user.get("email").getAsString());
                reply.addProperty("user_nicename", user.get("nicename").getAsString());
                reply.addProperty("user_display_name", user.get("display_name").getAsString());
                sendJson(exchange, 200, reply);
                return;
            }
            case "myapp/v1/otp/request": {
                String mobile = string(readJson(exchange), "mobile");
                if (mobile == null || !mobile.matches("09\\d{9}")) {
                    send(exchange, 400, "application/json", message("invalid_mobile", "شماره موبایل نامعتبر است"));
                    return;
                }
                String code = String.format("%06d", random.nextInt(1_000_000));
                otpCodes.put(mobile, code);
                System.out.println("OTP " + mobile + " " + code);
                JsonObject reply = new JsonObject();
                reply.addProperty("success", true);
                reply.addProperty("message", "کد تایید پیامک شد");
                sendJson(exchange, 200, reply);
                return;
            }
            case "myapp/v1/otp/verify": {
                JsonObject body = readJson(exchange);
                String mobile = string(body, "mobile");
                JsonObject user = findUser("mobile", body, "mobile");
                String expected = mobile == null ? null : otpCodes.get(mobile);
                if (user == null || expected == null || !expected.equals(string(body, "code"))) {
                    send(exchange, 400, "application/json", message("invalid_code", "کد وارد شده صحیح نیست"));
                    return;
                }
                otpCodes.remove(mobile);
                JsonObject reply = new JsonObject();
                reply.addProperty("success", true);
                reply.addProperty("token", issueToken(user));
                reply.addProperty("user_display_name", user.get("display_name").getAsString());
                sendJson(exchange, 200, reply);
                return;
            }
            default:
                break;
        }
        JsonObject user = bearerUser(exchange);
        if (user == null) {
            send(exchange, 401, "application/json", message("jwt_auth_invalid_token", "توکن نامعتبر است"));
            return;
        }
        Matcher download = DOWNLOAD.matcher(path);
        if (route.equals("bookapi/v1/browser-login")) {
            String url = string(readJson(exchange), "product_url");
            JsonObject reply = new JsonObject();
            reply.addProperty("url", url + (url.contains("?") ? "&" : "?") + "login_as=" + user.get("username").getAsString());
            sendJson(exchange, 200, reply);
        } else if (route.startsWith("bookapi/v1/my-")) {
            String kind = route.substring("bookapi/v1/my-".length());
            if (!catalog.has(kind)) {
                send(exchange, 404, "application/json", message("rest_no_route", "مسیر یافت نشد"));
                return;
            }
            Map<String, String> query = query(exchange);
            int perPage = Integer.parseInt(query.getOrDefault("per_page", "10"));
            int page = Integer.parseInt(query.getOrDefault("page", "1"));
            JsonArray owned = owned(user, kind);
            JsonArray pageItems = new JsonArray();
            for (int i = (page - 1) * perPage; i < Math.min(owned.size(), page * perPage); i++) {
                pageItems.add(owned.get(i));
            }
            sendJson(exchange, 200, pageItems);
        } else if (download.matches()) {
            JsonObject book = find(owned(user, "books"), Integer.parseInt(download.group(1)));
            if (book == null) {
                send(exchange, 404, "application/json", message("not_found", "کتاب یافت نشد"));
                return;
            }
            String link = "http://books.example/" + book.get("file").getAsString().replaceFirst("^/", "");
            send(exchange, 200, "application/json", GSON.toJson(link).replace("/", "\\/"));
        } else {
            send(exchange, 404, "application/json", message("rest_no_route", "مسیر یافت نشد"));
        }
    }

    /** Book files as PDFs with one page per "pages" of the catalog entry, and covers as PNGs. */
    private void serveBookHost(HttpExchange exchange, String path) throws IOException {
        for (JsonElement element : catalog.getAsJsonArray("books")) {
            JsonObject book = element.getAsJsonObject();
            if (!("/" + book.get("file").getAsString().replaceFirst("^/", "")).equals(path)) continue;
            int pages = book.get("pages").getAsInt();
            if (pages == 0) {
                send(exchange, 200, "text/html; charset=utf-8", "<html><body>صفحه پیدا نشد</body></html>");
            } else {
                send(exchange, 200, "application/pdf", SamplePdf.make(pages));
            }
            return;
        }
        if (path.startsWith("/covers/") && path.endsWith(".png")) {
            BufferedImage image = new BufferedImage(60, 90, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = image.createGraphics();
            g.setColor(new Color(Math.abs(path.hashCode()) % 0xFFFFFF));
            g.fillRect(0, 0, 60, 90);
            g.dispose();
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            send(exchange, 200, "image/png", png.toByteArray());
            return;
        }
        send(exchange, 404, "text/plain", "not found");
    }

    private void serveUpdates(HttpExchange exchange, String path) throws IOException {
        Path file = path.equals("/updates/version.json") ? dataDir.resolve("version.json")
                : apkDir.resolve(path.substring(path.lastIndexOf('/') + 1));
        if (!path.startsWith("/updates/") || !Files.isRegularFile(file)) {
            send(exchange, 404, "text/plain", "not found");
            return;
        }
        String type = path.endsWith(".json") ? "application/json" : "application/vnd.android.package-archive";
        send(exchange, 200, type, Files.readAllBytes(file));
    }

    /**
     * Tokens here are random UUIDs kept only in this process's memory, with no expiry, so they end
     * with the process and never run out. The jwt-auth plugin issues signed JWTs that carry an
     * expiry time.
     */
    private String issueToken(JsonObject user) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, user);
        return token;
    }

    private JsonObject bearerUser(HttpExchange exchange) {
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        return auth != null && auth.startsWith("Bearer ") ? tokens.get(auth.substring(7)) : null;
    }

    private JsonObject findUser(String field, JsonObject body, String bodyField) {
        String value = string(body, bodyField);
        for (JsonElement element : users) {
            if (element.getAsJsonObject().get(field).getAsString().equals(value)) return element.getAsJsonObject();
        }
        return null;
    }

    private JsonArray owned(JsonObject user, String kind) {
        JsonArray result = new JsonArray();
        for (JsonElement id : user.getAsJsonArray(kind)) {
            JsonObject item = find(catalog.getAsJsonArray(kind), id.getAsInt());
            if (item != null) result.add(item);
        }
        return result;
    }

    private static JsonObject find(JsonArray items, int id) {
        for (JsonElement element : items) {
            if (element.getAsJsonObject().get("id").getAsInt() == id) return element.getAsJsonObject();
        }
        return null;
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> result = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw == null) return result;
        for (String pair : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            result.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return result;
    }

    private static JsonObject readJson(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        JsonElement parsed = body.isBlank() ? null : JsonParser.parseString(body);
        return parsed != null && parsed.isJsonObject() ? parsed.getAsJsonObject() : new JsonObject();
    }

    private static String string(JsonObject body, String field) {
        return body.has(field) && !body.get(field).isJsonNull() ? body.get(field).getAsString() : null;
    }

    private static String message(String code, String text) {
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        error.addProperty("message", text);
        return GSON.toJson(error);
    }

    private void sendJson(HttpExchange exchange, int status, JsonElement body) throws IOException {
        send(exchange, status, "application/json; charset=utf-8", GSON.toJson(body));
    }

    private void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        send(exchange, status, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
