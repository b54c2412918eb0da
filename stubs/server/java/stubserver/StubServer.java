// Back-end stand-in for the library's tests and the example app. It is NOT the real service:
// it only answers the calls the library makes, from a plain data file and in-memory state.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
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
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One HTTPS server on 127.0.0.1 for every back-end host name the library uses. Start it with
 * {@link #start(Path)} or {@link #main(String[])}. System properties: {@code stub.port} (default
 * 443), {@code stub.keystore} (default target/stub-server.p12, password "changeit", made with
 * keytool when missing; the same file is the client's trust store), {@code stub.quiet} (no
 * request log).
 */
public final class StubServer {
    /** Every host name the library names: four families, each plain, aws. and stg. */
    public static final List<String> HOSTS;
    static {
        List<String> h = new ArrayList<>();
        for (String family : new String[] {"rewardapp", "benefits", "rewardhub", "rewards"}) {
            for (String prefix : new String[] {"", "aws.", "stg."}) h.add(prefix + "api." + family + ".example");
        }
        HOSTS = List.copyOf(h);
    }
    public static final String PASSWORD = "changeit";

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static StubServer current;

    private final HttpsServer server;
    private final ExecutorService pool;
    private final Backend backend;
    private final List<byte[]> pngs = new ArrayList<>();
    private final boolean quiet = Boolean.getBoolean("stub.quiet");

    private StubServer(Path dataFile, int port, Path keystore) throws Exception {
        backend = new Backend(dataFile);
        for (Color c : new Color[] {new Color(0x4CAF50), new Color(0x2196F3), new Color(0xFFC107), new Color(0xE91E63)}) {
            pngs.add(png(c));
        }
        SSLContext ssl = sslContext(keystore);
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 64);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(pool);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Binds and returns a running server. A server already started in this JVM is stopped first. */
    public static synchronized StubServer start(Path dataFile) {
        if (current != null) current.stop();
        int port = Integer.getInteger("stub.port", 443);
        Path keystore = Paths.get(System.getProperty("stub.keystore", "target/stub-server.p12"));
        try {
            current = new StubServer(dataFile, port, keystore);
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException("stub server failed to start: " + e.getMessage(), e);
        }
        return current;
    }

    public synchronized void stop() {
        server.stop(0);
        pool.shutdownNow();
        synchronized (StubServer.class) {
            if (current == this) current = null;
        }
    }

    /** The port actually bound (useful with stub.port=0). */
    public int port() {
        return server.getAddress().getPort();
    }

    public static void main(String[] args) {
        Path data = Paths.get(args.length > 0 ? args[0] : "stubs/server/data.json");
        StubServer s = start(data);
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        System.out.println("stub server: https://127.0.0.1:" + s.port() + " data " + data.toAbsolutePath().normalize());
        System.out.println("hosts: " + String.join(" ", HOSTS));
    }

    // ---- TLS -----------------------------------------------------------------------------------

