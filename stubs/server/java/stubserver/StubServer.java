// Stands in for all of the app's servers at their unchanged URLs: one local HTTPS (443) and HTTP (80) server for
// every host the app calls, reached through a hosts file (-Djdk.net.hosts.file) and a trust store
// (-Djavax.net.ssl.trustStore) that it writes itself at the paths those properties name (pom.xml passes both).
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;
import java.io.IOException;
import java.io.InputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.KeyStore;
import java.security.Provider;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * The server. {@link #ensureStarted()} (idempotent per JVM) binds ports 443 and 80 on the first loopback address
 * of 127.0.0.1 ... 127.0.0.32 where both are free, writes the hosts file that maps {@link #HOSTS} to it, and,
 * once, makes with the JDK's keytool a self-signed certificate whose SAN lists {@link #HOSTS}, plus the trust
 * store holding it. TLS is done by a private, unregistered Conscrypt provider when Conscrypt is on the class
 * path (the JDK's own TLS fails in its handshakes once Robolectric has installed Conscrypt), else, or with
 * -Dstubserver.tls=jdk, by SunJSSE.
 *
 * <p>Requests are dispatched on the Host header and the path ({@link #route}); the same routes answer on both
 * ports. Unknown routes get 404. The server runs until the JVM ends (its dispatcher threads are not daemons, so
 * a launcher ends with System.exit).
 */
public final class StubServer {
    /** Every host name the app calls (src/main/java), in the hosts file and the certificate. */
    public static final List<String> HOSTS = List.of("catalog.example", "api.service.example", "members.example",
            "api.example", "content.example", "www.blog.example", "httpbin.org", "www.app-site.example",
            "www.vineyard-pass.example", "www.membership-shop.example", "www.studio-site.example");
    /** JVM-wide marker, value = the bound address (every Robolectric sandbox has its own copy of this class). */
    public static final String STARTED = "stubserver.address";
    private static final String PASSWORD = "changeit"; // = -Djavax.net.ssl.trustStorePassword
    private static final int MAX_ADDRESSES = 32;
    private static final String JSON = "application/json; charset=utf-8";
    private static HttpServer http;
    private static HttpsServer https;
    private static ExecutorService executor;

    private StubServer() {}

    public static void ensureStarted() throws Exception {
        synchronized (Shared.lock()) {
            if (System.getProperty(STARTED) != null) return;
            Path hostsFile = Path.of(required("jdk.net.hosts.file")).toAbsolutePath();
            Path trustStore = Path.of(required("javax.net.ssl.trustStore")).toAbsolutePath();
            SSLContext tls = serverTls(trustStore);
            List<String> tried = new ArrayList<>();
            InetAddress address = null;
            for (int i = 1; i <= MAX_ADDRESSES && address == null; i++) {
                InetAddress candidate = InetAddress.getByAddress(new byte[] {127, 0, 0, (byte) i});
                try {
                    https = HttpsServer.create(new InetSocketAddress(candidate, 443), 50);
                    http = HttpServer.create(new InetSocketAddress(candidate, 80), 50);
                    address = candidate;
                } catch (BindException e) {
                    tried.add(candidate.getHostAddress() + ": " + e.getMessage());
                    stopQuietly();
                }
            }
            if (address == null) {
                throw new BindException("stub server: ports 443/80 are taken on every address tried (a server on"
                        + " 0.0.0.0:443 or 0.0.0.0:80?): " + tried);
            }
            executor = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stub-server");
                t.setDaemon(true);
                return t;
            });
            https.setHttpsConfigurator(new HttpsConfigurator(tls));
            for (HttpServer server : new HttpServer[] {https, http}) {
                server.createContext("/", StubServer::handle);
                server.setExecutor(executor);
                server.start();
            }
            writeHostsFile(hostsFile, address.getHostAddress());
            System.setProperty(STARTED, address.getHostAddress());
        }
    }

    /**
     * For tests, the network switch: false sends every HTTP and HTTPS connection of this JVM through a proxy address
     * where nothing listens, so that each one is refused, as on a phone without network (the app's connectivity
     * probe included); true lets them reach the server again.
     */
    public static void setReachable(boolean reachable) throws IOException {
        int closedPort;
        try (ServerSocket probe = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = probe.getLocalPort();
        }
        for (String scheme : new String[] {"http", "https"}) {
            if (reachable) {
                System.clearProperty(scheme + ".proxyHost");
                System.clearProperty(scheme + ".proxyPort");
            } else {
                System.setProperty(scheme + ".proxyHost", InetAddress.getLoopbackAddress().getHostAddress());
                System.setProperty(scheme + ".proxyPort", String.valueOf(closedPort));
            }
        }
    }

    private static void stopQuietly() {
        if (https != null) https.stop(0);
        if (http != null) http.stop(0);
        if (executor != null) executor.shutdownNow();
        https = null;
        http = null;
        executor = null;
    }

    /** The JVM reads the file on every uncached lookup and resolves only the names in it ("localhost" excepted). */
    private static void writeHostsFile(Path file, String address) throws IOException {
        StringBuilder b = new StringBuilder("# written by stubserver.StubServer; read through -Djdk.net.hosts.file\n");
        b.append(address).append(' ').append(String.join(" ", HOSTS)).append('\n');
        b.append("127.0.0.1 localhost");
        Path kernelName = Path.of("/proc/sys/kernel/hostname");
        if (Files.isReadable(kernelName)) b.append(' ').append(Files.readString(kernelName).trim());
        b.append('\n');
        Files.createDirectories(file.getParent());
        Path tmp = Files.createTempFile(file.getParent(), "hosts", ".tmp");
        Files.writeString(tmp, b);
        Files.move(tmp, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
    }

    private static String required(String property) {
        String value = System.getProperty(property);
        if (value == null) throw new IllegalStateException("-D" + property + " is not set (see surefire's argLine in pom.xml)");
        return value;
    }

    // ---------------------------------------------------------------- TLS material

    private static SSLContext serverTls(Path trustStore) throws Exception {
        Path dir = trustStore.getParent();
        Path keyStore = dir.resolve("server.p12");
        Path stamp = dir.resolve("names.txt");
        Set<String> san = new LinkedHashSet<>();
        for (String n : HOSTS) san.add("dns:" + n);
        san.add("dns:localhost");
        String sanList = String.join(",", san);
        boolean fresh = Files.exists(keyStore) && Files.exists(trustStore) && Files.exists(stamp)
                && Files.readString(stamp).equals(sanList);
        if (!fresh) {
            Files.createDirectories(dir);
            Path tmp = Files.createTempDirectory(dir, "gen");
            String ks = tmp.resolve("server.p12").toString();
            String crt = tmp.resolve("server.crt").toString();
            String ts = tmp.resolve("trust.p12").toString();
            keytool("-genkeypair", "-alias", "stub", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                    "-dname", "CN=" + HOSTS.get(0), "-ext", "SAN=" + sanList,
                    "-storetype", "PKCS12", "-keystore", ks, "-storepass", PASSWORD);
            keytool("-exportcert", "-rfc", "-alias", "stub", "-keystore", ks, "-storepass", PASSWORD, "-file", crt);
            keytool("-importcert", "-noprompt", "-alias", "stub", "-file", crt,
                    "-storetype", "PKCS12", "-keystore", ts, "-storepass", PASSWORD);
            // the stamp goes last: a run that dies before it makes everything again
            Files.move(Path.of(ks), keyStore, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            Files.move(Path.of(ts), trustStore, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            Files.writeString(stamp, sanList);
            Files.deleteIfExists(Path.of(crt));
            Files.deleteIfExists(tmp);
        }
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(keyStore)) {
            store.load(in, PASSWORD.toCharArray());
        }
        Provider provider = conscrypt();
        KeyManagerFactory kmf = provider != null
                ? KeyManagerFactory.getInstance("PKIX", provider) : KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(store, PASSWORD.toCharArray());
        SSLContext context = provider != null ? SSLContext.getInstance("TLS", provider) : SSLContext.getInstance("TLS", "SunJSSE");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    /** A new Conscrypt provider that is never registered, or null (no Conscrypt, or -Dstubserver.tls=jdk). */
    private static Provider conscrypt() {
        if ("jdk".equals(System.getProperty("stubserver.tls"))) return null;
        try {
            return (Provider) Class.forName("org.conscrypt.Conscrypt").getMethod("newProvider").invoke(null);
        } catch (ReflectiveOperationException | LinkageError e) {
            return null;
        }
    }

    private static void keytool(String... args) throws Exception {
        List<String> command = new ArrayList<>();
        command.add(Path.of(System.getProperty("java.home"), "bin", "keytool").toString());
        command.addAll(List.of(args));
        Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (p.waitFor() != 0) throw new IllegalStateException("keytool failed: " + command + "\n" + output);
    }

    // ---------------------------------------------------------------- requests

    /** One request: what the routes answer from. */
    static final class Call {
        String method;
        String scheme;
        String host;
        String path;
        Map<String, String> query;
        String rawQuery;
        Map<String, String> form;
        Map<String, String> headers;
        String origin;
    }

    /** One reply. */
    static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Reply json(Object value) {
            return new Reply(200, JSON, Json.write(value).getBytes(StandardCharsets.UTF_8));
        }

        static Reply text(int status, String type, String text) {
            return new Reply(status, type, text.getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void handle(HttpExchange ex) throws IOException {
        try (ex) {
            Call c = new Call();
            c.method = ex.getRequestMethod();
            c.scheme = ex instanceof HttpsExchange ? "https" : "http";
            String hostHeader = ex.getRequestHeaders().getFirst("Host");
            c.host = hostHeader == null ? "" : hostHeader.replaceFirst(":\\d+$", "").toLowerCase(Locale.ROOT);
            c.path = ex.getRequestURI().getPath();
            c.rawQuery = ex.getRequestURI().getRawQuery();
            c.query = parseForm(c.rawQuery);
            String contentType = ex.getRequestHeaders().getFirst("Content-Type");
            byte[] body = ex.getRequestBody().readAllBytes();
            c.form = contentType != null && contentType.startsWith("application/x-www-form-urlencoded")
                    ? parseForm(new String(body, StandardCharsets.UTF_8)) : new LinkedHashMap<>();
            c.headers = new LinkedHashMap<>();
            ex.getRequestHeaders().forEach((k, v) -> c.headers.put(k, String.join(",", v)));
            c.origin = ex.getRemoteAddress().getAddress().getHostAddress();
            Reply r;
            try {
                r = route(c);
                if (r == null) {
                    r = Reply.text(404, JSON, Json.write(Json.of("error", "not found: " + c.method + " " + c.scheme + "://" + c.host + c.path)));
                }
            } catch (RuntimeException e) {
                r = Reply.text(500, "text/plain; charset=utf-8", String.valueOf(e));
            }
            ex.getResponseHeaders().set("Content-Type", r.type);
            boolean head = c.method.equals("HEAD");
            ex.sendResponseHeaders(r.status, head || r.body.length == 0 ? -1 : r.body.length);
            if (!head && r.body.length > 0) ex.getResponseBody().write(r.body);
        }
    }

    /** The servers' routes: {host, path} to the store or content that answers. */
    static Reply route(Call c) {
        boolean get = c.method.equals("GET") || c.method.equals("HEAD");
        boolean post = c.method.equals("POST");
        String hp = c.host + c.path;
        // catalog API, on both hosts the app uses for it
        if (post && (c.host.equals("catalog.example") || c.host.equals("api.service.example"))) {
            switch (c.path) {
                case "/cat_api/1.0/cat/cacfu":
                    return Reply.json(CatalogStore.catalogList());
                case "/cat_api/1.0/cat/grets":
                    return grets(c.form.get("rej"));
                case "/cat_api/1.0/adm/gfcfd":
                    return Reply.json(CatalogStore.fullDump());
                case "/cat_api/1.0/cat/tat":
                    return Reply.json(Recorded.deviceToken(c.form));
                default:
                    break;
            }
        }
        if (post) {
            switch (hp) {
                case "api.service.example/usr_api/1.0/usr/usa":
                    return Reply.json(Recorded.userAction(c.form));
                case "api.service.example/mem_api/1.0/mem/mup":
                    return Reply.json(MemberStore.memberUpdate(c.form));
                case "members.example/mem_api/1.0/mem/lgn":
                    return Reply.json(MemberStore.login(c.form));
                case "members.example/mem_api/1.0/mem/cou":
                    return Reply.json(MemberStore.coupon(c.form));
                case "members.example/mem_api/1.0/mem/mea":
                    return Reply.json(MemberStore.memberAction(c.form));
                case "api.example/mem_api/1.0/mem/actrdm":
                    return Reply.json(MemberStore.redeemActivationCode(c.form));
                case "api.example/act_api/1.0/act/aswac":
                    return Reply.json(MemberStore.activate(c.form));
                default:
                    return null;
            }
        }
        if (!get) return null;
        if (c.host.equals("content.example") && c.path.startsWith("/stg/img/")) {
            return png(Media.picture(c.path.substring("/stg/img/".length())));
        }
        if (c.host.equals("catalog.example") && c.path.startsWith("/stg/map/")) {
            return png(Media.map(c.path.substring("/stg/map/".length())));
        }
        // Real httpbin answers a non-GET request to /get with 405; here a POST finds no match in
        // the POST table above, and any other method is cut off by the line above, so both get
        // 404.
        if (hp.equals("httpbin.org/get")) {
            String url = c.scheme + "://" + c.host + c.path + (c.rawQuery == null ? "" : "?" + c.rawQuery);
            return Reply.json(WebContent.httpbinGet(url, c.query, c.headers, c.origin));
        }
        if (hp.equals(WebContent.BLOG_HOST + WebContent.FEED_PATH)) {
            int status = WebContent.feedStatus();
            return status == 200 ? Reply.text(200, "application/rss+xml; charset=utf-8", WebContent.feed())
                    : Reply.text(status, "text/plain; charset=utf-8", "The blog is unavailable.");
        }
        String page = WebContent.page(c.host, c.path);
        return page == null ? null : Reply.text(200, "text/html; charset=utf-8", page);
    }

    /** grets: rej is a JSON array of element keys; the reply is the array of those elements, as text. */
    private static Reply grets(String rej) {
        Object keys;
        try {
            keys = rej == null ? null : Json.parse(rej);
        } catch (IllegalArgumentException e) {
            keys = null;
        }
        if (!(keys instanceof List)) {
            return Reply.text(400, JSON, Json.write(Json.of("error", "rej must be a JSON array of element keys")));
        }
        return Reply.json(CatalogStore.elementsFor(Json.list(keys)));
    }

    private static Reply png(byte[] png) {
        return png == null ? null : new Reply(200, "image/png", png);
    }

    static Map<String, String> parseForm(String raw) {
        Map<String, String> out = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return out;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            out.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return out;
    }
}