    private static SSLContext sslContext(Path keystore) throws Exception {
        if (!Files.exists(keystore)) makeKeystore(keystore);
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(keystore)) {
            ks.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASSWORD.toCharArray());
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    private static void makeKeystore(Path keystore) throws Exception {
        Path parent = keystore.toAbsolutePath().getParent();
        if (parent != null) Files.createDirectories(parent);
        StringBuilder san = new StringBuilder("SAN=");
        for (String h : HOSTS) san.append("dns:").append(h).append(',');
        san.append("dns:localhost,ip:127.0.0.1");
        String keytool = System.getProperty("java.home") + "/bin/keytool";
        Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "stub-server", "-keyalg", "RSA",
                "-keysize", "2048", "-validity", "3650", "-dname", "CN=stub-server, O=Test stand-in",
                "-ext", san.toString(), "-storetype", "PKCS12", "-keystore", keystore.toString(),
                "-storepass", PASSWORD, "-keypass", PASSWORD, "-noprompt")
                .redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (p.waitFor() != 0) throw new IllegalStateException("keytool failed: " + out);
    }

    private static byte[] png(Color c) throws IOException {
        BufferedImage img = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 32; y++) for (int x = 0; x < 32; x++) img.setRGB(x, y, c.getRGB());
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        ImageIO.write(img, "png", bo);
        return bo.toByteArray();
    }

    // ---- HTTP ----------------------------------------------------------------------------------

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            String method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
            String path = ex.getRequestURI().getRawPath();
            String host = hostOf(ex.getRequestHeaders());
            byte[] body = ex.getRequestBody().readAllBytes();
            if (path.startsWith(Backend.IMAGE_PREFIX) && (method.equals("GET") || method.equals("HEAD"))) {
                byte[] img = pngs.get(Math.floorMod(path.hashCode(), pngs.size()));
                ex.getResponseHeaders().set("Content-Type", "image/png");
                send(ex, 200, img, method.equals("HEAD"));
                log(method, host, path, "200 image");
                return;
            }
            Backend.Route route = Backend.route(path);
            if (route == null || !hostServes(host, route.family())) {
                reply(ex, 404, Backend.fail("9404", 404, "not found: " + path), method.equals("HEAD"));
                log(method, host, path, "404");
                return;
            }
            if (!method.equals("GET") && !method.equals("POST")) {
                reply(ex, 405, Backend.fail("9405", 405, "method not allowed"), method.equals("HEAD"));
                log(method, host, path, "405");
                return;
            }
            Map<String, String> params = new LinkedHashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), params);
            String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            if (ct.toLowerCase(Locale.ROOT).startsWith("multipart/form-data")) {
                parseMultipart(body, ct, params);
            } else if (body.length > 0) {
                parseForm(new String(body, StandardCharsets.UTF_8), params);
            }
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            String token = auth != null && auth.regionMatches(true, 0, "Bearer ", 0, 7) ? auth.substring(7).trim() : null;
            Map<String, Object> answer = backend.handle(route, params, token);
            reply(ex, 200, answer, false);
            log(method, host, path, "200 " + answer.get("result") + " " + answer.get("result_code"));
        } catch (Exception e) {
            e.printStackTrace();
            try {
                reply(ex, 500, Backend.fail("9500", 500, "stub error: " + e), false);
            } catch (Exception ignored) {
                // response already started
            }
        }
    }

    private void log(String method, String host, String path, String what) {
        if (!quiet) System.out.println("[stub] " + method + " " + host + path + " -> " + what);
    }

    private static String hostOf(Headers h) {
        String host = h.getFirst("Host");
        if (host == null) return "";
        host = host.toLowerCase(Locale.ROOT);
        int colon = host.lastIndexOf(':');
        return colon > 0 && !host.endsWith("]") ? host.substring(0, colon) : host;
    }

    /** A known back-end host only serves its own family's paths; other names (127.0.0.1) serve all. */
    private static boolean hostServes(String host, String family) {
        if (!HOSTS.contains(host)) return true;
        return host.endsWith(".api." + family + ".example") || host.equals("api." + family + ".example");
    }

    private static void reply(HttpExchange ex, int status, Map<String, Object> json, boolean head) throws IOException {
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        send(ex, status, GSON.toJson(json).getBytes(StandardCharsets.UTF_8), head);
    }

    private static void send(HttpExchange ex, int status, byte[] bytes, boolean head) throws IOException {
        ex.sendResponseHeaders(status, head ? -1 : bytes.length);
        if (!head) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(bytes);
            }
        }
    }

    static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            into.put(k.trim(), v);
        }
    }

    /** Text parts only: name from Content-Disposition, value up to the CRLF before the next boundary. */
    static void parseMultipart(byte[] body, String contentType, Map<String, String> into) {
        int b = contentType.indexOf("boundary=");
        if (b < 0) return;
        String boundary = contentType.substring(b + 9).split(";")[0].trim().replace("\"", "");
        String text = new String(body, StandardCharsets.UTF_8);
        for (String part : text.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int sep = part.indexOf("\r\n\r\n");
            if (sep < 0) continue;
            String head = part.substring(0, sep);
            String value = part.substring(sep + 4);
            if (value.endsWith("\r\n")) value = value.substring(0, value.length() - 2);
            int n = head.indexOf("name=\"");
            if (n < 0) continue;
            String name = head.substring(n + 6, head.indexOf('"', n + 6));
            into.put(name, value);
        }
    }
}
